/*
 * Lets a user type an amount on an on-screen keypad, pick a payment method or a stored card, pay,
 * and then hand the result to ProgressViewFragment. The choice lives in selectedPaymentMethod and
 * selectedCardSubscription and is saved to the default SharedPreferences so that setValues can
 * restore it; picking one from the UI clears the other. Paying with a plain method either submits
 * at once or opens the ePay payment window in a WebView, whose PaymentResultListener stores the
 * returned card and submits. Paying with a stored card asks the ePay SOAP service for the card
 * fee, authorizes the amount plus that fee, and submits the returned transaction id. Network calls
 * run on new threads and post UI work back through runOnUiThread, and amounts go to ePay in
 * hundredths, so 12 becomes "1200".
 */
package com.hb.nif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.coffee.model.CardSubscription;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.serverutils.EpayRequest;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.utils.Constants;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import eu.epay.library.EpayWebView;
import eu.epay.library.PaymentResultListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

/**
 * Holds all state for one amount-entry screen. The host activity must be HomeActivity because
 * initialSetUp and onClick cast to it, and the arguments bundle must carry the keys read in
 * getBundleData.
 */
public class VoucherFragment extends BaseFragment implements View.OnClickListener {

    private Coffee coffee;
    private String tenant;
    private String userName;
    private String password;
    private String baseURL;
    private String model;
    private String spotLocation;
    private String imei;
    private EditText edtAmount;
    private LinearLayout loadingLayout, lnrKeyPad;
    /**
     * Transaction id that authorize returns in the stored-card flow; it is empty when
     * authorization did not succeed.
     */
    private String transactionId = "";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private PaymentMethod selectedPaymentMethod;
    /**
     * Label passed to ProgressViewFragment as "paymentMethod": a method title, or the card name in
     * the card flows.
     */
    private String paymentMethod;
    private TextView txtSelectMethod, txtSelectMethodFee;
    /**
     * Order id sent with a payment. It comes from the ePay callback, or is built from the current
     * time in milliseconds in payWithCard and submitVoucher.
     */
    private String ePayOrderId;
    /**
     * Payment methods read from the local SQLite helper; setlayout builds one row per entry.
     */
    private List<PaymentMethod> methods;
    private LinearLayout lnrMethods;
    private WebView webView;
    /**
     * The stored card currently chosen for payment. When both selections are set, the pay button
     * prefers selectedPaymentMethod.
     */
    private CardSubscription selectedCardSubscription;
    private View paymentMethodView;
    private ImageView imgCard;
    private LinearLayout lnrHistory;
    /**
     * Starts as an empty list in initialSetUp and is replaced in setValues by Coffee's list, which
     * may be null; later readers check for null.
     */
    List<CardSubscription> cardSubscriptionsList;
    private RelativeLayout relCard;
    private String orderId;
    /**
     * The unit of this value depends on the last writer. getFeeForCard leaves the raw ePay value
     * in hundredths (for example "250"). payWithCard and PaymentAccepted replace it with the
     * two-decimal local form ("2.50"), which is what submitVoucher passes on as "fee".
     */
    private String ePayFee = "";
    private TextView textHistoryTitle;
    /**
     * Set once the amount has two or more digits and cleared only when the field becomes empty. It
     * stops the delayed single-digit fee lookup from running after a longer amount has already
     * started one.
     */
    private boolean isAlreadyCalculatingFee = false;
    /**
     * Text of the amount field just before the last change, so that onTextChanged can skip changes
     * that leave the text the same.
     */
    private String beforeAmountChange = "";

