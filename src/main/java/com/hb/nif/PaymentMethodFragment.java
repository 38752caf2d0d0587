/*
 * Lets the user pay for a subscription: it fetches the payment methods for the current location,
 * lists them as tappable rows, and either books the subscription with the server directly or opens
 * an ePay payment window in the WebView. Fetching and booking run on background threads that hand
 * results back to the UI thread with runOnUiThread. The Coffee application object is shared state:
 * it supplies the user, location and email, and it stores the merchant id and secret key that the
 * ePay window later reads. A booking fills orderReceipt, and its message is shown in a dialog
 * whose OK button opens the receipt screen. The ePay listener books the subscription again once
 * the payment is accepted.
 */
package com.hb.nif;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderReceipt;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.Subscription;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.FragmentUtils;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;

import eu.epay.library.EpayWebView;
import eu.epay.library.PaymentResultListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

/**
 * The class is registered as click listener only for the menu image in setClickEvents, and its
 * onClick body is empty, so tapping that image does nothing in this fragment.
 */
@SuppressWarnings("deprecation")
public class PaymentMethodFragment extends BaseFragment implements OnClickListener {

    private View rootView;
    private WebView webView;
    private ProgressDialog dialog;
    private LinearLayout lnrMethods, lnrHistory;
    private TextView textMethodTitle, textHistoryTitle;
    private Coffee coffee;
    private View loadingLayout;
    /**
     * Written by the background booking threads and read on the UI thread; a non-null value
     * decides whether the dialog is shown and whether its OK button navigates to the receipt
     * screen.
     */
    private OrderReceipt orderReceipt;
    /**
     * Comes from the "subscription" argument and stays null if it is absent; the direct-booking
     * branch and startePay dereference it without a check, while PaymentAccepted checks it first.
     */
    private Subscription subscription;
    private OrderHistory orderHistory;
    private Object paymentMethod;
    /**
     * Filled by the thread in setValues and read by setlayout only after runOnUiThread hands
     * control back, so rows are built from the finished list.
     */
    private List<PaymentMethod> methods;
    /**
     * Only authorize assigns this, keeping the last order id it sent.
     */
    private String orderId = "";

    private static final String TAG = "MyPaymentResultListener";

