/*
 * Runs a vending-machine purchase screen: a progress wheel animates while a worker thread submits
 * a voucher to the server, records a pending order and then polls the machine operation's status
 * about once a second. On success it reads the amount actually paid, and either confirms the order
 * directly for two account-based payment methods or, for card payments, looks up a card fee and
 * captures the payment through a SOAP payment gateway before confirming. Worker threads share
 * state with the UI through fields such as orderHistory, isFailed, paymentCaptured and the
 * volatile fragmentDestroyed flag. They hand UI work back through runOnUiThread or a Handler. The
 * flow ends in one of two ways: the wheel completes and a receipt fragment replaces the container,
 * or an error dialog leads back to the QR scanner.
 */
package com.hb.nif;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.serverutils.EpayRequest;
import com.hb.coffee.serverutils.XMLParser;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.customviews.ProgressWheel;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Must be hosted inside HomeActivity, because initialSetUp and onClick cast the activity to it.
 */
public class ProgressViewFragmentEpayBackup extends BaseFragment implements
        View.OnClickListener {

    private View rootView;
    /**
     * getBundleData overwrites all of these except paymentType, which keeps its initial value and
     * is sent with every order save. amount is later replaced by the paid total reported for the
     * operation.
     */
    private String userName, password, imei, tenant, amount, baseURL, paymentMethod = "L%F9ntr%F1k", paymentType = "Automat", cardNo;
    /**
     * status receives the last polled status when polling ends without an exception, and
     * saveAutomate reads it. transactionId identifies the payment in the capture and delete
     * requests.
     */
    private String spotLocation, model, status, transactionId = "", fee = "";
    private Coffee coffee;
    ProgressWheel progressWheel;
    private ProgressBar mProgressBar;
    boolean running;
    /**
     * Created by the pending save in submitVoucher on a worker thread. It is then updated with the
     * paid total and card fee during polling and handed to the receipt fragment.
     */
    private OrderHistory orderHistory;
    /**
     * Sent only with the pending order save; saveAutomate sends an empty value instead.
     */
    private String cardSubscription = "";


    /**
     * Static, so one value is shared by every instance. initialSetUp resets it for each new
     * purchase, and the polling thread changes it when the machine starts executing.
     */
    public static String statusMessage = "Overføre penge til automaten!";

    /**
     * Wheel position from 0 to 360. The label shows progress / 3.6 truncated, so 180 reads 50%.
     */
    int progress = 0;

    /**
     * Written by the polling thread and read on the UI thread by the completion step and onResume.
     * The receipt opens only when isFailed is false and paymentCaptured is true.
     */
    boolean isFailed = false, paymentCaptured = false;

    /**
     * Volatile so that the polling thread sees the change made by onDestroy on the main thread and
     * leaves its loop.
     */
    private volatile boolean fragmentDestroyed = false;

    /**
     * These defaults are replaced by the real display size in initialSetUp. Only width is used, to
     * size the wheel.
     */
    private int height = 1280;
    private int width = 720;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_progress_view, container,
                false);


        // Any setup exception, such as absent arguments or a host that is not HomeActivity, is
        // printed, and the partly set-up view is still returned.
        try {
            initComponent();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rootView;
    }

    /**
     * Order matters. initialSetUp supplies width before setReferences sizes the wheel, and
     * setValues needs both the wheel and the argument fields before it starts the animation and
     * the server calls.
     */
    private void initComponent() {
        initialSetUp();
        getBundleData();
        setReferences();
        setClickEvents();
        setValues();
    }

    private void initialSetUp() {
        ((HomeActivity) getActivity()).hideCart();
        coffee = (Coffee) getActivity().getApplication();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        statusMessage = "Overføre penge til automaten!";
    }

    private void getBundleData() {
        // Arguments are required here, and getString gives null for any key that was not put in
        // the bundle.
        Bundle bundle = getArguments();
        amount = bundle.getString("amount");
        imei = bundle.getString("imei");
        tenant = bundle.getString("tenant");
        userName = bundle.getString("userName");
        password = bundle.getString("password");
        baseURL = bundle.getString("baseURL");
        paymentMethod = bundle.getString("paymentMethod");
        model = bundle.getString("model");
        spotLocation = bundle.getString("spotLocation");
        transactionId = bundle.getString("transactionId");
        fee = bundle.getString("fee");
        cardNo = bundle.getString("cardNo");
        cardSubscription = bundle.getString("cardSubscription");
    }

    private void setReferences() {
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progressBar);
        // The wheel is a square spanning the screen width less the pixels CommonUtil.dpToPx
        // returns for 20. If that helper returns 40 on a 720px-wide screen, the wheel is 680 x
        // 680.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width - CommonUtil.dpToPx(getActivity(), 20),
                width - CommonUtil.dpToPx(getActivity(), 20));
        progressWheel.setLayoutParams(params);
    }

    private void setClickEvents() {
    }

    private void setValues() {

        // The animation runs on its own thread, independent of the server calls started right
        // after it. It makes 358 steps of 10ms each, about 3.6 seconds plus drawing time.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                running = true;
                // The last label written is for progress 357, which is 99%. The label reaches 100%
                // only when polling finishes and sets 360.
                while (progress < 358) {
                    progressWheel.incrementProgress();
                    progressWheel.setText((int)(progress / 3.6) + "%");
                    progress++;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                running = false;
            }
        };
        Thread s = new Thread(r);
        s.start();

        // Started immediately, so the server work runs in parallel with the animation rather than
        // after it.
        submitVoucher();
    }


    @Override
    public void onClick(View v) {
        // Only the menu button id is handled, and it opens the HomeActivity sliding menu; any
        // other id falls through the empty default.
        switch (v.getId()) {

            case R.id.imgMenu:
                ((HomeActivity) getActivity()).getSlidingMenu().showMenu();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        coffee.setSelectedFragment("");

        // Repeats the success navigation done at the end of polling, so a fragment resumed after
        // the payment was captured still moves to the receipt.
        if (!isFailed && paymentCaptured) {
            AutomaterOrderReceiptFragment automaterOrderReceiptFragment = new AutomaterOrderReceiptFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("orderHistory", orderHistory);
            automaterOrderReceiptFragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, automaterOrderReceiptFragment).commit();
        }
    }

    private void submitVoucher() {
        // Nothing happens, and no message is shown, when the fragment is detached or the network
        // is down.
        if (getActivity() != null) {

            if (CommonUtil.isNetworkConnected(getActivity())) {
                new Thread(new Runnable() {

                    public void run() {

                        // Runs on a worker thread because the server calls block. A null or empty
                        // operation id ends the flow here.
                        final String operationId = NIFServer.submitVoucher(baseURL, imei, amount, tenant, userName, password);

                        if (!TextUtils.isEmpty(operationId)) {

                            // Records the order as PENDING before the machine is watched. This
                            // gives the order id that every later confirm call uses.
                            orderHistory = NIFServer.saveAutomate(coffee, spotLocation, model, "PENDING", amount, paymentMethod
                                    , paymentType, transactionId, fee, cardSubscription);


                            // Polling starts only when the save returned a record whose success
                            // flag is not "0".
                            if (orderHistory != null && !orderHistory.getSuccess().equalsIgnoreCase("0")) {
                                checkForStatus(operationId);
                            }


                        }

                    }
                }).start();

            }
        }
    }

    private void checkForStatus(final String operationId) {
        try {
            if (getActivity() != null) {
                // The UI-thread hop only starts the polling thread; the blocking status and
                // payment calls all run off the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String status = "PENDING";
                                try {
                                    // Polls until a final status breaks the loop or onDestroy sets
                                    // fragmentDestroyed. Statuses other than FAILED, ERROR,
                                    // EXECUTING and SUCCESSFUL, such as PENDING, only wait one
                                    // second and poll again.
                                    while (!fragmentDestroyed) {
                                        status = NIFServer.getStatus(baseURL, operationId, tenant, userName, password);
                                        // FAILED and ERROR, in any letter case, go to the failure
                                        // branch further down.
                                        if (!status.equalsIgnoreCase("FAILED") && !status.equalsIgnoreCase("ERROR")) {
                                            if (status.equalsIgnoreCase("EXECUTING")) {

                                                // Only the static message changes here; the handler
                                                // redraws the wheel after 100ms.
                                                statusMessage = "Gjør ditt valg på automaten";
                                                spinHandler.sendEmptyMessageDelayed(0, 100);

                                            } else if (status.equalsIgnoreCase("SUCCESSFUL")) {

                                                isFailed = false;

                                                // array[0] is the paid amount in hundredths.
                                                // array[1] is passed through as the last argument of
                                                // every confirm call in this branch.
                                                final String[] array = NIFServer.getTotalPaidAmount(baseURL, operationId, tenant, userName, password);
                                                Double dTotalPaidAmount = Double.parseDouble(array[0]);
                                                // For example, "2550" becomes 25.5 and is formatted
                                                // with Locale.US as "25.50", so the decimal mark is
                                                // a dot.
                                                dTotalPaidAmount = dTotalPaidAmount / 100;
                                                final String totalPaidAmount = String.format(Locale.US, "%.2f", dTotalPaidAmount);
                                                // Replacing amount matters because getCardInfo
                                                // converts this field when asking for the fee, so
                                                // the fee is priced on the amount actually paid.
                                                amount = totalPaidAmount;

                                                orderHistory.setTotalAmount(totalPaidAmount);

                                                //salary deduction or department payment: confirm without capturing a card payment
                                                if (paymentMethod.equalsIgnoreCase("Lønnsfradrag")
                                                        || paymentMethod.equalsIgnoreCase("Avdeling")) {
                                                    // Sent with an empty fee and the action "confirm".
                                                    // paymentCaptured turns true only when the server
                                                    // answers "1".
                                                    String success = NIFServer.saveAutomateConfirm(coffee, orderHistory.getOrderId(), totalPaidAmount, "", "confirm", array[1]);
                                                    if (success.equalsIgnoreCase("1")) {
                                                        paymentCaptured = true;
                                                    }
                                                } else {

                                                    //card payment: look up the card fee and capture the payment
                                                    final String fee = getCardInfo();
                                                    // A non-numeric total or fee throws while parsing.
                                                    // That ends polling through the outer catch with
                                                    // paymentCaptured still false.
                                                    double dAmount = 0, dFee = 0;

                                                    if (!TextUtils.isEmpty(orderHistory.getTotalAmount())) {
                                                        dAmount = Double.parseDouble(orderHistory.getTotalAmount());
                                                    }

                                                    if (!TextUtils.isEmpty(fee)) {
                                                        dFee = Double.parseDouble(fee);
                                                    }

                                                    String totalAmount = convertLocalAmountToEpay("" + (dAmount + dFee));
                                                    // Gateway fees arrive in hundredths, so "150"
                                                    // becomes "1.50". Because getCardInfo returns "0" on
                                                    // its failure paths, epayfee is then "0.00", and the
                                                    // check below still stores it.
                                                    final String epayfee = convertEpayAmountToLocal(fee);

                                                    //set fee in orderhistory
                                                    if (!TextUtils.isEmpty(epayfee)) {
                                                        orderHistory.setFee(epayfee);
                                                    }

                                                    // ePayCapture computes the charged amount itself,
                                                    // from the order total and the fee stored just
                                                    // above.
                                                    paymentCaptured = ePayCapture(totalAmount);

                                                    if (!paymentCaptured) {

                                                        // Capture failed, so the order is confirmed with an
                                                        // empty action instead of "confirm". The error
                                                        // dialog appears only if the server returns "1" for
                                                        // this call.
                                                        String success = NIFServer.saveAutomateConfirm(coffee, orderHistory.getOrderId(), totalPaidAmount, epayfee, "", array[1]);
                                                        if (success.equalsIgnoreCase("1")) {
                                                            paymentCaptured = false;
                                                            showPaymentCaptureFailDialog();
                                                        }

                                                    } else {

                                                        String success = NIFServer.saveAutomateConfirm(coffee, orderHistory.getOrderId(), totalPaidAmount, epayfee, "confirm", array[1]);
                                                        if (success.equalsIgnoreCase("1")) {
                                                            paymentCaptured = true;
                                                        }
                                                    }

                                                }

                                                // Success ends polling whether or not the capture or
                                                // the confirm worked; the completion step then
                                                // decides from paymentCaptured.
                                                break;
                                            }

                                        } else {

                                            // When the fragment is detached, this branch records
                                            // nothing and does not break, so the loop keeps
                                            // polling until onDestroy sets the flag.
                                            if (getActivity() != null) {
                                                // The failure confirm sends the current amount with
                                                // an empty fee, action and last argument.
                                                String success = NIFServer.saveAutomateConfirm(coffee, orderHistory.getOrderId(), amount, "", "", "");

                                                if (success.equalsIgnoreCase("1")) {
                                                    paymentCaptured = false;
                                                }
                                                // isFailed is set whatever the confirm returned.
                                                // That blocks the receipt both in the completion
                                                // step and in onResume.
                                                isFailed = true;
                                                showMachineDialogWrapper();
                                                break;
                                            }
                                        }
                                        // One-second pause between status requests.
                                        Thread.sleep(1000);
                                    }
                                    // Saved only when the loop ends without an exception.
                                    ProgressViewFragmentEpayBackup.this.status = status;
                                } catch (Exception e) {
                                    // Exceptions are printed, and the completion step below still
                                    // runs, so the wheel is finished either way.
                                    e.printStackTrace();
                                }

                                //polling finished: complete the progress wheel and show the receipt on success
                                if (getActivity() != null) {
                                    // UI work goes back to the main thread, and the try/catch
                                    // keeps a failed fragment transaction from escaping this
                                    // runnable.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // 360 makes the label read 100%.
                                                progress = 360;
                                                progressWheel.setProgress(360);
                                                progressWheel.setText((int)(progress / 3.6) + "%");
                                                mProgressBar.setVisibility(View.INVISIBLE);

                                                if (!isFailed && paymentCaptured) {
                                                    Mint.logEvent("Vending machine buy complete");
                                                    AutomaterOrderReceiptFragment automaterOrderReceiptFragment = new AutomaterOrderReceiptFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("orderHistory", orderHistory);
                                                    automaterOrderReceiptFragment.setArguments(bundle);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, automaterOrderReceiptFragment).commit();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts hundredths from the gateway to a two-decimal string, so "150" gives "1.50". A null
     * or empty input gives "".
     */
    private String convertEpayAmountToLocal(String amount) {

        String s = "";

        if (!TextUtils.isEmpty(amount)) {
            Float x = Float.parseFloat(amount);
            Float newX = x / 100;
            Log.e("New Amount", String.format(Locale.US, "%.02f", newX));
            s = String.format(Locale.US, "%.02f", newX);
        }

        return s;
    }

    /**
     * Converts a decimal amount to whole hundredths: x * 100 is formatted with two decimals in
     * Locale.US and cut at the dot. "25.5" gives "2550.00" and then "2550"; a null or empty input
     * gives "".
     */
    private String convertLocalAmountToEpay(String amount) {
        String s = "";

        if (!TextUtils.isEmpty(amount)) {
            Float x = Float.parseFloat(amount);
            Float newX = x * 100;
            String newString = String.format(Locale.US, "%.02f", newX);
            // Locale.US makes the separator a dot for any finite value, so indexOf finds it.
            s = newString.substring(0, newString.indexOf("."));
        }
        return s;

    }

    /**
     * Returns the card fee as the gateway reports it, or "0" when there is no card number or the
     * lookup fails. With no card number, it also shows a payment-problem alert on the UI thread.
     */
    private String getCardInfo() {
        final String merchantNumber = coffee.getMerchantId(); // Merchant number in Epay.
        String fee = "0";
        final String merchantsecretkey = coffee.getSecretKey(); //Secret key.
        String cardNumberPrefix = "";

        if (!TextUtils.isEmpty(cardNo)) {
            // The lookup uses the first six characters of the card number, so cardNo must be at
            // least six characters long.
            cardNumberPrefix = cardNo.substring(0, 6);
        }


        if (!TextUtils.isEmpty(cardNumberPrefix)) {
            // amount holds the paid total set during polling, converted here to hundredths.
            fee = getFeeForAmount(merchantNumber, convertLocalAmountToEpay(amount), cardNumberPrefix, merchantsecretkey);
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showAlertDialog("", getResources().getString(R.string.there_is_prob_in_payment_try_again), "OK", -1, "", -1, false, getActivity(), null);
                    }
                });
            }
        }

        return fee;
    }

    /**
     * Sends a SOAP 1.1 request through ksoap2 and reads the fee from the reply. fee stays "0" when
     * there is no response, the result is not "true", the fragment is detached, or any exception
     * occurs.
     */
    private String getFeeForAmount(String merchantNumber, String amount, String cardNumberPrefix, String secretkey) {

        String fee = "0";

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";
        SoapObject Request = new SoapObject("https://ssl.ditonlinebetalingssystem.dk/remote/payment", "getcardinfo");

        Request.addProperty("merchantnumber", merchantNumber);
        Request.addProperty("cardno_prefix", cardNumberPrefix);
        Request.addProperty("amount", amount);
        Request.addProperty("currency", "578");
        Request.addProperty("pwd", secretkey);
        Request.addProperty("acquirer", "24");


        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        AndroidHttpTransport aht = new AndroidHttpTransport(
                "https://ssl.ditonlinebetalingssystem.dk/remote/payment.asmx");
        aht.debug = true;

        //Call the webservice and test the result.
        try {
            aht.call(
                    "https://ssl.ditonlinebetalingssystem.dk/remote/payment/getcardinfo", soapEnvelope);
            if (soapEnvelope.getResponse() != null) {
                SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
                Log.v("Response", "" + resultsRequestSOAP);

                String cardInfoResult = resultsRequestSOAP.getProperty("getcardinfoResult").toString();//true means that it is OK

                if (getActivity() != null) {
                    if (cardInfoResult.equalsIgnoreCase("true")) {
                        fee = resultsRequestSOAP.getProperty("fee").toString();
                    } else {
                        // On a false result, the gateway's response code is turned into a
                        // description and logged, and the fee stays "0".
                        String error = EpayRequest.getEPayErrorInfo("https://ssl.ditonlinebetalingssystem.dk/remote/payment", merchantNumber, resultsRequestSOAP.getProperty("epayresponse").toString());
                        Log.e("EPAY ERROR RESPONSE", "" + error);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return fee;
    }

    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper. The
     * polling thread posts to it, so invalidate runs on that thread rather than on the poller.
     */
    private Handler spinHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressWheel.invalidate();
        }
    };


    /**
     * Success dialog built on the shared alert layout. It is not cancelable, spans the full screen
     * width, sets its title and message in code and hides the cancel button.
     */
    public void showDialog(View focusView, final Context context) {

        String title = "Yeah det lykkedes!";

        final Dialog alertDialog = new Dialog(context, R.style.AlertDialogCustom);

        alertDialog.setCancelable(false);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.layout_alert);

        TextView txtTitle = (TextView) alertDialog.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) alertDialog.findViewById(R.id.txtMessage);


        alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;

        // Copies the window's current attributes first, so that only width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = alertDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        if (title != null) {
            txtTitle.setText(title);
        }

        txtMessage.setText("Din ordre er nu gennemført.");


        TextView btnOK = (TextView) alertDialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // Navigates only when the saved order reported success "1".
                if (orderHistory != null && !TextUtils.isEmpty(orderHistory.getSuccess()) && orderHistory.getSuccess().equalsIgnoreCase("1")) {
                    Mint.logEvent("Order complete");
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    Bundle bundle = new Bundle();
                    OrderReceiptFragment orderReceiptFragment = new OrderReceiptFragment();

                    bundle.putSerializable("orderHistory", orderHistory);
                    orderReceiptFragment.setArguments(bundle);
                    // Pops everything from the first back stack entry inclusive, so the receipt
                    // replaces the container on an empty stack. The back stack must hold at least
                    // one entry here.
                    FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
                    fm.popBackStack(first.getId(), android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // commitAllowingStateLoss lets the transaction proceed even after the activity
                    // has saved its state.
                    fm.beginTransaction().setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
                            .replace(R.id.container, orderReceiptFragment).commitAllowingStateLoss();
                }
            }

        });

        TextView btnCancel = (TextView) alertDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });
        btnCancel.setVisibility(View.GONE);
        alertDialog.show();

    }

    /**
     * Saves the order with the last polled status and an empty card subscription on a worker
     * thread. Then, on the UI thread, it clears the back stack and opens the receipt when the save
     * reports "1".
     */
    private void saveAutomate() {

        new Thread(new Runnable() {

            public void run() {

                final OrderHistory orderHistory = NIFServer.saveAutomate(coffee, spotLocation, model, status, amount, paymentMethod
                        , paymentType, transactionId, fee, "");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (orderHistory.getSuccess().equalsIgnoreCase("1")) {
                                CommonUtil.clearBackstack(getActivity().getSupportFragmentManager());
                                AutomaterOrderReceiptFragment automaterOrderReceiptFragment = new AutomaterOrderReceiptFragment();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("orderHistory", orderHistory);
                                automaterOrderReceiptFragment.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, automaterOrderReceiptFragment).commit();
                            }
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Posts the error dialog to the UI thread because it is called from the polling thread; the
     * activity must still be attached.
     */
    private void showMachineDialogWrapper() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorDialog();
            }
        });
    }


    /**
     * Same UI-thread hop as showMachineDialogWrapper, used when capturing the card payment failed.
     */
    private void showPaymentCaptureFailDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorDialog();
            }
        });
    }


    @Override
    public void update() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy. The polling loop checks the flag once per pass, so it stops
        // after finishing its current pass and one-second sleep.
        fragmentDestroyed = true;
        super.onDestroy();
    }

    /**
     * Failure dialog with a fixed title, a message from resources and a single OK button. It uses
     * getActivity, so the fragment must still be attached when it runs.
     */
    public void showErrorDialog() {

        final Dialog alertDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);

        alertDialog.setCancelable(false);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.layout_alert);

        TextView txtTitle = (TextView) alertDialog.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) alertDialog.findViewById(R.id.txtMessage);

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = alertDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        txtTitle.setText("Oooops");

        txtMessage.setText(getString(R.string.something_ent_sadly_wrong_and_your_purchase_has_canceled));

        TextView btnOK = (TextView) alertDialog.findViewById(R.id.btnOK);
        btnOK.setText("OK");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                {
                    alertDialog.dismiss();

                    // Waits 300ms after dismissing, then clears the back stack and shows the QR
                    // scanner. This Handler belongs to the main thread because click callbacks run
                    // there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            QRCodeScannerFragment qrCodeScannerFragment = new QRCodeScannerFragment();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            CommonUtil.clearBackstack(fm);
                            fm.beginTransaction().replace(R.id.container, qrCodeScannerFragment).commit();
                        }
                    }, 300);

                }
            }
        });

        TextView btnCancel = (TextView) alertDialog.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);

        alertDialog.show();

    }


    /**
     * Run the ePay capture action.
     */

    private boolean ePayCapture(String amount) {

        // Stays false unless the parsed captureResult equals "true". An empty HTTP result returns
        // false before any parsing.
        boolean success = false;

        String envelope =
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                        "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                        "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                        "<soap:Body><capture xmlns=\"https://ssl.ditonlinebetalingssystem.dk/remote/payment\">\n" +
                        "<merchantnumber>%s</merchantnumber>\n" +
                        "<transactionid>%s</transactionid>\n" +
                        "<amount>%s</amount>\n" +
                        "<pwd>%s</pwd>\n" +
                        "</capture></soap:Body></soap:Envelope>";

        // The charged amount comes from the order, not from the parameter: a total of 25.50 plus a
        // fee of 1.50 gives "2700" hundredths.
        double dAmount = 0, dFee = 0;

        if (!TextUtils.isEmpty(orderHistory.getTotalAmount())) {
            dAmount = Double.parseDouble(orderHistory.getTotalAmount());
        }

        if (!TextUtils.isEmpty(orderHistory.getFee())) {
            dFee = Double.parseDouble(orderHistory.getFee());
        }

        String totalAmount = convertLocalAmountToEpay("" + (dAmount + dFee));

        // Every value passes through xmlText before being placed in the envelope, so characters
        // such as & or < cannot break the XML.
        String requestEnvelope = String.format(envelope, xmlText(coffee.getMerchantId()), xmlText(transactionId),
                xmlText(totalAmount), xmlText(coffee.getSecretKey()));

        String result = CallWebService("https://ssl.ditonlinebetalingssystem.dk/remote/payment.asmx?WSDL",
                "https://ssl.ditonlinebetalingssystem.dk/remote/payment/capture",
                requestEnvelope);

        Log.e("Result", result);

        if (TextUtils.isEmpty(result)) {
            return false;
        }

        XMLParser parser = new XMLParser();
        String xml = result;
        Document doc = parser.getDomElement(xml); // getting DOM element

        // Reads the first captureResponse element. The pbs and gateway responses are only logged.
        NodeList nl = doc.getElementsByTagName("captureResponse");
        Element e = (Element) nl.item(0);

        String captureResult = parser.getValue(e, "captureResult");
        String pbsResponse = parser.getValue(e, "pbsResponse");
        String ePayResponse = parser.getValue(e, "epayresponse");

        Log.e("Capture Result", captureResult);
        Log.e("pbsResponse", pbsResponse);
        Log.e("ePayResponse", ePayResponse);


        if (captureResult.equalsIgnoreCase("true")) {
            success = true;
        }

        return success;
    }

    /**
     * Follows the same request pattern as ePayCapture for the delete operation, returning true
     * when deleteResult is "true".
     */
    private boolean ePayDelete() {

        boolean success = false;

        String envelope =
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                        "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                        "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                        "<soap:Body><delete xmlns=\"https://ssl.ditonlinebetalingssystem.dk/remote/payment\">\n" +
                        "<merchantnumber>%s</merchantnumber>\n" +
                        "<transactionid>%s</transactionid>\n" +
                        "<pwd>%s</pwd>\n" +
                        "</delete></soap:Body></soap:Envelope>";

        String requestEnvelope = String.format(envelope, xmlText(coffee.getMerchantId()), xmlText(transactionId),
                xmlText(coffee.getSecretKey()));

        String result = CallWebService("https://ssl.ditonlinebetalingssystem.dk/remote/payment.asmx?WSDL",
                "https://ssl.ditonlinebetalingssystem.dk/remote/payment/delete",
                requestEnvelope);

        Log.e("Result", result);

        XMLParser parser = new XMLParser();
        String xml = result;
        Document doc = parser.getDomElement(xml); // getting DOM element

        NodeList nl = doc.getElementsByTagName("deleteResponse");
        Element e = (Element) nl.item(0);

        String deleteResult = parser.getValue(e, "deleteResult");
        String ePayResponse = parser.getValue(e, "epayresponse");

        Log.e("deleteResult", deleteResult);
        Log.e("ePayResponse", ePayResponse);


        if (deleteResult.equalsIgnoreCase("true")) {
            success = true;
        }

        return success;
    }

    /**
     * Escapes XML special characters through htmlEncode. null stays null, which String.format then
     * writes as the text "null".
     */
    private static String xmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Posts a SOAP envelope and returns the raw response body, or an empty string when anything
     * fails, since exceptions are only logged. A new client is created and shut down on each call.
     */
    String CallWebService(String url, String soapAction, String envelope) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // request parameters
        HttpParams params = httpClient.getParams();
        // Allows 10s to connect and 15s to wait for data. Timeouts land in the catch and yield "".
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        // set parameter
        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);

        // POST the envelope
        HttpPost httppost = new HttpPost(url);
        // add headers
        httppost.setHeader("soapaction", soapAction);
        httppost.setHeader("Content-Type", "text/xml; charset=utf-8");

        String responseString = "";
        try {
            // the entity holds the request
            HttpEntity entity = new StringEntity(envelope);
            httppost.setEntity(entity);

            // Response handler
            ResponseHandler rh = new ResponseHandler() {
                // invoked when client receives response
                public String handleResponse(HttpResponse response)
                        throws ClientProtocolException, IOException {

                    // get response entity
                    HttpEntity entity = response.getEntity();

                    // read the response as byte array
                    StringBuffer out = new StringBuffer();
                    // The response bytes are decoded with the platform default charset.
                    byte[] b = EntityUtils.toByteArray(entity);

                    // write the response byte array to a string buffer
                    out.append(new String(b, 0, b.length));
                    return out.toString();
                }
            };

            responseString = httpClient.execute(httppost, rh).toString();

        } catch (Exception e) {
            Log.v("exception", e.toString());
        }

        // close the connection
        httpClient.getConnectionManager().shutdown();
        return responseString;
    }
}