    /**
     * The watcher that setClickEvents registers. With a card selected, the first digit schedules a
     * fee lookup 2000 ms later, and each longer amount starts a lookup at once. For example,
     * typing "1" then "2" within two seconds starts a lookup for "12" and sets the flag, so the
     * delayed lookup for "1" only logs.
     */
    TextWatcher edtAmountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(final CharSequence s, final int start, int before, int count) {
            if (s.length() > 0) {

                // For example, setting "5" over "5" lands here and starts no second fee request.
                if (beforeAmountChange.equalsIgnoreCase("" + s)) {
                    return;
                }

                Long.parseLong("" + s);

                if (selectedCardSubscription != null) {

                    // Deleting back down to one digit also lands here, but isAlreadyCalculatingFee
                    // is still true, so the delayed runnable only logs.
                    if (s.length() == 1) {

                        Log.e("Voucher fragment edit text length", s + " " + s.length());

                        // The Handler is created on the thread that called the watcher, which is
                        // the main thread for keypad input, so the runnable also runs there and
                        // has to start its own thread for the network call.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!isAlreadyCalculatingFee) {
                                    Log.e("Voucher fragment isAlreadyCalculatingFee", s + " " + s.length() + isAlreadyCalculatingFee);
                                    new Thread(new Runnable() {
                                        public void run() {
                                            // getFeeForCard makes a blocking SOAP call and updates
                                            // the fee label itself through runOnUiThread.
                                            ePayFee = getFeeForCard();
                                        }
                                    }).start();
                                } else {
                                    Log.e("Voucher fragment edit text length", s + " " + s.length() + " getInfoNotCalled");
                                }
                            }
                        }, 2000);
                    } else {
                        // Set before starting the lookup so that any delayed single-digit runnable
                        // still pending sees it and skips.
                        isAlreadyCalculatingFee = true;
                        Log.e("Voucher fragment isAlreadyCalculatingFee", s + " " + s.length() + " " + isAlreadyCalculatingFee);

                        new Thread(new Runnable() {
                            public void run() {
                                ePayFee = getFeeForCard();
                            }
                        }).start();
                    }
                }

            } else {
                // An empty field resets the debounce and shows a fee of 0.00 next to the selected
                // card's name, without calling the server.
                isAlreadyCalculatingFee = false;

                Log.e("Voucher fragment isAlreadyCalculatingFee", s.length() + "" + isAlreadyCalculatingFee);

                if (selectedCardSubscription != null) {
                    txtSelectMethod.setText(selectedCardSubscription.getName());
                    txtSelectMethodFee.setText(" (" + getResources().getString(R.string.card_fee) + " " + "0.00" + " " + getResources().getString(R.string.currency_symbol) + ")");
                }

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Captured here because onTextChanged no longer has the old text.
            beforeAmountChange = s + "";
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Variant of the amount watcher that caps entries at 50 and runs the fee lookup for a selected
     * payment method instead of a card. Any amount above 50 opens showExtraAmountAlert, and
     * isExtraAmountAlertShown stops the dialogs from stacking.
     */
    TextWatcher edtAmountWatcher50 = new TextWatcher() {

        @Override
        public void onTextChanged(final CharSequence s, final int start, int before, int count) {
            if (s.length() > 0) {
                final long amount = Long.parseLong("" + s);
                // For example, "51" opens the alert and starts no fee lookup, while "50" follows
                // the same debounce as edtAmountWatcher.
                if (amount > 50) {
                    if (!isExtraAmountAlertShown) {
                        showExtraAmountAlert();
                    }
                } else {
                    if (selectedPaymentMethod != null) {
                        if (s.length() == 1) {

                            Log.e("Voucher fragment edit text length", s + " " + s.length());

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (!isAlreadyCalculatingFee) {
                                        Log.e("Voucher fragment isAlreadyCalculatingFee", s + " " + s.length() + isAlreadyCalculatingFee);
                                        if (amount > 50 && !isExtraAmountAlertShown) {
                                            showExtraAmountAlert();
                                        } else {
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    ePayFee = getFeeForCard();
                                                }
                                            }).start();
                                        }
                                    } else {
                                        Log.e("Voucher fragment edit text length", s + " " + s.length() + " getInfoNotCalled");
                                    }
                                }
                            }, 2000);
                        } else {
                            isAlreadyCalculatingFee = true;
                            Log.e("Voucher fragment isAlreadyCalculatingFee", s + " " + s.length() + " " + isAlreadyCalculatingFee);

                            if (amount > 50 && !isExtraAmountAlertShown) {
                                showExtraAmountAlert();
                            } else {
                                new Thread(new Runnable() {
                                    public void run() {
                                        ePayFee = getFeeForCard();
                                    }
                                }).start();
                            }
                        }
                    }
                }
            } else {
                // Clearing the field resets the flag and shows a zero card fee, as in
                // edtAmountWatcher.
                isAlreadyCalculatingFee = false;

                Log.e("Voucher fragment isAlreadyCalculatingFee", s.length() + "" + isAlreadyCalculatingFee);

                if (selectedCardSubscription != null) {
                    txtSelectMethod.setText(selectedCardSubscription.getName());
                    txtSelectMethodFee.setText(" (" + getResources().getString(R.string.card_fee) + " " + "0.00" + " " + getResources().getString(R.string.currency_symbol) + ")");
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * elapsedRealtime of the last PaymentAccepted callback that was handled. PaymentAccepted
     * compares against it to drop repeats.
     */
    private long resultCallbackTimeOut = 0;

    /**
     * Receives the payment-window events from the EpayWebView built in startePay. The loaded and
     * error callbacks hide the spinner that startePay shows.
     */
    PaymentResultListener resultListener = new PaymentResultListener() {

        @Override
        public void PaymentWindowLoading() {
            Log.e("PaymentMethodFragment", "PaymentWindowLoading");

        }

        @Override
        public void PaymentWindowLoaded() {
            loadingLayout.setVisibility(View.GONE);
            Log.e("PaymentMethodFragment", "PaymentWindowLoaded");
        }

        @Override
        public void PaymentLoadingAcceptPage() {
            Log.e("PaymentMethodFragment", "PaymentLoadingAcceptPage");
        }

        @Override
        public void PaymentAccepted(Map<String, String> data) {

            if ((SystemClock.elapsedRealtime() - resultCallbackTimeOut) >= 5000) {
                // Remember when this callback was handled.
                resultCallbackTimeOut = SystemClock.elapsedRealtime();
            } else {
                // Ignore repeated callbacks within 5 seconds of the last one.
                return;
            }

            Log.e("PaymentMethodFragment", "PaymentAccepted");

            // UI work is posted with runOnUiThread, and the null checks skip it once the fragment
            // has no activity or web view.
            if (VoucherFragment.this.webView != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        VoucherFragment.this.webView.stopLoading();
                        VoucherFragment.this.webView.setVisibility(View.GONE);
                        if (paymentMethodView.getVisibility() == View.VISIBLE) {
                            btnCloseListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
                        }
                        coffee.setSelectedFragment("");
                    }
                });
            }

            // Every value here is read from the callback map by key: paymenttype, txnid, orderid,
            // txnfee, amount, subscriptionid and cardno.
            paymentMethod = CommonUtil.getCardName(data.get("paymenttype"));
            transactionId = data.get("txnid");
            ePayOrderId = data.get("orderid");

            // ePay amounts arrive in hundredths; convertEpayAmountToLocal turns "250" into "2.50".
            ePayFee = convertEpayAmountToLocal(data.get("txnfee"));
            String amount = convertEpayAmountToLocal(data.get("amount"));
            String subscriptionid = data.get("subscriptionid");
            String cardNoLong = data.get("cardno");
            String cardName = data.get("paymenttype");
            cardName = CommonUtil.getCardName(cardName);
            // The card returned by the window becomes the selection and the method is cleared, so
            // the next press of the pay key goes to payWithCard.
            selectedPaymentMethod = null;
            selectedCardSubscription = new CardSubscription();
            selectedCardSubscription.setId(subscriptionid);
            selectedCardSubscription.setCardNo(cardNoLong);
            selectedCardSubscription.setName(cardName);
            selectedCardSubscription.setPaymentType(data.get("paymenttype"));
            // Appended without checking for duplicates, so a callback that returns a subscription
            // id already in the list adds a second entry. Coffee then gets a separate copy of the
            // list.
            cardSubscriptionsList.add(selectedCardSubscription);

            coffee.setCardSubscriptions(new ArrayList<>(cardSubscriptionsList));

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    txtSelectMethod.setText(selectedCardSubscription.getName());
                    setFeeForSelectedCard();
                }
            });

            // Saved so that setValues reselects this card the next time the screen opens; the
            // method key is blanked to match.
            editor.putString("selectedCardSubscription", selectedCardSubscription.getId());
            editor.putString("selectedPaymentMethod", "");
            editor.commit();

            String card_subscription = subscriptionid + "|" + cardName + "|" + cardNoLong + "|" + data.get("paymenttype");

            // The card name becomes the label for ProgressViewFragment, and the window's txnid
            // becomes the transaction id.
            paymentMethod = selectedCardSubscription.getName();
            submitVoucher(data.get("txnid"));
        }

        @Override
        public void PaymentWindowCancelled() {
            Log.e("PaymentMethodFragment", "PaymentWindowCancelled");
            // Turns beacon scanning back on after payWithPaymentMethod turned it off, then hides
            // the window and tells the user the card was not saved.
            editor.putBoolean("BeaconScanningEnabled", true).commit();
            if (webView != null) {
                webView.stopLoading();
                webView.setVisibility(View.GONE);
                if (getActivity() != null) {
                    CommonUtil.showAlertDialog("", getResources().getString(R.string.your_card_was_not_saved_try_again), "OK", -1, "", -1,
                            false, getActivity(), null);
                }
            }
        }

        @Override
        public void Debug(String arg0) {
            Log.e("PaymentMethodFragment", "Debug");
        }

        @Override
        public void ErrorOccurred(int arg0, String arg1, String arg2) {
            // Only hides the spinner; the user gets no message, and the window stays as it was.
            loadingLayout.setVisibility(View.GONE);
            Log.e("PaymentMethodFragment", "ErrorOccurred");
        }

    };
    /**
     * Created when the fragment object is built, so posted work runs on the main thread.
     */
    private Handler mhHandler = new Handler();
    /**
     * Registered in onResume for the "OnVoucherFragmentBackpressed" action. It slides the picker
     * out if it is open, stops and hides a visible payment window (turning beacon scanning back
     * on), and clears the Coffee marker.
     */
    private BroadcastReceiver onbackclicked = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            mhHandler.post(new Runnable() {
                public void run() {
                    if (paymentMethodView.getVisibility() == View.VISIBLE) {
                        btnCloseListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
                    }
                    if (webView.getVisibility() == View.VISIBLE) {
                        webView.stopLoading();
                        webView.setVisibility(View.GONE);

                        editor.putBoolean("BeaconScanningEnabled", true).commit();
                    }

                    coffee.setSelectedFragment("");
                }
            });
        }
    };
    /**
     * False while the picker panel is slid in and true after it slides out; only the two animation
     * helpers write it.
     */
    private boolean relMainVisible = true;

    /**
     * Any exception during setup is printed and the view is still returned, so a missing argument
     * or view ID leaves the screen half set up instead of crashing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_voucher, container, false);
        try {
            initComponent(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * The order matters: getBundleData must run before setReferences because setReferences
     * displays model and spotLocation, and setValues needs both the views and the Coffee instance.
     */
    private void initComponent(View rootView) {
        initialSetUp();
        getBundleData();
        setReferences(rootView);
        setClickEvents(rootView);
        setValues();
    }

    /**
     * Fetches the shared Coffee application object and the preferences editor that the rest of the
     * class writes selections and the BeaconScanningEnabled flag through. It also hides the cart
     * on the host HomeActivity.
     */
    private void initialSetUp() {
        coffee = (Coffee) getActivity().getApplication();
        coffee.setSelectedFragment("");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        cardSubscriptionsList = new ArrayList<>();
        ((HomeActivity) getActivity()).hideCart();
    }

    /**
     * If the fragment has no arguments, getArguments returns null and the first getString throws;
     * onCreateView catches this, and every later setup step is skipped.
     */
    private void getBundleData() {
        Bundle bundle = getArguments();
        model = bundle.getString("model");
        spotLocation = bundle.getString("spotLocation");
        imei = bundle.getString("imei");
        tenant = bundle.getString("tenant");
        userName = bundle.getString("userName");
        password = bundle.getString("password");
        baseURL = bundle.getString("baseURL");
    }

    /**
     * Binds the views. It also appends the model to whatever text the layout already gives
     * txtMachineText, joined by a single space.
     */
    private void setReferences(View rootView) {
        paymentMethodView = rootView.findViewById(R.id.paymentMethodView);
        webView = (WebView) rootView.findViewById(R.id.webViewEpay);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingLayoutVoucher);
        edtAmount = (EditText) rootView.findViewById(R.id.edtAmount);
        lnrKeyPad = (LinearLayout) rootView.findViewById(R.id.lnrKeyPad);
        txtSelectMethod = (TextView) rootView.findViewById(R.id.txtCardName);
        txtSelectMethodFee = (TextView) rootView.findViewById(R.id.txtSelectMethodFee);
        imgCard = (ImageView) rootView.findViewById(R.id.imgCard);
        relCard = (RelativeLayout) rootView.findViewById(R.id.relCard);
        lnrMethods = (LinearLayout) rootView.findViewById(R.id.lnrMethods);
        lnrHistory = (LinearLayout) rootView.findViewById(R.id.lnrHistory);
        textHistoryTitle = (TextView) rootView.findViewById(R.id.textHistoryTitle);

        ((TextView) rootView.findViewById(R.id.txtModel)).setText(model);
        ((TextView) rootView.findViewById(R.id.txtLocation)).setText(spotLocation);

        ((TextView) rootView.findViewById(R.id.txtMachineText)).setText(((TextView) rootView.findViewById(R.id.txtMachineText)).getText().toString() + " " + model);
    }

    /**
     * Only relCard uses the fragment's onClick. The clear icon empties the field, which fires the
     * watcher's empty branch and resets the fee debounce.
     */
    private void setClickEvents(View rootView) {
        relCard.setOnClickListener(this);
        rootView.findViewById(R.id.imgClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtAmount.setText("");
            }
        });

        edtAmount.addTextChangedListener(edtAmountWatcher);
    }

    /**
     * Restores the last choice from preferences: a method matched by title without regard to case,
     * then a stored card matched by id. A matched card shows its icon and starts a fee lookup
     * through setFeeForSelectedCard.
     */
    private void setValues() {
        txtSelectMethodFee.setVisibility(View.GONE);
        imgCard.setVisibility(View.GONE);
        setupKeyboardLayout();

        // Stops the soft keyboard from opening, so the keypad buttons wired in setupKeyboardLayout
        // are the only way to enter an amount.
        edtAmount.setInputType(InputType.TYPE_NULL); // disable soft input
        if (Build.VERSION.SDK_INT >= 11) {
            edtAmount.setRawInputType(InputType.TYPE_CLASS_TEXT);
        }

        edtAmount.requestFocus();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String selectedPaymentMethodName = sharedPreferences.getString("selectedPaymentMethod", "");

        // An empty stored title means no method was saved; if no fetched title matches, the label
        // shows the saved title but selectedPaymentMethod stays null.
        if (!selectedPaymentMethodName.equalsIgnoreCase("")) {
            methods = coffee.getMySQLiteHelper(getActivity()).fetchPaymentMethods();
            txtSelectMethod.setText(selectedPaymentMethodName);
            for (PaymentMethod method : methods) {
                if (method.getTitle().equalsIgnoreCase(selectedPaymentMethodName)) {
                    selectedPaymentMethod = method;
                    break;
                }
            }
        }

        cardSubscriptionsList = coffee.getCardSubscriptions();
        String selectedCardSubscriptionId = sharedPreferences.getString("selectedCardSubscription", "");
        // Nothing is restored when the saved id is empty or the list is null or empty, and the
        // card label keeps its layout text.
        if (!TextUtils.isEmpty(selectedCardSubscriptionId) && cardSubscriptionsList != null && cardSubscriptionsList.size() > 0) {
            for (CardSubscription card : cardSubscriptionsList) {
                if (card.getId().equalsIgnoreCase(selectedCardSubscriptionId)) {
                    txtSelectMethodFee.setVisibility(View.VISIBLE);
                    imgCard.setVisibility(View.VISIBLE);
                    selectedCardSubscription = card;
                    txtSelectMethod.setText(selectedCardSubscription.getName());
                    setFeeForSelectedCard();
                    break;
                }
            }
        }
    }

    /**
     * Every child of lnrKeyPad must be a LinearLayout row, or the cast throws. Inside each row,
     * Buttons are digit keys and any other TextView is the pay key.
     */
    private void setupKeyboardLayout() {
        for (int i = 0; i < lnrKeyPad.getChildCount(); i++) {

            LinearLayout lnr = (LinearLayout) lnrKeyPad.getChildAt(i);
            for (int j = 0; j < lnr.getChildCount(); j++) {
                // The Button check has to come first: Button extends TextView, so checking
                // TextView first would turn every digit key into a pay key.
                if (lnr.getChildAt(j) instanceof Button) {
                    Button btn = (Button) lnr.getChildAt(j);
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Appends the key's text and moves the cursor to the end; for example,
                            // "4" then "2" gives "42". Each press fires the amount watcher.
                            edtAmount.setText(edtAmount.getText().toString() + ((Button) v).getText().toString());
                            edtAmount.setSelection(edtAmount.getText().toString().length());
                        }
                    });
                } else if (lnr.getChildAt(j) instanceof TextView) {
                    TextView btn = (TextView) lnr.getChildAt(j);
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Pay dispatch: an empty amount shows a prompt, a selected method wins
                            // over a selected card, and with neither set the dialog's button opens
                            // the picker.
                            if (!edtAmount.getText().toString().equalsIgnoreCase("")) {
                                if (selectedPaymentMethod != null) {
                                    payWithPaymentMethod(selectedPaymentMethod);
                                } else {
                                    if (selectedCardSubscription != null) {
                                        payWithCard(selectedCardSubscription);
                                    } else {
                                        CommonUtil.showAlertDialog(getString(R.string.please_note), getString(R.string.you_must_first_select_payment_method), "OK", getActivity().getResources().getColor(R.color.red_vermilion_light), "", -1, false,
                                                VoucherFragment.this.getActivity(), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        showPaymentMethodView();
                                                    }
                                                });
                                    }
                                }
                            } else {
                                CommonUtil.showAteaDialog(getString(R.string.please_note), "Tast inn beløpet", -1, VoucherFragment.this.getActivity(), true);
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Only relCard is wired to this listener in setClickEvents; tapping it opens the payment
     * picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgMenu:
                ((HomeActivity) getActivity()).getSlidingMenu().showMenu();
                break;
            case R.id.relCard:
                showPaymentMethodView();
                break;
        }
    }

    @Override
    public void update() {
    }

    /**
     * Registration here is paired with the unregister call in onPause. If the pair is broken,
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            CommonUtil.registerOwnReceiver(getActivity(), onbackclicked, new IntentFilter("OnVoucherFragmentBackpressed"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(onbackclicked);
        }
    }

    /**
     * Turns beacon scanning back on whenever the screen stops, including while a payment is still
     * in progress.
     */
    @Override
    public void onStop() {
        Log.e("Method", "onStop");
        super.onStop();
        editor.putBoolean("BeaconScanningEnabled", true).commit();
    }

    /**
     * Re-enables beacon scanning, packs the login details, amount, label, transaction id, fee and
     * order id into arguments, and replaces the container with ProgressViewFragment.
     */
    private void submitVoucher(String transactionId) {
        editor.putBoolean("BeaconScanningEnabled", true).commit();

        ProgressViewFragment progressViewFragment = new ProgressViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imei", imei);
        bundle.putString("tenant", tenant);
        bundle.putString("userName", userName);
        bundle.putString("password", password);
        bundle.putString("baseURL", baseURL);
        bundle.putString("amount", edtAmount.getText().toString());
        bundle.putString("model", model);
        bundle.putString("paymentMethod", paymentMethod);
        bundle.putString("spotLocation", spotLocation);
        bundle.putString("transactionId", transactionId);
        bundle.putString("fee", ePayFee);

        // Only the two direct-submit methods reach this point without an order id (unless an
        // earlier payment set one); the fallback is the current time in milliseconds as a string.
        if (TextUtils.isEmpty(ePayOrderId)) {
            ePayOrderId = Calendar.getInstance().getTime().getTime() + "";
        }

        bundle.putString("ePayOrderId", ePayOrderId);

        // The card is passed as "id|name|cardNo|paymentType", the same format that the delete
        // action in setlayout sends to the server; without a card number, both fields are empty
        // strings.
        if (selectedCardSubscription != null && !TextUtils.isEmpty(selectedCardSubscription.getCardNo())) {
            bundle.putString("cardNo", selectedCardSubscription.getCardNo());
            String card_subscription = selectedCardSubscription.getId() + "|" + selectedCardSubscription.getName() + "|"
                    + selectedCardSubscription.getCardNo() + "|" + selectedCardSubscription.getPaymentType();
            bundle.putString("cardSubscription", card_subscription);
        } else {
            bundle.putString("cardNo", "");
            bundle.putString("cardSubscription", "");
        }

        progressViewFragment.setArguments(bundle);
        if (getActivity() != null) {
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, where commit would throw IllegalStateException; the swap is skipped once
            // the fragment is detached.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, progressViewFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Empties both lists at once, then fetches the methods from the server on a new thread. If the
     * fetch throws, the exception is only printed and the panel never opens.
     */
    private void showPaymentMethodView() {
        coffee.setSelectedFragment("VoucherFragment");
        lnrMethods.removeAllViews();
        lnrHistory.removeAllViews();
        new Thread(new Runnable() {
            public void run() {

                try {
                    // The list assigned here is replaced straight away, because setPaymentLayout
                    // reloads the methods from the local SQLite helper.
                    methods = NIFServer.getPaymentMethods(coffee.getLocationId(), coffee, VoucherFragment.this.getActivity(), coffee.getUserId_2());
                    setPaymentLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Runs on the fetch thread. It copies the merchant id and secret key from the first method
     * into Coffee when they are not empty; startePay, getFeeForCard and authorize read them from
     * Coffee.
     */
    private void setPaymentLayout() {

        methods = coffee.getMySQLiteHelper(getActivity()).fetchPaymentMethods();
        if (methods != null && methods.size() > 0) {
            if (!TextUtils.isEmpty(methods.get(0).getMerchantId())) {
                coffee.setMerchantId(methods.get(0).getMerchantId());
            }

            if (!TextUtils.isEmpty(methods.get(0).getSecretKey())) {
                coffee.setSecretKey(methods.get(0).getSecretKey());
            }
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Slides the panel in only when it is not already showing, so an open panel is
                // just refilled.
                if (paymentMethodView.getVisibility() != View.VISIBLE) {
                    btnOpenListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
                }
                coffee.setSelectedFragment("VoucherFragment");
                setlayout();
            }
        });
    }

    /**
     * Rebuilds both lists in the panel and must run on the main thread. It is called from
     * setPaymentLayout's runOnUiThread block and again after a successful delete.
     */
    private void setlayout() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        lnrMethods.removeAllViews();
        if (methods != null && methods.size() > 0) {
            for (int i = 0; i < methods.size(); i++) {
                PaymentMethod method = methods.get(i);
                View view = inflater.inflate(R.layout.row_payment_method, null);
                ((TextView) view.findViewById(R.id.txtTitle)).setText(method.getTitle());
                view.findViewById(R.id.imgCard).setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                view.setTag(method);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Choosing a method drops any card and its fee, hides the card icon and
                        // fee label, closes the panel, and saves the title with the card key
                        // blanked.
                        selectedPaymentMethod = null;
                        selectedCardSubscription = null;
                        // a saved card's fee does not go with another method
                        ePayFee = "";
                        final PaymentMethod method = (PaymentMethod) v.getTag();
                        selectedPaymentMethod = method;
                        txtSelectMethod.setText(selectedPaymentMethod.getTitle());
                        txtSelectMethodFee.setText("");
                        txtSelectMethodFee.setVisibility(View.GONE);
                        imgCard.setVisibility(View.GONE);

                        btnCloseListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
                        coffee.setSelectedFragment("");

                        editor.putString("selectedPaymentMethod", method.getTitle());
                        editor.putString("selectedCardSubscription", "");
                        editor.commit();

                    }
                });
                lnrMethods.addView(view);
            }
        }

        // The stored-card section is hidden when there are no cards. Otherwise each row shows the
        // name and number on two lines and has a delete icon.
        lnrHistory.removeAllViews();
        if (cardSubscriptionsList != null && cardSubscriptionsList.size() > 0) {
            lnrHistory.setVisibility(View.VISIBLE);
            textHistoryTitle.setVisibility(View.VISIBLE);
            for (int i = 0; i < cardSubscriptionsList.size(); i++) {
                final CardSubscription cardSubscription = cardSubscriptionsList.get(i);
                View view = inflater.inflate(R.layout.row_stored_card, null);
                ((TextView) view.findViewById(R.id.txtTitle)).setText(cardSubscription.getName() + "\n" + cardSubscription.getCardNo());
                ImageView imgDelete = (ImageView) view.findViewById(R.id.imgCard);
                imgDelete.setVisibility(View.VISIBLE);
                imgDelete.setImageResource(R.drawable.btn_delete);
                // The delete icon holds its row index; the whole list is rebuilt after each
                // delete, so the indexes stay in step with cardSubscriptionsList.
                imgDelete.setTag(i);
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = (Integer) v.getTag();
                        final CardSubscription card = cardSubscriptionsList.get(position);
                        final String subscriptionId = card.getId();
                        String cardName = card.getName();
                        String cardNo = card.getCardNo();
                        String cardPaymentType = card.getPaymentType();

                        // Same "id|name|cardNo|paymentType" format that submitVoucher sends; it is
                        // URL-encoded as UTF-8 before the delete call.
                        String card_subscription = subscriptionId + "|" + cardName + "|" + cardNo + "|" + cardPaymentType;
                        final String finalCard_subscription = card_subscription;
                        CommonUtil.showAlertDialog("", "Er du sikker p\u00e5 at du vil slette kortet?", "Ja takk", getActivity().getResources().getColor(R.color.red_vermilion_light),
                                "Nei takk!", getActivity().getResources().getColor(R.color.gray_boulder), true, VoucherFragment.this.getActivity(), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        new Thread(new Runnable() {
                                            public void run() {
                                                try {

                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                loadingLayout.setVisibility(View.VISIBLE);
                                                            }
                                                        });
                                                    }
                                                    // Only a true result from the server removes the
                                                    // card. The card is removed from Coffee's list as
                                                    // well because, after PaymentAccepted, Coffee holds
                                                    // a separate copy. On false nothing changes, but the
                                                    // spinner is still hidden.
                                                    if (NIFServer.deleteCreditCard(coffee, URLEncoder.encode(finalCard_subscription, "UTF-8"))) {
                                                        cardSubscriptionsList.remove(card);
                                                        coffee.getCardSubscriptions().remove(card);
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The selection is cleared and the prompt label
                                                                // restored when the deleted card was the selected
                                                                // one (ids compared without regard to case) or when
                                                                // no cards remain.
                                                                if (cardSubscriptionsList.size() == 0 ||
                                                                        (selectedCardSubscription != null
                                                                                && !TextUtils.isEmpty(selectedCardSubscription.getId())
                                                                                && card.getId().equalsIgnoreCase(selectedCardSubscription.getId()))) {
                                                                    selectedCardSubscription = null;
                                                                    editor.putString("selectedCardSubscription", "");
                                                                    editor.commit();
                                                                    txtSelectMethod.setText(getActivity().getString(R.string.select_payment_method));
                                                                    txtSelectMethodFee.setVisibility(View.GONE);
                                                                    imgCard.setVisibility(View.GONE);
                                                                    txtSelectMethodFee.setText("");
                                                                }

                                                                setlayout();
                                                            }
                                                        });
                                                    }

                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                loadingLayout.setVisibility(View.GONE);
                                                            }
                                                        });
                                                    }
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                });

                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                view.setTag(cardSubscription);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Choosing a card clears the method, shows the card's icon and fee through
                        // setFeeForSelectedCard, closes the panel, and saves the card id with the
                        // method key blanked.
                        selectedPaymentMethod = null;
                        selectedCardSubscription = null;
                        final CardSubscription cardSubscription = (CardSubscription) v.getTag();
                        selectedCardSubscription = cardSubscription;
                        txtSelectMethod.setText(selectedCardSubscription.getName());
                        setFeeForSelectedCard();
                        coffee.setSelectedFragment("");

                        btnCloseListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
                        editor.putString("selectedPaymentMethod", "");
                        editor.putString("selectedCardSubscription", selectedCardSubscription.getId());
                        editor.commit();

                    }
                });
                lnrHistory.addView(view);
            }
        } else {
            lnrHistory.setVisibility(View.GONE);
            textHistoryTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Turns beacon scanning off for the length of the payment; submitVoucher or a cancel turns it
     * back on.
     */
    private void payWithPaymentMethod(PaymentMethod method) {
        editor.putBoolean("BeaconScanningEnabled", false).commit();

        // These two titles, compared without regard to case, go straight to submitVoucher with an
        // empty transaction id; any other title opens the ePay window.
        if (method.getTitle().equalsIgnoreCase("Lønnsfradrag") || (method.getTitle().equalsIgnoreCase("Avdeling"))) {
            paymentMethod = method.getTitle();
            submitVoucher("");
        } else {
            Log.e("PaymentMethodFragment", "Start ePay");
            startePay();
        }
    }

    /**
     * Does nothing for a card without a number. The icon is the Master image when the name
     * contains "Master" (case-sensitive) and the Visa image otherwise, and the fee is then fetched
     * on a new thread.
     */
    private void setFeeForSelectedCard() {
        if (selectedCardSubscription != null && !TextUtils.isEmpty(selectedCardSubscription.getCardNo())) {

            txtSelectMethodFee.setText("");
            txtSelectMethodFee.setVisibility(View.VISIBLE);
            if (selectedCardSubscription.getName().contains("Master")) {
                imgCard.setImageResource(R.drawable.card_master);
            } else {
                imgCard.setImageResource(R.drawable.card_visa);
            }
            imgCard.setVisibility(View.VISIBLE);

            new Thread(new Runnable() {
                public void run() {
                    final String fee = getFeeForCard();
                    ePayFee = fee;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // getFeeForCard has already written the label once; this second
                                // write shows the same fee converted from hundredths, for example
                                // "250" becomes "2.50".
                                String btnPaymentMethod = "(" + getString(R.string.card_fee) + " " + convertEpayAmountToLocal(fee) + " " + getResources().getString(R.string.currency_symbol) + ")";
                                txtSelectMethodFee.setText(btnPaymentMethod);
                                txtSelectMethodFee.setSelected(true);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Needs a numeric amount, a merchant id and a secret key in Coffee. It loads the payment
     * window into webView, shows it with the spinner, and marks the Coffee selected fragment so
     * the back broadcast can close it.
     */
    private void startePay() {

        // The hash is the MD5 of a JSON object holding merchantnumber, currency and amount. The
        // amount uses the same getTotalForEpay string as the request map, so the two stay in step.
        String json = getJsonStringHash();
        String md5Json = md5(json);

        Map<String, String> data = new HashMap<>();

        data.put("merchantnumber", coffee.getMerchantId());
        data.put("currency", "NOK");
        data.put("amount", getTotalForEpay());
        data.put("windowid", "1");
        data.put("windowstate", "2");
        data.put("paymentcollection", "1");
        data.put("lockpaymentcollection", "0");
        data.put("language", "0");
        data.put("encoding", "UTF-8");
        data.put("instantcapture", "0");
        data.put("instantcallback", "1");
        data.put("ordertext", "Order Text");
        data.put("description", "Android" + "0" + coffee.getUserId_2());
        data.put("hash", md5Json);

        // Asks for a subscription under the user's name; PaymentAccepted reads the returned
        // subscriptionid back and keeps it as a stored card.
        data.put("subscription", "1");
        data.put("subscriptionname", coffee.getUserName());

        data.put("mailreceipt", "");
        data.put("backgroundcolor", "A7A7A7");
        data.put("declinetext", "decline text");
        data.put("mobile", "1");

        EpayWebView paymentView = new EpayWebView(resultListener, webView, true, coffee.getSecretKey());

        // LoadPaymentWindow's return value replaces the webView field, so later hide and stop
        // calls act on the view it returns.
        webView = paymentView.LoadPaymentWindow(data);
        webView.setVisibility(View.VISIBLE);
        coffee.setSelectedFragment("VoucherFragment");
        loadingLayout.setVisibility(View.VISIBLE);
    }

    // code to generate hash from Java
    public String md5(String s) {
        // Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
        // characters. The 0xFF mask stops negative bytes from sign-extending, so byte -1 prints as
        // "ff". If MD5 is unavailable it returns "".
        String digest = "";
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(s.getBytes());
            byte[] messageDigest = digester.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(String.format(Locale.US, "%02x", 0xFF & messageDigest[i]));
            }
            digest = hexString.toString();

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return digest;
    }

    private String getJsonStringHash() {

        // On a JSONException the partly filled object is still serialized and hashed.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("merchantnumber", coffee.getMerchantId());
            jObject.put("currency", "NOK");
            jObject.put("amount", getTotalForEpay());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jObject.toString();
        Log.e("json", json);
        return json;
    }

    /**
     * The amount field must hold a number, which the pay key's empty check partly ensures; an
     * empty field throws here. "12" formats to "12.00" and becomes "1200", and "12.5" becomes
     * "1250".
     */
    private String getTotalForEpay() {

        float amount = Float.parseFloat(edtAmount.getText().toString());
        return String.format(Locale.US, "%.02f", amount).replace(".", "");
    }

    /**
     * Divides by 100 and keeps two decimals: "250" becomes "2.50" and "1450" becomes "14.50"; null
     * or empty input gives "".
     */
    private String convertEpayAmountToLocal(String amount) {
        String result = "";
        if (!TextUtils.isEmpty(amount)) {
            Float x = Float.parseFloat(amount);
            Float newX = x / 100.0f;

            Log.e("New Amount", String.format(Locale.US, "%.02f", newX));
            result = String.format(Locale.US, "%.02f", newX);
        }

        return result;
    }

    /**
     * Multiplies by 100 and cuts at the decimal point: "12" becomes 1200.0, then "1200.00", then
     * "1200". Empty input gives "", which a caller passing it to Long.parseLong must avoid.
     */
    private String convertLocalAmountToEpay(String amount) {
        String result = "";
        if (!TextUtils.isEmpty(amount)) {

            Float x = Float.parseFloat(amount);
            Float newX = x * 100.0f;

            String newString = String.format(Locale.US, "%.02f", newX);
            result = newString.substring(0, newString.indexOf("."));
        }

        return result;
    }

    /**
     * Runs only when a network connection is present. It shows the spinner, then on a new thread
     * fetches the card fee, authorizes amount plus fee against the stored subscription, and
     * submits the transaction id or shows an error.
     */
    private void payWithCard(final CardSubscription cardSubscription) {

        editor.putBoolean("BeaconScanningEnabled", false).commit();

        if (getActivity() != null && CommonUtil.isNetworkConnected(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            });
            new Thread(new Runnable() {
                public void run() {
                    long totalAmount = 0;
                    String amount = edtAmount.getText().toString();
                    if (!TextUtils.isEmpty(amount)) {
                        totalAmount = Long.parseLong(convertLocalAmountToEpay(amount));
                    }

                    // The fee comes back in hundredths and is added to the total in hundredths.
                    // For example, amount "12" gives 1200, fee "250" makes the total 1450, and
                    // ePayFee becomes "2.50".
                    ePayFee = getFeeForCard();

                    if (!TextUtils.isEmpty(ePayFee)) {
                        totalAmount += Long.parseLong(ePayFee);
                        ePayFee = convertEpayAmountToLocal(ePayFee);
                    }


                    Log.e("Amount: ", "Fee: " + ePayFee + " TotalAmount: " + totalAmount);

                    // Each attempt gets a new time-based order id, so a retry does not reuse the
                    // previous one.
                    ePayOrderId = Calendar.getInstance().getTime().getTime() + "";

                    // An empty fee means no card prefix was available; authorization is then
                    // skipped and only the spinner is hidden.
                    if (!TextUtils.isEmpty(ePayFee)) {
                        transactionId = authorize(coffee.getMerchantId(), cardSubscription.getId(), coffee.getSecretKey(), totalAmount + "", ePayOrderId, coffee.getEmail());

                        if (VoucherFragment.this.getActivity() != null) {
                            VoucherFragment.this.getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingLayout.setVisibility(View.GONE);
                                        }
                                    });

                                    // The card name becomes the label, and an empty transactionId
                                    // means authorize did not return true or threw.
                                    paymentMethod = cardSubscription.getName();

                                    if (!TextUtils.isEmpty(transactionId)) {
                                        submitVoucher(transactionId);
                                    } else {
                                        CommonUtil.showAlertDialog("", getResources().getString(R.string.there_is_prob_in_payment_try_again), getResources().getString(R.string.ok), -1, "", -1,
                                                false, getActivity(), null);
                                    }
                                }
                            });
                        }
                    } else if (VoucherFragment.this.getActivity() != null) {
                        VoucherFragment.this.getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            }).start();
        }
    }

    /**
     * Blocking SOAP 1.1 call to ePay's subscription authorize operation. It returns the
     * transaction id only when authorizeResult is "true", and "" on a false result, an empty
     * response or any exception.
     */
    private String authorize(String merchantId, String subscriptionId, String password, String amount, String orderId, String email) {

        String transactionId = "";
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.encodingStyle = SoapSerializationEnvelope.XSD;

        SoapObject Request = new SoapObject("https://ssl.ditonlinebetalingssystem.dk/remote/subscription", "authorize");
        Request.addProperty("merchantnumber", merchantId);
        Request.addProperty("subscriptionid", subscriptionId);
        Request.addProperty("pwd", password);
        Request.addProperty("amount", amount);
        // The fixed currency code and capture flag are sent as-is, just like the same fields in
        // getFeeForAmount.
        Request.addProperty("currency", "578");
        Request.addProperty("instantcapture", "0");
        Request.addProperty("orderid", orderId);
        Request.addProperty("email", email);

        // Keeps the order id from the last authorization attempt on the fragment.
        this.orderId = orderId;

        // The request carries the merchant password, so only its name is logged.
        Log.e("Request", Request.getName());

        // Marks the service as .NET-style for ksoap2's serialization.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        AndroidHttpTransport aht = new AndroidHttpTransport("https://ssl.ditonlinebetalingssystem.dk/remote/subscription.asmx");
        aht.debug = true;

        try {

            String SOAP_ACTION = "https://ssl.ditonlinebetalingssystem.dk/remote/subscription/authorize";
            aht.call(SOAP_ACTION, soapEnvelope);
            if (soapEnvelope.getResponse() != null) {

                SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;

                Log.v("Response", "" + resultsRequestSOAP);

                // The response body is read as a SoapObject; the authorizeResult and transactionid
                // properties are read by name.
                String result = resultsRequestSOAP.getProperty("authorizeResult").toString();
                if (result.equalsIgnoreCase("true")) {
                    transactionId = resultsRequestSOAP.getProperty("transactionid").toString();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return transactionId;
    }

    /**
     * Kept as fields but rebuilt on every open or close call.
     */
    private ObjectAnimator mOpenMenuAnimator, mCloseMenuAnimator;
    private int animationWidth;

    /**
     * Slides the panel along x from ImageLayoutPosition to 0 over 400 ms and makes it visible as
     * the animation starts. Every caller in this class passes a null imgView, so the fade-in
     * branch never runs.
     */
    private void btnOpenListRowByClicked(final RelativeLayout rLayout, int ImageLayoutPosition, final ImageView imgView) {
        relMainVisible = false;
        mOpenMenuAnimator = ObjectAnimator.ofFloat(rLayout, "x", new float[]{(float) ImageLayoutPosition, 0.0F});
        mOpenMenuAnimator.setDuration(400L);
        AnimatorSet mObjAnimatorSet = new AnimatorSet();
        mObjAnimatorSet.play(mOpenMenuAnimator);
        mOpenMenuAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator arg0) {
            }

            public void onAnimationEnd(Animator arg0) {
                Log.d("Opening animation status", "ENd");
            }

            public void onAnimationRepeat(Animator arg0) {
                Log.d("Opening animation status", "Repeat");
            }

            public void onAnimationStart(Animator arg0) {
                Animation animFadein = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                        R.anim.fade_in);
                if (imgView != null) {
                    imgView.startAnimation(animFadein);
                    Log.d("Opening animation status", "Start");
                }
            }
        });
        mObjAnimatorSet.start();
        rLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the panel from x 0 to ImageLayoutPosition over 400 ms and sets it to GONE when the
     * animation ends; as with opening, callers pass a null imgView.
     */
    private void btnCloseListRowByClicked(final RelativeLayout rLayout, int ImageLayoutPosition, final ImageView imgView) {
        relMainVisible = true;
        mCloseMenuAnimator = ObjectAnimator.ofFloat(rLayout, "x", new float[]{0.0F, (float) ImageLayoutPosition});
        mCloseMenuAnimator.setDuration(400L);
        AnimatorSet mObjAnimatorSet = new AnimatorSet();
        mObjAnimatorSet.play(mCloseMenuAnimator);
        mCloseMenuAnimator.addListener(new Animator.AnimatorListener() {

            public void onAnimationCancel(Animator arg0) {
            }

            public void onAnimationEnd(Animator arg0) {
                rLayout.setVisibility(View.GONE);
                Log.d("CLosing animation status", "End");
            }

            public void onAnimationRepeat(Animator arg0) {
                Log.d("CLosing animation status", "Repeat");
            }

            public void onAnimationStart(Animator arg0) {
                Animation animFadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                        R.anim.fade_out);
                if (imgView != null) {
                    imgView.startAnimation(animFadeOut);
                    Log.d("CLosing animation status", "Start");
                }
            }

        });
        mObjAnimatorSet.start();
        // The view stays visible while it slides out; onAnimationEnd hides it.
        rLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Blocking, so callers run it off the main thread. It turns the amount into hundredths by
     * appending "00" ("12" becomes "1200"), takes the first six characters of the card number as
     * the prefix, and asks getFeeForAmount. The card number must have at least six characters or
     * substring throws.
     */
    private String getFeeForCard() {
        String merchantnumber = coffee.getMerchantId();
        String amount = edtAmount.getText().toString();

        if (!TextUtils.isEmpty(amount) && !amount.contains(".")) {
            amount = edtAmount.getText().toString().concat("00");
        }

        String pwd = coffee.getSecretKey();

        String cardnoprefix = "";
        if (selectedCardSubscription != null && !TextUtils.isEmpty(selectedCardSubscription.getCardNo())) {
            cardnoprefix = selectedCardSubscription.getCardNo().substring(0, 6);
        }

        long amout = 0;
        if (!TextUtils.isEmpty(amount)) {
            amout = Long.valueOf(amount);
        }
        // Without a prefix it shows the payment-problem alert and returns whatever ePayFee already
        // held.
        if (!TextUtils.isEmpty(cardnoprefix)) {
            final String fee = getFeeForAmount(merchantnumber, amout + "", cardnoprefix, pwd);
            ePayFee = fee;

            // getFeeForAmount returns "0" after a failure, so this branch still runs and the label
            // shows a fee of 0.00.
            if (fee != null && selectedCardSubscription != null) {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            txtSelectMethodFee.setText(" (" + getResources().getString(R.string.card_fee) + " " + convertEpayAmountToLocal(fee) + " " + getResources().getString(R.string.currency_symbol) + ")");
                        }
                    });
                }
            }

        } else if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    CommonUtil.showAlertDialog("", getResources().getString(R.string.there_is_prob_in_payment_try_again), getResources().getString(R.string.ok), -1, "", -1,
                            false, getActivity(), null);
                }
            });
        }

        return ePayFee;
    }

    /**
     * Blocking SOAP call to ePay's getcardinfo operation for this amount and card prefix. It
     * returns the fee in hundredths, or "0" when the call fails, the result is not "true", or the
     * fragment is detached.
     */
    private String getFeeForAmount(String merchantnumber, String amount, String cardnoprefix, String pwd) {

        String fee = "0";
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.encodingStyle = SoapSerializationEnvelope.XSD;

        SoapObject Request = new SoapObject("https://ssl.ditonlinebetalingssystem.dk/remote/payment", "getcardinfo");
        Request.addProperty("merchantnumber", merchantnumber);
        Request.addProperty("cardno_prefix", cardnoprefix);
        Request.addProperty("amount", amount);
        Request.addProperty("currency", "578");
        Request.addProperty("pwd", pwd);
        // The fixed acquirer and currency codes are sent as-is.
        Request.addProperty("acquirer", "24");

        // The request carries the merchant password, so only its name is logged.
        Log.e("Request", Request.getName());

        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        AndroidHttpTransport aht = new AndroidHttpTransport("https://ssl.ditonlinebetalingssystem.dk/remote/payment.asmx");
        aht.debug = true;


        try {
            String SOAP_ACTION = "https://ssl.ditonlinebetalingssystem.dk/remote/payment/getcardinfo";
            aht.call(SOAP_ACTION, soapEnvelope);
            if (soapEnvelope.getResponse() != null) {

                SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;

                Log.v("Response", "" + resultsRequestSOAP);

                String result = resultsRequestSOAP.getProperty("getcardinfoResult").toString();

                // The result is read only while the fragment is attached; otherwise the fee stays
                // "0".
                if (getActivity() != null) {
                    if (result.equalsIgnoreCase("true")) {
                        fee = resultsRequestSOAP.getProperty("fee").toString();
                    } else {
                        // On a false result, the epayresponse code is passed to
                        // EpayRequest.getEPayErrorInfo and the returned text is only logged.
                        String errorResult = EpayRequest.getEPayErrorInfo("https://ssl.ditonlinebetalingssystem.dk/remote/payment", merchantnumber, resultsRequestSOAP.getProperty("epayresponse").toString());
                        Log.e("EPAY ERROR RESPONSE", errorResult + "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fee;
    }

    /**
     * Posts a raw SOAP envelope with Apache HttpClient (10 s connect timeout, 15 s read timeout)
     * and returns the body as a string. It returns "" if the request throws and shuts down the
     * client's connections either way.
     */
    String CallWebService(String url, String soapAction, String envelope) {

        DefaultHttpClient httpClient = new DefaultHttpClient();
        // request parameters
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        // set parameter
        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);

        HttpPost httppost = new HttpPost(url);
        // add headers
        httppost.setHeader("soapaction", soapAction);
        httppost.setHeader("Content-Type", "text/xml; charset=utf-8");

        String responseString = "";
        // the entity holds the request
        HttpEntity entity = null;
        try {
            entity = new StringEntity(envelope);
            httppost.setEntity(entity);

            // Response handler
            ResponseHandler rh = new ResponseHandler() {
                // invoked when client receives response
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

                    // get response entity
                    HttpEntity entity = response.getEntity();
                    // read the response as byte array
                    StringBuffer out = new StringBuffer();
                    // Reads the whole response body into memory and decodes it with the platform
                    // default charset.
                    byte[] b = EntityUtils.toByteArray(entity);
                    // write the response byte array to a string buffer
                    out.append(new String(b, 0, b.length));
                    return out.toString();
                }
            };

            // Make soap call
            responseString = httpClient.execute(httppost, rh).toString();

        } catch (Exception e1) {
            Log.v("exception", e1.toString());
        }
        // close the connection
        httpClient.getConnectionManager().shutdown();
        return responseString;
    }

    /**
     * True while the over-50 dialog is open, so the watcher does not open a second one.
     */
    boolean isExtraAmountAlertShown = false;

    /**
     * On OK it removes the last digit while the amount is still above 50 and shows the dialog
     * again. For example, "512" becomes "51", which is still above 50, so the dialog returns, and
     * the next OK leaves "5".
     */
    private void showExtraAmountAlert() {
        isExtraAmountAlertShown = true;
        CommonUtil.showAlertDialog("", getResources().getString(R.string.you_can_transfer_max_50_dkk), getResources().getString(R.string.ok), -1, "", -1,
                false, getActivity(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isExtraAmountAlertShown = false;

                        String amount = edtAmount.getText().toString();

                        if (isAmountIsGreater50OrNot()) {
                            edtAmount.setText(amount.substring(0, amount.length() - 1));
                            if (isAmountIsGreater50OrNot() && !isExtraAmountAlertShown) {
                                showExtraAmountAlert();
                            }
                        }
                    }
                });
    }

    /**
     * True only for a non-empty whole number above 50: "50" gives false, "51" gives true, and an
     * empty field gives false.
     */
    private boolean isAmountIsGreater50OrNot() {
        String sAmount = edtAmount.getText().toString();
        if (!TextUtils.isEmpty(sAmount)) {
            Long lAmount = Long.parseLong(sAmount);
            return lAmount > 50;

        }
        return false;
    }
}