    /**
     * Receives callbacks from the EpayWebView built in startePay; the loading overlay shown there
     * is hidden again only by PaymentWindowLoaded or ErrorOccurred.
     */
    PaymentResultListener resultListener = new PaymentResultListener() {

        @Override
        public void PaymentAccepted(final Map<String, String> results) {
            Log.e("PaymentMethodFragment", "PaymentAccepted");
            loadingLayout.setVisibility(View.VISIBLE);
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // With no subscription nothing is booked and orderReceipt keeps its earlier
                    // value, so normally no dialog follows.
                    if (subscription != null) {
                        // The payment-method argument joins the result's subscription id and card
                        // name with a bar, so a subscription id of 123 gives "123|" followed by
                        // the name CommonUtil.getCardName returns for the payment type.
                        orderReceipt = NIFServer.buySubscription(coffee, subscription.getId(),
                                coffee.getUserId_2(), subscription.getContent(),
                                coffee.getLocationId(), coffee.getLocation(),
                                CommonUtil.getCardName((String) results.get("paymenttype")),
                                (String) results.get("txnid"), (String) results.get("amount"),
                                (String) results.get("orderid"),
                                (String) results.get("subscriptionid")
                                        + "|"
                                        + CommonUtil.getCardName((String) results
                                                .get("paymenttype")), (String) results
                                        .get("txnfee"), subscription.getStartDate(),
                                subscription.getEndDate());
                    }

                    // The fragment may have been detached while the server call ran; in that case
                    // the receipt is kept in the field but nothing is shown.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                if (orderReceipt != null) {
                                    showDialog(orderReceipt.getMessage(), null, getActivity());
                                }
                            }
                        });
                    }
                }
            });
            thread.start();
        }

        @Override
        public void PaymentWindowLoaded() {
            // Hides the overlay that startePay made visible, so the user sees the loaded payment
            // page.
            loadingLayout.setVisibility(View.GONE);
            Log.e("PaymentMethodFragment", "PaymentWindowLoaded");// Payment
                                                                  // window has
                                                                  // finished
                                                                  // loading.
        }

        @Override
        public void PaymentWindowCancelled() {
            Log.e("PaymentMethodFragment", "PaymentWindowCancelled");// Payment
                                                                     // Window
                                                                     // closed
                                                                     // by user
        }

        @Override
        public void PaymentWindowLoading() {
            Log.e("PaymentMethodFragment", "PaymentWindowLoading");// Fires when
                                                                   // the web
                                                                   // page
                                                                   // starts to
                                                                   // load.
        }

        @Override
        public void Debug(String str) {
            Log.e("PaymentMethodFragment", "Debug");
        }

        @Override
        public void ErrorOccurred(int code, String str, String uri) {
            Log.e("PaymentMethodFragment", "ErrorOccurred " + code + " " + str + " " + uri);
            // Hides the overlay and shows the error text; the dialog's OK button only navigates if
            // a receipt already exists, so here it usually just closes the dialog.
            loadingLayout.setVisibility(View.GONE);
            if (getActivity() != null) {
                showDialog(str, null, getActivity());
            }
        }

        @Override
        public void PaymentLoadingAcceptPage() {
            Log.e("PaymentMethodFragment", "PaymentLoadingAcceptPage");// Payment
                                                                       // was
                                                                       // ACCEPTED.
                                                                       // The
                                                                       // accept
                                                                       // page
                                                                       // is
                                                                       // loading
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Any exception while inflating or setting up is printed and swallowed, so the
            // returned view may be only partly set up, or null if inflation itself failed.
            rootView = inflater.inflate(R.layout.fragment_payment_method, container, false);
            initComponent(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the application's selected-fragment value to an empty string on every resume.
        coffee.setSelectedFragment("");
    }

    private void initComponent(View rootView) {
        // The order matters: coffee must be set before setValues uses it, and the views must be
        // looked up before the click and value steps use rootView and loadingLayout.
        initialSetUp();
        getBundleData();
        setReferences(rootView);
        setClickEvents();
        setValues();
    }

    private void initialSetUp() {
        ((HomeActivity) getActivity()).hideCart();
        coffee = (Coffee) getActivity().getApplication();
    }

    private void getBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                // The catch also covers a value under "subscription" that is not a Subscription,
                // which leaves the field null.
                subscription = (Subscription) bundle.getSerializable("subscription");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setReferences(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.webView1);
        lnrMethods = (LinearLayout) rootView.findViewById(R.id.lnrMethods);
        textMethodTitle = (TextView) rootView.findViewById(R.id.textMethodTitle);
        // The title stays hidden until the methods arrive and setValues shows it together with the
        // rows.
        textMethodTitle.setVisibility(View.GONE);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);

    }

    private void setClickEvents() {
        rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
    }

    private void setValues() {
        // The overlay is hidden only on the path where the server returns at least one method;
        // with a null or empty list it stays visible and no rows are added.
        loadingLayout.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                methods = NIFServer.getPaymentMethods(coffee.getLocationId(), coffee,
                        getActivity(), coffee.getUserId_2());
                if (methods != null && methods.size() > 0) {
                    // Only the first method's merchant id and secret key are copied into the
                    // application, and only when non-empty, so a blank value keeps whatever was
                    // stored before; startePay reads both back.
                    if (!TextUtils.isEmpty(methods.get(0).getMerchantId())) {
                        coffee.setMerchantId(methods.get(0).getMerchantId());
                    }
                    if (!TextUtils.isEmpty(methods.get(0).getSecretKey())) {
                        coffee.setSecretKey(methods.get(0).getSecretKey());
                    }
                    // Fetched once, so the null check and the runOnUiThread call use the same
                    // instance even if the fragment detaches in between.
                    final Activity activity = getActivity();
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                textMethodTitle.setVisibility(View.VISIBLE);
                                setlayout();
                            }
                        });
                }
            }
        });
        thread.start();
    }

    /**
     * Adds each product's price to its comma-separated option prices; for example, price "25" with
     * options "5,2.5" gives 32.5. An empty option string skips the split, and a malformed number
     * throws NumberFormatException.
     */
    private float getTotal() {
        float total = 0;

        for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
            Product product = (Product) coffee.getCurrentAreaOrderList().get(i);
            float productTotal = Float.parseFloat(product.getPrice());

            if (!product.getSelectedOptionsPrices().equalsIgnoreCase("")) {
                String[] priceArray = product.getSelectedOptionsPrices().split(",");
                for (int j = 0; j < priceArray.length; j++) {
                    float price = Float.parseFloat(priceArray[j]);
                    productTotal += price;
                }
            }

            total += productTotal;
        }

        return total;
    }

    /**
     * Sums the same way as getTotal, then formats with two decimals and removes the dot to get
     * minor units: 32.5 becomes "32.50" and then "3250". Locale.US keeps the separator a dot
     * whatever the device locale is.
     */
    private String getTotalForEPay() {
        float total = 0;
        for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
            Product product = (Product) coffee.getCurrentAreaOrderList().get(i);
            float productTotal = Float.parseFloat(product.getPrice());

            if (!product.getSelectedOptionsPrices().equalsIgnoreCase("")) {
                String[] priceArray = product.getSelectedOptionsPrices().split(",");
                for (int j = 0; j < priceArray.length; j++) {
                    float price = Float.parseFloat(priceArray[j]);
                    productTotal += price;
                }
            }

            total += productTotal;
        }
        return String.format(Locale.US, "%.02f", total).replace(".", "");
    }

    /**
     * Turns minor units back into a decimal string: "3250" becomes 32.5 and then "32.50".
     */
    private String convertEpayAmountToLocal(String amount) {
        Float x = Float.parseFloat(amount);
        Float newX = x / 100;
        Log.e("New Amount", String.format(Locale.US, "%.02f", newX));
        return String.format(Locale.US, "%.02f", newX);
    }

    /**
     * Multiplies by 100, formats with two decimals and cuts at the dot: "32.5" becomes 3250.0,
     * then "3250.00", then "3250". Formatting before cutting rounds small float errors such as
     * 3249.9998 up to "3250.00".
     */
    private String convertLocalAmountToEpay(String amount) {
        Float x = Float.parseFloat(amount);
        Float newX = x * 100;
        String newString = String.format(Locale.US, "%.02f", newX);
        String epayAmount = newString.substring(0, newString.indexOf("."));
        return epayAmount;
    }

    private void payWithPaymentMethod(final PaymentMethod method) {

        // These two titles, compared case-insensitively, book the subscription straight with the
        // server with no card payment; every other title opens the ePay window.
        if (method.getTitle().equalsIgnoreCase("Lønnsfradrag")
                || method.getTitle().equalsIgnoreCase("Avdeling")) {
            loadingLayout.setVisibility(View.VISIBLE);
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Passes "-" for the transaction id, order id and fee, the subscription's own
                    // price as the amount, and "007|" followed by the method title as the
                    // payment-method string.
                    orderReceipt = NIFServer.buySubscription(coffee, subscription.getId(),
                            coffee.getUserId_2(), subscription.getContent(),
                            coffee.getLocationId(), coffee.getLocation(), method.getTitle(), "-",
                            subscription.getPrice(), "-", "007|" + method.getTitle(), "-",
                            subscription.getStartDate(), subscription.getEndDate());

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                if (orderReceipt != null) {
                                    showDialog(orderReceipt.getMessage(), null, getActivity());
                                }
                            }
                        });
                    }
                }
            });
            thread.start();
        } else {
            Log.e("PaymentMethodFragment", "Start ePay");
            startePay();
        }
    }

    /**
     * Must run on the UI thread because it adds views; setValues calls it through runOnUiThread.
     * It never clears lnrMethods, so each call appends another set of rows.
     */
    private void setlayout() {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        if (methods != null && methods.size() > 0) {
            for (int i = 0; i < methods.size(); i++) {
                final PaymentMethod method = methods.get(i);

                View view = inflater.inflate(R.layout.row_payment_method, null);
                ((TextView) view.findViewById(R.id.txtTitle)).setText(method.getTitle());
                view.findViewById(R.id.imgCard).setVisibility(View.GONE);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                // The click handler reads the method back from the tag rather than from the loop
                // variable, so each row pays with its own method.
                view.setTag(method);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PaymentMethod method = (PaymentMethod) v.getTag();
                        payWithPaymentMethod(method);
                    }
                });
                lnrMethods.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds the payment-window parameters, using the subscription price unchanged as the amount
     * and the MD5 of the JSON built by getJsonStringHash as the hash, then loads the window into
     * the WebView.
     */
    private void startePay() {
        String json = getJsonStringHash();
        String md5Json = md5(json);
        Log.e("md5", md5Json);
        Map<String, String> data = new HashMap<String, String>();
        // Payment Window Basic Configuration
        data.put("merchantnumber", coffee.getMerchantId());
        data.put("currency", "NOK");
        data.put("amount", subscription.getPrice());
        data.put("windowid", "1");
        data.put("windowstate", "2");
        data.put("paymentcollection", "1");
        data.put("lockpaymentcollection", "0");
        data.put("language", "0");
        data.put("encoding", "UTF-8");
        data.put("instantcapture", "1");
        data.put("instantcallback", "1");
        data.put("ordertext", "Order Text");
        data.put("description", "Order Description");
        data.put("hash", md5Json);
        data.put("subscription", "1");
        data.put("subscriptionname", subscription.getName());
        data.put("mailreceipt", coffee.getEmail());

        data.put("backgroundcolor", "A7A7A7");
        data.put("declinetext", "decline text");
        data.put("mobile", "1");

        // Uses the merchant id and secret key that setValues stored from the first payment method;
        // if the server sent none, whatever values the application held before are used.
        EpayWebView paymentView = new EpayWebView(resultListener, webView, false,
                coffee.getSecretKey());
        // LoadPaymentWindow returns the WebView that is stored back into the field and made
        // visible; the overlay stays up until the listener reports the window as loaded or as
        // failed.
        webView = paymentView.LoadPaymentWindow(data);
        webView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or an empty string if MD5 is
     * unavailable. The string is turned into bytes with the platform default charset.
     */
    public String md5(String s) {
        String MD5 = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending, so byte -1 becomes
                // "ff" and not "ffffffff".
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single-digit values so each byte takes exactly two characters: 0x0a gives
                // "a", which becomes "0a".
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            MD5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return MD5;
    }

    /**
     * The JSON holds the merchant number, currency and amount that startePay also sends, so the
     * hash is computed over the same values. A JSONException is printed, and the object built so
     * far is still returned.
     */
    private String getJsonStringHash() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("merchantnumber", coffee.getMerchantId());
            jObject.put("currency", "NOK");
            jObject.put("amount", subscription.getPrice());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = jObject.toString();
        Log.e("json", json);
        return json;
    }

    /**
     * Sends a blocking SOAP authorize request and returns the transaction id only when
     * authorizeResult is "true", ignoring case; otherwise, or on any exception, it returns an
     * empty string. Because it blocks on the network, it must be called off the main thread.
     */
    private String authorize(String merchantId, String subscriptionId, String password,
            String amount, String orderId, String email) {
        String transactionId = "";
        // 110 is the ksoap2 version constant for SOAP 1.1.
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";

        SoapObject Request = new SoapObject(
                "https://ssl.ditonlinebetalingssystem.dk/remote/subscription", "authorize");
        Request.addProperty("merchantnumber", merchantId);
        Request.addProperty("subscriptionid", subscriptionId);
        Request.addProperty("pwd", password);
        Request.addProperty("amount", amount);
        Request.addProperty("currency", "578");
        Request.addProperty("instantcapture", "1");
        Request.addProperty("orderid", orderId);
        Request.addProperty("email", email);
        // The order id is stored before the call, so the field changes even when authorization
        // fails.
        this.orderId = orderId;

        // Turns on the ksoap2 mode for .NET-style services, which changes how the request is
        // serialized.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        AndroidHttpTransport aht = new AndroidHttpTransport(
                "https://ssl.ditonlinebetalingssystem.dk/remote/subscription.asmx");
        aht.debug = true;

        try {
            aht.call(
                    "https://ssl.ditonlinebetalingssystem.dk/remote/subscription/authorize",
                    soapEnvelope);

            // getResponse throws a SoapFault on a fault reply; that exception and a missing
            // authorizeResult property both land in the catch and leave the empty result.
            if (soapEnvelope.getResponse() != null) {

                SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
                Log.v("Response", "" + resultsRequestSOAP);
                if (resultsRequestSOAP.getProperty("authorizeResult").toString()
                        .equalsIgnoreCase("true")) {
                    transactionId = resultsRequestSOAP.getProperty("transactionid").toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return transactionId;
    }

    /**
     * Shows a non-cancelable, untitled dialog at full width with only an OK button. OK closes it
     * and, only when orderReceipt is set, clears the back stack and replaces the container with
     * the receipt screen that carries the receipt.
     */
    public void showDialog(String message, final View focusView, final Context context) {
        final Dialog alertDialog = new Dialog(context, R.style.AlertDialogCustom);
        alertDialog.setCancelable(false);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.layout_alert);
        TextView view = (TextView) alertDialog.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) alertDialog.findViewById(R.id.txtMessage);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = alertDialog.getWindow();
        // Copies the current window attributes first so that only width and height change when
        // they are set back.
        lp.copyFrom(window.getAttributes());
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        txtMessage.setText(message);
        TextView btnOK = (TextView) alertDialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Bundle b = new Bundle();
                if (orderReceipt != null) {
                    AbonnementerOrderReceiptFragment fragment = new AbonnementerOrderReceiptFragment();
                    b.putSerializable("orderReceipt", orderReceipt);
                    fragment.setArguments(b);
                    // Clearing the back stack first means back navigation from the receipt screen
                    // cannot return to this payment screen.
                    CommonUtil.clearBackstack(fm);
                    fm.beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
                            .replace(R.id.container, fragment).commit();
                }
            }
        });
        TextView btnCancel = (TextView) alertDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Hiding Cancel leaves OK as the only way out, since the dialog cannot be cancelled by
        // back press either.
        btnCancel.setVisibility(View.GONE);

        alertDialog.show();
    }

    @Override
    public void update() {

    }

    /**
     * When the global flag is set, returns an empty animation lasting zero milliseconds so the
     * transition happens at once; otherwise it keeps the default behaviour of the base class.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;

        // Animation for the transition of the Fragment
        if (FragmentUtils.sDisableFragmentAnimations) {
            // Completely disable the fragment animation
            anim = new Animation() {
            };
            anim.setDuration(0);
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return anim;
    }
}
