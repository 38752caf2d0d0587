/*
 * Lists payment methods for buying a subscription and opens a card payment window for the chosen
 * one. onCreateView inflates the layout and runs initComponent, which reads the "subscription"
 * argument, shows a loading view and starts a background thread that fetches methods from
 * NIFServer. Back on the UI thread, setlayout adds one clickable row per method; tapping a method
 * other than the salary label builds payment parameters and loads them into the web view through
 * EpayWebView. resultListener receives the payment window's callbacks and creates and dismisses a
 * progress dialog around loading.
 */
package com.hb.nif;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.model.Subscription;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;

import eu.epay.library.EpayWebView;
import eu.epay.library.PaymentResultListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private LayoutInflater inflater;
    private ViewGroup container;

    private Coffee coffee;

    /**
     * Its price is the amount in both the payment parameters and the hashed JSON.
     */
    private Subscription subscription;

    private WebView webView;

    /**
     * Written by the background thread and read by setlayout only after runOnUiThread hands
     * control back.
     */
    private List<PaymentMethod> methods;

    private LinearLayout lnrMethods;
    private View loadingLayout;
    private Map<String, String> data = new HashMap<String, String>();

    private static final String TAG = "MyPaymentResultListener";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        try {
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
        coffee.setSelectedFragment("");
    }

    /**
     * coffee must be set and the views looked up before setValues starts the fetch, whose callback
     * touches loadingLayout and lnrMethods.
     */
    private void initComponent(View rootView) {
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
        // Arguments must exist and hold "subscription"; otherwise the NullPointerException is
        // caught in onCreateView and the rest of setup is skipped.
        subscription = (Subscription) getArguments().getSerializable("subscription");
    }

    private void setReferences(View root) {
        webView = (WebView) rootView.findViewById(R.id.webView1);
        lnrMethods = (LinearLayout) rootView.findViewById(R.id.lnrMethods);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        // The loading view stays visible until the fetch thread posts back.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void setClickEvents() {
        rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
    }

    private void setValues() {

        // The payment methods are fetched on a background thread, and the UI is updated afterwards
        // on the main thread via runOnUiThread, unless the screen has been left meanwhile.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Whatever the server call returns, including null, replaces methods; setlayout
                // treats null or empty as no rows.
                methods = NIFServer.getPaymentMethods(coffee.getLocationId(), coffee, getActivity(), coffee.getUserId_2());
                final Activity activity = getActivity();
                // A null activity means the fragment was detached during the fetch, so the UI
                // update is skipped.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            setlayout();
                        }
                    });
                }


            }
        };

        Thread thread = new Thread(runnable);
        thread.start();

    }

    private void setlayout() {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // With no methods the loading view is already hidden and the list simply stays empty.
        if (methods != null && methods.size() > 0) {
            for (int i = 0; i < methods.size(); i++) {
                PaymentMethod method = methods.get(i);
                View view = inflater.inflate(R.layout.row_payment_method, null);
                ((TextView) view.findViewById(R.id.txtTitle)).setText(method.getTitle());

                view.findViewById(R.id.imgCard).setVisibility(View.GONE);

                // Fixed width of 680 pixels, height wrapping the content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (680, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                // The tag carries the PaymentMethod so the click listener recovers it from the
                // clicked view.
                view.setTag(method);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PaymentMethod method = (PaymentMethod) v.getTag();

                        // Salary deduction needs no card payment
                        if (!method.getTitle().equalsIgnoreCase("L\u00f8nnsfradrag")) {
                            Log.e("PaymentMethodFragment", "Start ePay");
                            startePay();
                        }

                    }
                });
                lnrMethods.addView(view);
            }
        }

    }

    @Override
    public void onClick(View v) {
    }

    private ProgressDialog dialog;

    /**
     * Logs an MD5 of the merchant/currency/amount JSON, then builds a separate parameter map for
     * the payment window; this local map shadows the data field.
     */
    private void startePay() {

        String json = getJsonStringHash();
        String md5Json = md5(json);

        Log.e("md5", md5Json);

        Map<String, String> data = new HashMap<String, String>();

        data.put("merchantnumber", coffee.getMerchantId());
        data.put("currency", "NOK");
        data.put("amount", subscription.getPrice());
        // Order id is the current time in milliseconds, so each start gets a fresh id unless two
        // fall in the same millisecond.
        data.put("orderid", Calendar.getInstance().getTime().getTime() + "");
        data.put("paymentcollection", "1");
        data.put("lockpaymentcollection", "1");
        data.put("paymenttype", "1,3,4,6,7,8,9,11");
        data.put("instantcapture", "1");
        data.put("instantcallback", "1");
        data.put("ordertext", "Betaling");
        data.put("description", "description");
        data.put("subscription", "1");
        data.put("declinetext", "declinetext");

        EpayWebView paymentView = new EpayWebView(resultListener, webView, false, "EPAY_SECRET_PLACEHOLDER");
        // The web view returned by LoadPaymentWindow replaces the field and is made visible.
        webView = paymentView.LoadPaymentWindow(data);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Lowercase hex, two digits per byte; masking with 0xFF keeps negative bytes positive, e.g.
     * byte -1 → "ff". Bytes come from the platform default charset; returns "" if MD5 is
     * unavailable.
     */
    public String md5(String s) {
        String hash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            hash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hash;

    }

    /**
     * A put that fails is only logged, and the returned JSON holds whatever keys were added before
     * it.
     */
    private String getJsonStringHash() {

        String json = "";

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("merchantnumber", coffee.getMerchantId());
            jObject.put("currency", "NOK");
            jObject.put("amount", subscription.getPrice());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        json = jObject.toString();

        Log.e("json", json);

        return json;

    }

    PaymentResultListener resultListener = new PaymentResultListener() {

        @Override
        public void PaymentAccepted(Map<String, String> arg0) {
            Log.d(TAG, "PaymentAccepted" + arg0);
        }

        @Override
        public void PaymentWindowLoaded() {
            Log.d(TAG, "PaymentWindowLoaded");
            // Relies on PaymentWindowLoading having run first to create the dialog.
            dialog.dismiss();
        }

        @Override
        public void PaymentWindowCancelled() {
            Log.d(TAG, "PaymentWindowCancelled");
        }

        @Override
        public void PaymentWindowLoading() {
            // Each loading event creates and shows a new dialog.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Preparing paymentwindow...");
            dialog.show();
            Log.d(TAG, "PaymentWindowLoading");
        }

        @Override
        public void PaymentLoadingAcceptPage() {
        }

        @Override
        public void ErrorOccurred(int arg0, String arg1, String arg2) {
            // The dialog may not exist yet if the error comes before loading started.
            if (dialog != null) {
                dialog.dismiss();
            }
            // The second error argument is shown to the user as the toast text.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), arg1, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void Debug(String arg0) {
            Log.d(TAG, arg0);
        }
    };

    @Override
    public void update() {

    }
}
