/*
 * Runs the checkout screen for the current area's cart. It groups the cart into display rows, lets
 * the user pick a pickup slot and a payment method, checks every product with the server again,
 * and then places the order. Cart data lives in the shared Coffee application object: the current
 * area order list holds one entry per unit, and the unique order list holds the grouped rows that
 * setUpList builds. Pickup choices pass from getPickUpTime or
 * checkAvailablePickUpTimeForSelectedDate into the pickUpTime, pickUpDate and newOrderPickUpTimes
 * fields, then into the slot strings, and finally into setDeliveryDates. Payment takes one of
 * three routes: straight to NIFServer.placeOrder for the two in-house methods, through the ePay
 * payment window for a new card, or through SOAP authorize, placeOrder, capture and confirm for a
 * stored card. Network work runs on plain threads that write shared fields such as transactionId,
 * ePayFee and orderHistory and send results back with runOnUiThread.
 */
package com.hb.nif;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.coffee.model.CardSubscription;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.model.PickUpTime;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOption;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.serverutils.EpayRequest;
import com.hb.coffee.serverutils.XMLParser;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.FragmentUtils;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.adapters.OrderAdapter;
import com.hb.nif.adapters.TimeSlotAdapter;
import com.hb.nif.utils.Constants;
import com.hb.nif.utils.StaticUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.splunk.mint.Mint;

import eu.epay.library.EpayWebView;
import eu.epay.library.PaymentResultListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.DayArrayAdapter;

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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Button taps arrive through onClick, row taps from OrderAdapter through onRowItemClicked, and
 * slot taps through a listener set in showTimeSlotVIew. The required onItemClick and update
 * methods do nothing. The host activity is cast to HomeActivity in several places, so the fragment
 * only works when attached to that activity.
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OrderAdapter.onRowClicked {

    // Elements
    private TextView textTotal, txtSelectMethod, txtSelectMethodFee, textNodata;
    /**
     * Tapping this row opens the payment method panel. txtSelectMethod inside it shows the chosen
     * method title or card name, and txtSelectMethodFee shows the card fee only while a stored
     * card is selected.
     */
    private RelativeLayout rlSelectMethod;
    /**
     * lnrMethods gets one inflated row per payment method and lnrHistory one row per stored card.
     * setlayout empties and refills both every time the panel is built.
     */
    private LinearLayout lnrMethods, lnrHistory;
    /**
     * btnPay starts the validation and payment chain. btnPickUpTime shows the chosen slot and
     * date, and it is hidden when no grouped product needs a pickup time.
     */
    private Button btnPay, btnPickUpTime;
    /**
     * Application object that holds the carts, areas, stored cards and merchant credentials. It is
     * set in initialSetUp, so every other method assumes that step has already run.
     */
    private Coffee coffee;
    // flags
    private boolean isOnPauseCalled;
    // lists & adapters
    private List<Product> orderList;
    /**
     * Built by setTheAdapter over orderList. freezeOfflineStocks creates it when it is still null
     * and otherwise only notifies it of changed data.
     */
    private OrderAdapter adapter;
    /**
     * Payment methods listed in the panel. setValues and setPaymentLayout both load this list from
     * the local database.
     */
    private List<PaymentMethod> methods;
    // layouts
    private View loadingLayout;
    /**
     * Three keys are used here. selectedPaymentMethod holds a method title,
     * selectedCardSubscription holds a card id, and BeaconScanningEnabled is turned off while a
     * payment runs and back on when the payment ends or the screen stops.
     */
    private SharedPreferences sharedPreferences;
    /**
     * One shared editor. Every write path ends with commit, which writes synchronously, so a
     * stored choice is on disk before the next line runs.
     */
    private SharedPreferences.Editor editor;
    /**
     * The click handlers in setlayout and PaymentAccepted clear both selections before setting
     * one, which keeps the two choices exclusive. doPayment needs at least one of them, and
     * checkForProductChanges uses the method first when both are set.
     */
    private PaymentMethod selectedPaymentMethod;
    private CardSubscription selectedCardSubscription;
    /**
     * Section titles that stay hidden until setPaymentLayout and setlayout decide to show them.
     */
    private TextView textMethodTitle, textHistoryTitle;
    /**
     * Cards that can be charged again. setValues replaces the empty placeholder with coffee's
     * list, which may be null. PaymentAccepted appends a newly saved card, and the delete handler
     * removes a card from this list and from coffee's.
     */
    List<CardSubscription> cardSubscriptionsList;
    /**
     * Result of the last placeOrder call. ePayCapture reads its total and fee, doConfirmOrder
     * reads its order id, and showDialog checks its success flag and passes it to the receipt
     * screen.
     */
    private OrderHistory orderHistory;
    /**
     * Hosts the ePay payment window. startePay replaces this reference with the view returned by
     * LoadPaymentWindow, and the back receiver and the result callbacks hide it again.
     */
    private WebView webView;
    /**
     * Written only inside authorize, as the order id sent to ePay, and passed on to
     * doEpayPaymentProcess for stored-card payments.
     */
    private String orderId;
    // Time Slot View
    private View timeSlotView;
    /**
     * This panel and timeSlotView both slide in from the right through btnOpenListRowByClicked and
     * out through btnCloseListRowByClicked, with the screen width as the slide distance.
     */
    private View paymentMethodView;
    /**
     * Lists the slots of a single day. setTimeSlotAdpater attaches its adapter, and
     * getSinglePickTimeData hides it when the chosen day has no slots.
     */
    private ListView listViewTimeSlot;
    /**
     * The filter row that holds the calendar icon is forced visible in setRefrences. imgTimeFilter
     * opens the day wheel dialog.
     */
    private RelativeLayout rLayoutPickUpTimeFilter;
    /**
     * Rebuilt by setPickUpTimeText and setTimeSlotAdpater, each time for the first day in
     * newOrderPickUpTimes that has any slots.
     */
    private TimeSlotAdapter timeSlotAdapter;
    private ImageView imgTimeFilter;

    // calender
    private int waitingInDays = 0, calenderShowWaitingDays = 0;

    // time slot view
    private PickUpTime pickUpTime;
    /**
     * One schedule per day in display order, starting with the pickup day. After
     * createDateWiteTimeSlots or createSelectedDateTimeSlots, each entry carries its generated
     * slot strings and its dd-MM-yyyy pickup date.
     */
    private List<PickUpTime> newOrderPickUpTimes;
    private ArrayList<String> slots = new ArrayList<String>();
    /**
     * Index into the concatenation of every day's slot list in newOrderPickUpTimes.
     * setPickUpTimeText sets it back to 0 when it points past the end, and the day wheel resets it
     * when a different day is chosen.
     */
    private int selectedSlotPosition = 0;

    /**
     * Date of the chosen pickup, set by setPickUpTime, setSelectedPickUpTime or setPickUpTimeText.
     * Slot generation, the expiry check and setDeliveryDates all build on it.
     */
    private Date pickUpDate;
    /**
     * Reference time for schedule lookups. onResume resets it to now, the day wheel moves it by
     * whole days, and getSinglePickTimeData resets it to now when the chosen day has nothing left.
     */
    private Calendar calcyTime = null;
    /**
     * ePay transaction id, taken from the payment window result or returned by authorize.
     * placeOrder, capture and delete all send it.
     */
    private String transactionId = null;
    /**
     * Maximum order count of the chosen day's schedule. setDeliveryDates copies it into each
     * product.
     */
    private String maxOrder;
    /**
     * Card fee, whose unit depends on which method wrote it last. setFeeForSelectedCard stores the
     * minor-unit value from ePay and converts it only for display, while payWithCard and
     * PaymentAccepted store the two-decimal local amount that is sent with the order.
     */
    private String ePayFee = "";
    /**
     * Reset to true before each validation pass. validateProductsBeforePayment sets it to false on
     * any problem, and only the first problem found in a pass gets a dialog.
     */
    boolean validatedProducts = true;
    private ListView listView;
    Set<Product> toBeDeleted = new HashSet<Product>();
    Set<Product> updated = new HashSet<Product>();
    /**
     * Created when the fragment is constructed on the main thread, so anything posted to it runs
     * on that thread. clearCartWithReleaseStock uses it to change the lists from a worker thread.
     */
    private Handler mhHandler = new Handler();
    /**
     * Registered in onResume and unregistered in onPause for the OnOrderFragmentBackpressed
     * action. It closes whichever overlay is open: the slot panel, the payment panel or the
     * payment web view.
     */
    private BroadcastReceiver onbackclicked = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Posting defers the closing work until the current main-thread message has finished.
            mhHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (timeSlotView.getVisibility() == View.VISIBLE) {
                        btnCloseListRowByClicked((RelativeLayout) timeSlotView, Constants.SCREEN_WIDTH, null);
                    }
                    if (paymentMethodView.getVisibility() == View.VISIBLE) {
                        btnCloseListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
                    }
                    if (webView.getVisibility() == View.VISIBLE) {
                        webView.stopLoading();
                        webView.setVisibility(View.GONE);
                        // Scanning was turned off when the payment started, so leaving the web
                        // view turns it back on.
                        editor.putBoolean("BeaconScanningEnabled", true).commit();
                    }
                    // The selected-fragment marker is OrderFragment while an overlay is open and
                    // OrderAdapter once it is closed; every open and close path in this class
                    // follows that pattern.
                    coffee.setSelectedFragment("OrderAdapter");
                }
            });
        }
    };
    // epay configuration
    private long resultCallbackTimeOut = (long) 0;// This is used to avoide epay accepted call
                                                  // back multiple times
    PaymentResultListener resultListener = new PaymentResultListener() {

        @Override
        public void PaymentAccepted(final Map<String, String> map) {
            // Accepts at most one callback per 5000 ms of elapsed time. Example: if a call is
            // accepted at 100000 ms and a repeat arrives at 102000 ms, the gap is 2000, which is
            // under 5000, so the repeat is dropped. resultCallbackTimeOut starts at 0, so the
            // first call passes once the device has been up for more than five seconds.
            if ((SystemClock.elapsedRealtime() - resultCallbackTimeOut) >= 5000) {
                resultCallbackTimeOut = SystemClock.elapsedRealtime();
                Log.e("PaymentMethodFragment", "PaymentAccepted");
                loadingLayout.setVisibility(View.VISIBLE);

                // The rest ends in doEpayPaymentProcess, which calls the server directly, so it
                // runs on a worker thread and sends view changes back with runOnUiThread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (webView != null && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    webView.stopLoading();
                                    webView.setVisibility(View.GONE);
                                    if (paymentMethodView.getVisibility() == View.VISIBLE) {
                                        btnCloseListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
                                    }

                                    coffee.setSelectedFragment("OrderAdapter");
                                }
                            });
                        }
                        // The result map carries amounts in minor units. convertEpayAmountToLocal
                        // divides by 100, so a txnfee of 350 becomes 3.50.
                        transactionId = map.get("txnid");
                        String orderid = map.get("orderid");
                        ePayFee = convertEpayAmountToLocal(map.get("txnfee"));
                        String amount = convertEpayAmountToLocal(map.get("amount"));
                        Log.e("authorized amount in result listener", "amount " + amount);
                        String subscriptionid = map.get("subscriptionid");
                        String cardno = map.get("cardno");
                        String paymentType = map.get("paymenttype");
                        String cardName = CommonUtil.getCardName(paymentType);
                        // The newly saved card becomes the only selection. Clearing
                        // selectedPaymentMethod keeps the two choices exclusive.
                        selectedPaymentMethod = null;
                        selectedCardSubscription = new CardSubscription();
                        selectedCardSubscription.setId(subscriptionid);
                        selectedCardSubscription.setCardNo(cardno);
                        selectedCardSubscription.setName(cardName);
                        selectedCardSubscription.setPaymentType(paymentType);
                        cardSubscriptionsList.add(selectedCardSubscription);
                        // coffee receives a new ArrayList, so its stored-card list is a separate
                        // list object from the fragment's.
                        coffee.setCardSubscriptions(new ArrayList<CardSubscription>(cardSubscriptionsList));
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    txtSelectMethod.setText(selectedCardSubscription.getName());
                                    setFeeForSelectedCard();
                                }
                            });
                        }
                        // Saving the id lets setValues restore this card the next time the screen
                        // is built.
                        editor.putString("selectedCardSubscription", selectedCardSubscription.getId());
                        editor.putString("selectedPaymentMethod", "");
                        editor.commit();
                        // id|name|number|type is the same layout the delete handler builds, so
                        // stored-card strings match between placing an order and deleting the
                        // card.
                        String subscription = subscriptionid + "|" + cardName + "|" + cardno + "|" + paymentType;
                        // The order id comes from the payment window result, and the amount is the
                        // cart total without VAT. The fee has already been converted to local
                        // units above.
                        doEpayPaymentProcess(orderid, getTotalWithoutVat(coffee), ePayFee, subscription, cardName);
                    }
                }).start();
            }
        }

        @Override
        public void PaymentWindowLoaded() {
            // Hides the loading layer that startePay shows before the window is ready.
            loadingLayout.setVisibility(View.GONE);
            Log.e("PaymentMethodFragment", "PaymentWindowLoaded");
        }

        @Override
        public void PaymentWindowCancelled() {
            // A cancelled window also ends the payment attempt, so scanning is turned back on
            // here.
            editor.putBoolean("BeaconScanningEnabled", true).commit();
            Log.e("PaymentMethodFragment", "PaymentWindowCancelled");
            if ((webView != null)) {
                webView.stopLoading();
                webView.setVisibility(View.GONE);
                if (getActivity() != null) {

                    // No card was stored, so the alert asks the user to try again.
                    CommonUtil.showAlertDialog("", getResources().getString(R.string.your_card_was_not_saved_try_again), "OK", -1, "", -1, false, getActivity(),
                            null);
                }
            }
        }

        @Override
        public void PaymentWindowLoading() {
            Log.e("PaymentMethodFragment", "PaymentWindowLoading");
        }

        @Override
        public void Debug(String message) {
            Log.e("PaymentMethodFragment", "Debug");
        }

        @Override
        public void ErrorOccurred(int paramInt, String paramString1, String paramString2) {
            Log.e("PaymentMethodFragment", "ErrorOccurred");
        }

        @Override
        public void PaymentLoadingAcceptPage() {
            Log.e("PaymentMethodFragment", "PaymentLoadingAcceptPage");
        }
    };


    private int wheeldaySelected = -1;
    /**
     * Day wheel index chosen last time. A different choice resets selectedSlotPosition, because
     * the old index belonged to another day's slot list.
     */
    private int lastSelectedDay = 0;
    /**
     * Hold the most recent open and close animators. Each call creates a new animator and
     * overwrites the field.
     */
    private ObjectAnimator mOpenMenuAnimator, mCloseMenuAnimator;

    public OrderFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Failures in initComponents are only logged, so the inflated view is returned even when
        // setup stopped part way.
        View rootView = inflater.inflate(R.layout.fragment_order, container, false);
        try {
            initComponents(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void initComponents(View rootView) {
        // Order matters: initialSetUp fetches coffee and the preferences, setRefrences finds the
        // views, and setValues then uses both.
        initialSetUp();
        setRefrences(rootView);
        setClickEvents();
        setValues();
    }

    private void initialSetUp() {
        // The fragment relies on being hosted by HomeActivity. Its cart is hidden while checkout
        // is shown, and refreshCart restores it in onDestroyView.
        coffee = (Coffee) getActivity().getApplication();
        ((HomeActivity) getActivity()).hideCart();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        // Empty placeholder. setValues replaces it with coffee's stored cards.
        cardSubscriptionsList = new ArrayList<CardSubscription>();
    }

    @SuppressWarnings("deprecation")
    private void setRefrences(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.webViewEpay);
        loadingLayout = rootView.findViewById(R.id.loadingLayoutOrder);
        paymentMethodView = rootView.findViewById(R.id.paymentMethodView);
        lnrMethods = (LinearLayout) rootView.findViewById(R.id.lnrMethods);
        textMethodTitle = (TextView) rootView.findViewById(R.id.textMethodTitle);
        lnrHistory = (LinearLayout) rootView.findViewById(R.id.lnrHistory);
        textHistoryTitle = (TextView) rootView.findViewById(R.id.textHistoryTitle);
        textHistoryTitle.setVisibility(View.GONE);
        textMethodTitle.setVisibility(View.GONE);
        // TIme slot view
        timeSlotView = rootView.findViewById(R.id.timeSlotView);
        listViewTimeSlot = (ListView) rootView.findViewById(R.id.listViewTimeSlot);
        rLayoutPickUpTimeFilter = (RelativeLayout) rootView.findViewById(R.id.relFilter2);
        rLayoutPickUpTimeFilter.setVisibility(View.VISIBLE);
        textNodata = (TextView) rootView.findViewById(R.id.txtNoData);
        listView = (ListView) rootView.findViewById(R.id.listView1);
        textTotal = (TextView) rootView.findViewById(R.id.txtTotal);
        btnPickUpTime = (Button) rootView.findViewById(R.id.btnPickUpTime);
        rlSelectMethod = (RelativeLayout) rootView.findViewById(R.id.rlSelectMethod);
        txtSelectMethod = (TextView) rootView.findViewById(R.id.txtSelectMethod);
        txtSelectMethodFee = (TextView) rootView.findViewById(R.id.txtSelectMethodFee);
        btnPay = (Button) rootView.findViewById(R.id.btnPay);
        imgTimeFilter = (ImageView) rootView.findViewById(R.id.imgTimeFilter);
    }

    private void setClickEvents() {
        btnPickUpTime.setOnClickListener(this);
        rlSelectMethod.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        imgTimeFilter.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void setValues() {
        // Starts with no card icon. setFeeForSelectedCard adds a card icon if a stored card is
        // restored below.
        txtSelectMethod.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        refreshTotal();

        // Restores a method by case-insensitive title. If no method matches, the title is still
        // shown but selectedPaymentMethod stays null, so doPayment will ask for a method.
        String selectedPaymentMethodName = sharedPreferences.getString("selectedPaymentMethod", "");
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
        // A stored card is restored only when an id was saved and the list is non-empty. The first
        // card with that id wins, and its fee is fetched at once.
        if (!TextUtils.isEmpty(selectedCardSubscriptionId) && cardSubscriptionsList != null && cardSubscriptionsList.size() > 0) {
            for (CardSubscription card : cardSubscriptionsList) {
                if (card.getId().equalsIgnoreCase(selectedCardSubscriptionId)) {
                    selectedCardSubscription = card;
                    txtSelectMethod.setText(selectedCardSubscription.getName());
                    setFeeForSelectedCard();
                    break;
                }
            }
        }
        Handler mHandler = new Handler();
        // A zero delay posts the work behind the current main-thread message, so list building and
        // server calls start after onCreateView has returned.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    // setUpList must run first, because offlineStockCheck reads the grouped list
                    // it builds. freezeOfflineStocks returns at once and reports back later, so
                    // the adapter is attached before its reply arrives.
                    setUpList();
                    List<Product> offlineStocks = offlineStockCheck(coffee.getCurrentAreaUniqOrderList());
                    if (offlineStocks != null && offlineStocks.size() > 0) {
                        freezeOfflineStocks(offlineStocks, false);
                    }
                    setTheAdapter();
                    // Loads pickup times without opening or refreshing the slot panel.
                    getNewPickTimeData(false, false);
                } catch (Exception e) {
                    e.getMessage();
                    e.printStackTrace();
                }
            }
        }, 00);
    }


    /**
     * The last argument tells the adapter whether the current area has any pickup schedules at
     * all.
     */
    private void setTheAdapter() {
        adapter = new OrderAdapter(OrderFragment.this, orderList, false, coffee, isPickUpTimeSetForArea());
        adapter.setCallBackRowItem(OrderFragment.this);
        listView.setAdapter(adapter);
    }

    /**
     * Fetches the area's pickup schedules on a worker thread. Then, on the main thread, it either
     * hides the pickup button or rebuilds the slots for the coming week. openTimSlotView slides
     * the slot panel in, and isRefreshAdapter only rebinds its adapter without animation.
     */
    private void getNewPickTimeData(final boolean openTimSlotView, final boolean isRefreshAdapter) {
        loadingLayout.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    NIFServer.getPickUpTimes(coffee, getActivity());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The pickup button is hidden when no grouped product needs a
                                // pickup time or the area has no schedules. If the cart is also
                                // empty, the screen is closed.
                                if (!shouldShowPickUpOption() || coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes() == null
                                        || coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes().size() == 0) {
                                    btnPickUpTime.setVisibility(View.GONE);
                                    if (orderList == null || orderList.size() == 0) {

                                        try {
                                            if (getActivity() != null) {
                                                // The pop is posted so that it runs after this
                                                // runnable ends, and it is skipped if the fragment
                                                // is no longer visible by then.
                                                Runnable r = new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        if (getActivity() != null && isVisible()) {
                                                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                                                        }
                                                    }
                                                };
                                                Handler h = new Handler();
                                                h.post(r);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // The order is required: setPickUpTime picks pickUpTime and
                                    // pickUpDate, createDateWiteTimeSlots builds the week's slots
                                    // from them, and setPickUpTimeText then reads those slots.
                                    listViewTimeSlot.setVisibility(View.VISIBLE);
                                    setPickUpTime();
                                    createTimeSlotList();
                                    createDateWiteTimeSlots();
                                    setPickUpTimeText();
                                    if (openTimSlotView || isRefreshAdapter) {
                                        showTimeSlotVIew(isRefreshAdapter);
                                    }
                                }
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * True only when the current area's schedule list is non-null and non-empty.
     */
    private boolean isPickUpTimeSetForArea() {
        if (coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes() == null || coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes().size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when at least one grouped product has no fixed delivery date, meaning null, empty or
     * 00-00-00. An empty or null list gives false. Example: two rows, one with a date and one with
     * an empty date, give true.
     */
    private boolean shouldShowPickUpOption() {
        if (orderList != null && orderList.size() > 0) {
            for (int i = 0; i < orderList.size(); i++) {
                if (orderList.get(i) != null) {
                    if (orderList.get(i).getDeliveryDateString() == null || orderList.get(i).getDeliveryDateString().equalsIgnoreCase("") || orderList.get(i).getDeliveryDateString().equalsIgnoreCase("00-00-00")) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }

    }

    /**
     * Works out the button text, pickUpDate and maxOrder from selectedSlotPosition. The slots of
     * all days are flattened into one list in day order, and headerPositions maps ranges of
     * positions back to a day.
     */
    private void setPickUpTimeText() {

        List<String> tempSlots = new ArrayList<String>();
        List<String> slotsList;
        for (int i = 0; i < newOrderPickUpTimes.size(); i++) {
            tempSlots.addAll(newOrderPickUpTimes.get(i).getSlots());
        }

        // A position left over from a longer slot list falls back to the first slot.
        if (selectedSlotPosition > tempSlots.size() - 1) {
            selectedSlotPosition = 0;
        }

        // Only the first day that has slots goes into the adapter.
        for (int i = 0; i < newOrderPickUpTimes.size(); i++) {
            slotsList = new ArrayList<String>(newOrderPickUpTimes.get(i).getSlots());
            if (slotsList != null && slotsList.size() > 0) {

                List<PickUpTime> pickUpTimeSingleSlot = new ArrayList<PickUpTime>();
                pickUpTimeSingleSlot.add(newOrderPickUpTimes.get(i));
                timeSlotAdapter = new TimeSlotAdapter(OrderFragment.this, coffee, pickUpTimeSingleSlot, selectedSlotPosition);
                break;
            }
        }

        // headerPositions holds the start index of each day's block of slots. The day is the one
        // whose range contains the position, and the last block takes every position beyond its
        // start. Example: with [0, 5, 9], position 6 selects day 1, because 5 <= 6 < 9. While the
        // list is null, pickUpDate and maxOrder keep their earlier values.
        if (headerPositions != null) {
            for (int i = 0; i < headerPositions.size(); i++) {
                if (i == headerPositions.size() - 1) {
                    String dateString = newOrderPickUpTimes.get(i).getPickUpDateString();
                    maxOrder = newOrderPickUpTimes.get(i).getMaxOrder();
                    pickUpDate = getDateFromString(dateString);
                    break;
                } else {
                    if (selectedSlotPosition >= headerPositions.get(i) && selectedSlotPosition < headerPositions.get(i + 1)) {
                        String dateString = newOrderPickUpTimes.get(i).getPickUpDateString();
                        maxOrder = newOrderPickUpTimes.get(i).getMaxOrder();
                        pickUpDate = getDateFromString(dateString);
                        break;
                    }
                }
            }
        }

        // Slot strings look like HH:MM - HH:MM, so the first space-separated token is the start
        // time shown on the button.
        if (tempSlots != null && tempSlots.size() > 0) {
            String s = tempSlots.get(selectedSlotPosition);
            if (!TextUtils.isEmpty(s)) {
                String[] slotArray = s.split(" ");
                btnPickUpTime.setText(getString(R.string.pickup_) + " " + slotArray[0] + " | " + getDateString(pickUpDate));
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgTimeFilter:// Time Filter after pick up time checked
                showWheelDateTimeDialog(0);
                break;
            case R.id.btnPickUpTime:// Open pick up time filter view
                getNewPickTimeData(true, false);
                break;
            case R.id.rlSelectMethod:// Open payment method selection view
                showPaymentMethodView();
                break;
            case R.id.btnPay:// Complete Order
                // The pay button does nothing without a network connection. Units added offline
                // are reserved at the server first, and freezeOfflineStocks calls doPayment itself
                // once every reply passes.
                if (getActivity() != null && CommonUtil.isNetworkConnected(getActivity())) {
                    if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {
                        List<Product> offlineStocks = offlineStockCheck(coffee.getCurrentAreaUniqOrderList());
                        if (offlineStocks != null && offlineStocks.size() > 0) {
                            freezeOfflineStocks(offlineStocks, true);
                        } else {
                            doPayment();
                        }
                    } else {
                        // With an empty cart, the alert's button closes the screen.
                        if (getActivity() != null) {
                            CommonUtil.showAlertDialog("", getString(R.string.please_add_product_to_cart), "OK", getActivity().getResources().getColor(R.color.red_vermilion_light),
                                    "", -1, false, getActivity(), new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (getActivity() != null) {
                                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                                            }

                                        }
                                    });
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in this order. An expired slot reloads the schedule and opens the slot panel. A
     * chosen method or card moves on to the server product check. Otherwise the user is sent to
     * the payment panel.
     */
    private void doPayment() {
        if (isSlotStartTimeBeforeCurrentTime()) {
            CommonUtil.showAlertDialog(getString(R.string.please_note), getString(R.string.your_pickup_time_is_no_longer_available_please_select_a_new_one), "OK",
                    getActivity().getResources().getColor(R.color.red_vermilion_light), "", -1, false, getActivity(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getNewPickTimeData(true, false);
                        }
                    });
        } else if (selectedPaymentMethod != null || selectedCardSubscription != null) {
            checkForProductChanges();
        } else {
            CommonUtil.showAlertDialog(getString(R.string.please_note), getString(R.string.you_must_first_select_payment_method), "OK",
                    getActivity().getResources().getColor(R.color.red_vermilion_light), "", -1, false, getActivity(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showPaymentMethodView();
                        }
                    });
        }
    }

    /**
     * Returns the products whose cart entry is not marked online. For null or empty input the
     * result is an empty list, never null.
     */
    private List<Product> offlineStockCheck(List<Product> products) {
        List<Product> offlineStocks = new ArrayList<Product>();
        if (products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                if (!product.isOnlineCart()) {
                    offlineStocks.add(product);
                }
            }
        }
        return offlineStocks;
    }

    /**
     * Asks the server to reserve stock for units added offline, pricing each row by its offline
     * count. Replies are matched to the grouped rows with equals and checked one by one. Nothing
     * happens without a connection, and with a null or empty reply only the loading layer is
     * hidden.
     */
    private void freezeOfflineStocks(final List<Product> offlineStocks, final boolean makePayment) {
        if (getActivity() != null && CommonUtil.isNetworkConnected(getActivity())) {
            // runOnUiThread runs the block at once when already on the main thread, which is where
            // both callers run.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            });
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The amount sent is price plus option prices, times offlineCartCount, without
                    // VAT.
                    final List<Product> responseProducts = NIFServer.freezeOfflineStock(coffee, offlineStocks, getTotalForOfflineUniqProductsWithoutVat(offlineStocks));
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                validatedProducts = true;
                                if (responseProducts != null && responseProducts.size() > 0) {
                                    for (int i = 0; i < responseProducts.size(); i++) {
                                        Product responseProduct = responseProducts.get(i);
                                        List<Product> uniqOrderList = coffee.getCurrentAreaUniqOrderList();
                                        if (uniqOrderList != null && uniqOrderList.size() > 0) {
                                            for (int j = 0; j < uniqOrderList.size(); j++) {
                                                Product storedProduct = uniqOrderList.get(j);
                                                if (responseProduct.equals(storedProduct)) {
                                                    validateProductsBeforePayment(responseProduct, storedProduct);
                                                }
                                            }
                                        }
                                    }
                                    // Only when every reply passed are all cart units marked
                                    // online, regrouped and, if asked, paid. Otherwise the rows
                                    // are regrouped and the total redrawn so the changed values
                                    // show.
                                    if (validatedProducts) {
                                        createOnlineCarts(coffee.getCurrentAreaOrderList());
                                        setUpList();
                                        if (makePayment) {
                                            doPayment();
                                        }
                                    } else {
                                        setUpList();
                                        refreshTotal();
                                    }

                                    if (adapter == null) {
                                        setTheAdapter();
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Marks every unit online with an offline count of 0. offlineStockCheck then finds nothing,
     * and setUpList counts no offline units.
     */
    private void createOnlineCarts(List<Product> carts) {
        if (carts != null && carts.size() > 0) {
            for (int i = 0; i < carts.size(); i++) {
                carts.get(i).setOnlineCart(true);
                carts.get(i).setOfflineCartCount(0);
            }
        }
    }

    /**
     * Sends the grouped rows and the total without VAT to the server, then checks each reply. If
     * all pass, delivery dates are stamped and payment starts. Otherwise the cart views are
     * refreshed, or, when the cart is empty, the session is cleared and the screen closed.
     */
    private void checkForProductChanges() {
        validatedProducts = true;
        toBeDeleted = new HashSet<Product>();
        updated = new HashSet<Product>();
        loadingLayout.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<Product> responseProducts = NIFServer.checkForChangesInOrderedProducts(coffee, orderList, getTotalWithoutVat(coffee));
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            validatedProducts = true;
                            // Replies are paired with orderList by index, so the server must
                            // answer in the same order and with no more entries than rows sent.
                            for (int i = 0; i < responseProducts.size(); i++) {
                                Product responseProduct = responseProducts.get(i);
                                Product storedProduct = orderList.get(i);
                                validateProductsBeforePayment(responseProduct, storedProduct);
                            }

                            if (validatedProducts) {
                                // A payment method is used before a stored card.
                                if (selectedPaymentMethod != null) {
                                    setDeliveryDates();
                                    payWithPaymentMethod(selectedPaymentMethod);
                                } else if (selectedCardSubscription != null) {
                                    setDeliveryDates();
                                    payWithCard(selectedCardSubscription);
                                }
                            } else {
                                // The activity's menu count and cart total are given the number of
                                // cart units, not the number of grouped rows.
                                if (coffee.getCurrentAreaOrderList().size() > 0) {
                                    ((HomeActivity) getActivity()).setMenuCount(coffee.getCurrentAreaOrderList().size(), coffee.getCurrentAreaNumber());
                                    ((HomeActivity) getActivity()).setCartTotal("" + coffee.getCurrentAreaOrderList().size());
                                    ((HomeActivity) getActivity()).startTheSession();
                                    setUpList();
                                    refreshTotal();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    if (getActivity() != null) {
                                        ((HomeActivity) getActivity()).clearTheSession();
                                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                                    }
                                }
                            }
                        }

                    });
                }
            }
        }).start();
    }

    /**
     * Compares one server reply with the stored product and updates the stored copy. The branches
     * are tried in order and only the first match applies, so an expired product that also changed
     * price is only removed. Each branch sets validatedProducts to false, and only the first
     * failing product of a pass shows a dialog. getIssue must not return null for a product that
     * is not expired.
     */
    private void validateProductsBeforePayment(Product responseProduct, Product storedProduct) {
        final String maxProductsPerDay = responseProduct.getMaxProductsPerDay();
        final String freezedProductsPerDay = responseProduct.getFreezedProductsPerDay();
        int iMaxProductsPerDay = 0, iFreezedProductsPerDay = 0;

        if (!TextUtils.isEmpty(maxProductsPerDay)) {
            iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
        }

        if (!TextUtils.isEmpty(freezedProductsPerDay)) {
            iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);
        }

        // A negative reserved count is treated as zero.
        if (iFreezedProductsPerDay < 0) {
            iFreezedProductsPerDay = 0;
        }

        // Example: a max of 10 and a reserved count of 12 give -2, which takes the limit branch
        // when no issue code matched. A max of 0 or an empty max skips the limit check.
        int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;

        // The local database copy is updated before any branch, whatever the outcome.
        coffee.getMySQLiteHelper(getActivity()).updateProduct(responseProduct);

        if (responseProduct.isExpired() || responseProduct.getIssue().equalsIgnoreCase("expiry_date")) {

            // Removal runs on a worker thread, so the product may still be in the lists when this
            // method returns.
            clearCartWithReleaseStock(storedProduct);
            if (validatedProducts) {
                CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null,
                        getActivity());
            }
            validatedProducts = false;

        } else if (!responseProduct.isDeliverable() || responseProduct.getIssue().equalsIgnoreCase("delivery_time")) {

            // Only fields the server sent are copied. Fields that come back null keep their stored
            // value.
            if (responseProduct.getDeliveryDateString() != null) {
                storedProduct.setDeliveryDateString(responseProduct.getDeliveryDateString());
            }

            if (responseProduct.getDeliveryDate() != null) {
                storedProduct.setDeliveryDate(responseProduct.getDeliveryDate());
            }

            if (responseProduct.getDeliveryTime() != null) {
                storedProduct.setDeliveryTime(responseProduct.getDeliveryTime());
            }

            if (validatedProducts) {
                CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null,
                        getActivity());
            }
            validatedProducts = false;

        } else if (responseProduct.getIssue().equalsIgnoreCase("stock")) {
            storedProduct.setStock(responseProduct.getStock());
            if (validatedProducts) {
                CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null,
                        getActivity());
            }
            validatedProducts = false;

        } else if (responseProduct.getIssue().equalsIgnoreCase("price")) {
            storedProduct.setPrice(responseProduct.getPrice());
            // The stored total is recalculated from the reply, which already carries the new
            // price, with its options and VAT.
            storedProduct.setTotalPrice("" + getTotalPrice(responseProduct));

            if (validatedProducts) {
                CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null,
                        getActivity());
            }
            validatedProducts = false;

        } else if (responseProduct.getIssue().equalsIgnoreCase("product_name")) {
            storedProduct.setName(responseProduct.getName());

            if (validatedProducts) {
                CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null,
                        getActivity());
            }
            validatedProducts = false;

        } else if (responseProduct.getIssue().equalsIgnoreCase("product_option_values")) {
            doProductOptionValuesIssues(responseProduct);

            if (validatedProducts) {
                CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null,
                        getActivity());
            }
            validatedProducts = false;

        } else if (responseProduct.getIssue().equalsIgnoreCase("option_not_available")) {
            doOptionNotAvailableIssue(responseProduct);

            if (validatedProducts) {
                CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null,
                        getActivity());
            }
            validatedProducts = false;

        } else if (responseProduct.getIssue().equalsIgnoreCase("vat_changed")) {
            storedProduct.setVatPercentage(responseProduct.getVatPercentage());
            storedProduct.setTotalPrice("" + getTotalPrice(responseProduct));

            if (validatedProducts) {
                CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null,
                        getActivity());
            }
            validatedProducts = false;

        } else if (iMaxProductsPerDay > 0 && iRemainingProductsPerDay < 0) {
            doMaxPurchaseReachedIssue(responseProduct, storedProduct);

            if (validatedProducts) {
                CommonUtil.showDialog(getString(R.string.sorry), getString(R.string.ordering_limit_for_this_product_has_Excedded), "OK", null, getActivity());
            }
            validatedProducts = false;
        }

    }

    /**
     * For an online unit, the reserved stock is released first, and nothing is removed if that
     * release fails. Offline units skip the server. The lists are changed on the main thread: the
     * grouped row is dropped only for online units, and every equal unit leaves the area cart.
     */
    private void clearCartWithReleaseStock(final Product storedProduct) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                final boolean online = storedProduct.isOnlineCart();
                if (online && !NIFServer.releaseStock(coffee, storedProduct, storedProduct.getOrderCount()))
                    return;
                // The lists are read on the UI thread, so they are changed there too.
                mhHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (online)
                            orderList.remove(storedProduct);
                        if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {
                            for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                                if (coffee.getCurrentAreaOrderList().get(i).equals(storedProduct)) {
                                    // Decrementing i checks again the element that slid into this
                                    // index. Example: [A, A, B] loses both A entries and keeps B.
                                    coffee.getCurrentAreaOrderList().remove(i--);
                                }
                            }
                        }
                    }
                });

            }
        }).start();

    }

    /**
     * Applies new option prices and names for one product to the database and to every cart unit
     * that uses those option ids. The reply carries parallel comma lists of ids, prices and names.
     */
    private void doProductOptionValuesIssues(Product responseProduct) {
        final String optionIDs = responseProduct.getSelectedOptions();
        final String optionPrices = responseProduct.getSelectedOptionsPrices();
        final String optionNames = responseProduct.getSelectedOptionNames();

        if (!TextUtils.isEmpty(optionIDs)) {
            String[] optionIDsArray = optionIDs.split(",");
            String[] optionPricesArray = null;
            if (!TextUtils.isEmpty(optionPrices)) {
                optionPricesArray = optionPrices.split(",");
            }

            String[] optionNamesArray = null;
            if (!TextUtils.isEmpty(optionNames)) {
                optionNamesArray = optionNames.split(",");
            }
            if (optionIDsArray != null && optionIDsArray.length > 0) {
                for (int k = 0; k < optionIDsArray.length; k++) {
                    String price = null, name = null;
                    String id = optionIDsArray[k];
                    if (optionPricesArray != null && k < optionPricesArray.length) {
                        price = optionPricesArray[k];
                    }

                    if (optionNamesArray != null && k < optionNamesArray.length) {
                        name = optionNamesArray[k];
                    }

                    // An id is applied only when a price and a name exist at the same index;
                    // otherwise it is skipped.
                    if (id != null && price != null && name != null) {

                        coffee.getMySQLiteHelper(getActivity()).updateOptionData(id, price, name, "Active");

                        // Every unit in the cart is scanned, not only the one whose reply arrived,
                        // because any of them can carry this option.
                        if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {

                            for (int j = 0; j < coffee.getCurrentAreaOrderList().size(); j++) {
                                Product storedProduct = coffee.getCurrentAreaOrderList().get(j);
                                // update selected options
                                HashSet<String> optionIdsSet = (HashSet<String>) storedProduct.getSelectedOptionsSet();
                                List<ProductOption> productOptionList = storedProduct.getProductOptions();
                                String storedProductOptionIDs = storedProduct.getSelectedOptions();
                                String storedProductOptionPrices = storedProduct.getSelectedOptionsPrices();
                                String storedProductOptionNames = storedProduct.getSelectedOptionNames();

                                if (!TextUtils.isEmpty(storedProductOptionIDs)) {
                                    String[] storedProductOptionIDsArray = storedProductOptionIDs.split(",");
                                    String[] storedProductOptionPricesArray = null;
                                    if (optionPrices != null) {
                                        storedProductOptionPricesArray = storedProductOptionPrices.split(",");
                                    }

                                    String[] storedProductOptionNamesArray = null;
                                    if (optionNames != null) {
                                        storedProductOptionNamesArray = storedProductOptionNames.split(",");
                                    }
                                    if (storedProductOptionIDsArray != null && storedProductOptionIDsArray.length > 0) {
                                        Double storedSelectedProductOptionPrices = 0.0;
                                        String selectedNewOptionIds = "";
                                        String selectedNewOptionPrice = "";
                                        String selectedNewOptionName = "";
                                        // Walks the stored parallel lists, puts in the new price
                                        // and name where the id matches, and sums the option
                                        // prices for the new total.
                                        for (int m = 0; m < storedProductOptionIDsArray.length; m++) {

                                            selectedNewOptionIds += storedProductOptionIDsArray[m] + ",";

                                            if (storedProductOptionIDsArray[m].equalsIgnoreCase(id)) {
                                                if (storedProductOptionPricesArray != null && storedProductOptionPricesArray.length > m) {
                                                    storedProductOptionPricesArray[m] = price;
                                                }

                                                if (storedProductOptionNamesArray != null && storedProductOptionNamesArray.length > m) {
                                                    storedProductOptionNamesArray[m] = name;
                                                }
                                            }

                                            if (storedProductOptionPricesArray != null && m < storedProductOptionPricesArray.length && !TextUtils.isEmpty(storedProductOptionPricesArray[m])) {
                                                storedSelectedProductOptionPrices += Double.parseDouble(storedProductOptionPricesArray[m]);
                                            }

                                            if (storedProductOptionPricesArray != null && m < storedProductOptionPricesArray.length) {
                                                selectedNewOptionPrice += storedProductOptionPricesArray[m] + ",";
                                            }

                                            if (storedProductOptionNamesArray != null && m < storedProductOptionNamesArray.length) {
                                                selectedNewOptionName += storedProductOptionNamesArray[m] + ",";
                                            }
                                        }
                                        // Strips the trailing comma. An empty list stays empty,
                                        // because it has no trailing comma.
                                        if (selectedNewOptionIds != null && selectedNewOptionIds.trim().endsWith(",")) {
                                            selectedNewOptionIds = selectedNewOptionIds.substring(0, selectedNewOptionIds.length() - 1);
                                        }

                                        if (selectedNewOptionPrice != null && selectedNewOptionPrice.trim().endsWith(",")) {
                                            selectedNewOptionPrice = selectedNewOptionPrice.substring(0, selectedNewOptionPrice.length() - 1);
                                        }

                                        if (selectedNewOptionName != null && selectedNewOptionName.trim().endsWith(",")) {
                                            selectedNewOptionName = selectedNewOptionName.substring(0, selectedNewOptionName.length() - 1);
                                        }

                                        storedProduct.setSelectedOptions(selectedNewOptionIds);
                                        storedProduct.setSelectedOptionsPrices(selectedNewOptionPrice);
                                        storedProduct.setSelectedOptionNames(selectedNewOptionName);
                                        // Example: a base price of 40 with stored options 5 and
                                        // 10, where the second changes to 12, gives 57. With 25
                                        // percent VAT, the total is 57 + 14.25 = 71.25.
                                        Double dTotalPrice = storedSelectedProductOptionPrices + Double.parseDouble(storedProduct.getPrice());
                                        String vatPercent = storedProduct.getVatPercentage();
                                        if (!TextUtils.isEmpty(vatPercent)) {
                                            double dVatPercent = Double.parseDouble(storedProduct.getVatPercentage());
                                            dTotalPrice = dTotalPrice + (dTotalPrice * dVatPercent / 100);
                                        }

                                        // Locale.US keeps a dot as the decimal mark, which the
                                        // Float.parseFloat and Double.parseDouble calls on these
                                        // strings need.
                                        String newTotalPrice = String.format(Locale.US, "%.2f", dTotalPrice);
                                        storedProduct.setTotalPrice(newTotalPrice);

                                        if (storedProduct.getId().toString().equalsIgnoreCase(storedProduct.getId().toString())) {
                                            storedProduct.setTotalPrice(newTotalPrice);
                                            storedProduct.setSelectedOptions(selectedNewOptionIds);
                                            storedProduct.setSelectedOptionsPrices(selectedNewOptionPrice);
                                            storedProduct.setSelectedOptionNames(selectedNewOptionName);
                                        }
                                    }
                                }

                                // The unit's ProductOption objects are updated in place with the
                                // new name and price.
                                if (productOptionList != null && productOptionList.size() > 0) {
                                    for (int m = 0; m < productOptionList.size(); m++) {
                                        ProductOption option = productOptionList.get(m);
                                        if (option != null && option.getId() != null && option.getId().equalsIgnoreCase(id)) {
                                            option.setName(name);
                                            option.setPrice(price);
                                        }
                                    }

                                    storedProduct.setProductOptions(productOptionList);
                                    if (storedProduct.getId().toString().equalsIgnoreCase(storedProduct.getId().toString())) {
                                        storedProduct.setProductOptions(productOptionList);
                                    }
                                }

                                if (optionIdsSet != null) {
                                    if (!optionIdsSet.contains(id)) {
                                        optionIdsSet.remove(id);
                                        storedProduct.setSelectedOptionsSet(optionIdsSet);

                                        if (storedProduct.getId().toString().equalsIgnoreCase(storedProduct.getId().toString())) {
                                            storedProduct.setSelectedOptionsSet(optionIdsSet);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Drops each option id the server reports as unavailable. The option is disabled in the
     * database for the replying product, removed from every cart unit's parallel id, price and
     * name lists, its selected-id set and its option list, and each unit's total is recalculated.
     */
    private void doOptionNotAvailableIssue(Product responseProduct) {
        final String removeOptiondIds = responseProduct.getOptionNotAvailableIds();
        String[] removeOptionIdsArray;
        if (!TextUtils.isEmpty(removeOptiondIds)) {
            removeOptionIdsArray = removeOptiondIds.split(",");
            if (removeOptionIdsArray != null && removeOptionIdsArray.length > 0) {
                // update database
                for (int i = 0; i < removeOptionIdsArray.length; i++) {
                    String removeOptionId = removeOptionIdsArray[i];
                    coffee.getMySQLiteHelper(getActivity()).updateProductOptionStatus(responseProduct.getId(), removeOptionId, "Disable");

                    if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {
                        for (int j = 0; j < coffee.getCurrentAreaOrderList().size(); j++) {
                            Product storedProduct = coffee.getCurrentAreaOrderList().get(j);
                            String storedOptionIDs = storedProduct.getSelectedOptions();
                            String storedOptionPrices = storedProduct.getSelectedOptionsPrices();
                            String storedOptionNames = storedProduct.getSelectedOptionNames();
                            String[] storedOptionIDsArray;
                            String[] storedOptionPricesArray = null;
                            String[] storedOptionNamesArray = null;
                            if (!TextUtils.isEmpty(storedOptionIDs)) {
                                storedOptionIDsArray = storedOptionIDs.split(",");

                                if (storedOptionPrices != null) {
                                    storedOptionPricesArray = storedOptionPrices.split(",");
                                }

                                if (storedOptionNames != null) {
                                    storedOptionNamesArray = storedOptionNames.split(",");
                                }
                                HashSet<String> optionIdsSet = (HashSet<String>) storedProduct.getSelectedOptionsSet();

                                if (storedOptionIDsArray != null && storedOptionIDsArray.length > 0) {
                                    Double dSelectedOptionsPrice = 0.0;
                                    String selectedNewOptionIds = "";
                                    String selectedNewOptionPrice = "";
                                    String selectedNewOptionName = "";
                                    for (int k = 0; k < storedOptionIDsArray.length; k++) {
                                        // Kept entries are copied with the price and name at the
                                        // same index; the removed id only leaves the selected set.
                                        // Example: ids 3,7,9 with prices 5,10,0, minus id 7, give
                                        // ids 3,9, prices 5,0 and an option sum of 5.
                                        if (!storedOptionIDsArray[k].equalsIgnoreCase(removeOptionId)) {
                                            String s = storedOptionIDsArray[k];
                                            selectedNewOptionIds += storedOptionIDsArray[k] + ",";

                                            if (storedOptionPricesArray != null && k < storedOptionPricesArray.length) {
                                                String price = storedOptionPricesArray[k];
                                                if (!TextUtils.isEmpty(price)) {
                                                    dSelectedOptionsPrice += Double.parseDouble(price);
                                                }

                                                selectedNewOptionPrice += storedOptionPricesArray[k] + ",";
                                            }

                                            if (storedOptionNamesArray != null && k < storedOptionNamesArray.length) {
                                                String s1 = storedOptionNamesArray[k];
                                                selectedNewOptionName += storedOptionNamesArray[k] + ",";
                                            }
                                        } else if (optionIdsSet != null) {
                                            if (optionIdsSet.contains(removeOptionId)) {
                                                optionIdsSet.remove(removeOptionId);
                                            }
                                        }
                                    }

                                    // The total is rebuilt even when the unit never had the
                                    // removed option, which gives the same figure as before.
                                    Double dTotalPrice = dSelectedOptionsPrice + Double.parseDouble(storedProduct.getPrice());
                                    String vatPercent = storedProduct.getVatPercentage();
                                    if (!TextUtils.isEmpty(vatPercent)) {
                                        double dVatPercent = Double.parseDouble(storedProduct.getVatPercentage());
                                        dTotalPrice = dTotalPrice + (dTotalPrice * dVatPercent / 100);
                                    }
                                    String newTotalPrice = String.format(Locale.US, "%.2f", dTotalPrice);

                                    storedProduct.setTotalPrice(newTotalPrice);

                                    if (selectedNewOptionIds != null && selectedNewOptionIds.trim().endsWith(",")) {
                                        selectedNewOptionIds = selectedNewOptionIds.substring(0, selectedNewOptionIds.length() - 1);
                                    }

                                    if (selectedNewOptionPrice != null && selectedNewOptionPrice.trim().endsWith(",")) {
                                        selectedNewOptionPrice = selectedNewOptionPrice.substring(0, selectedNewOptionPrice.length() - 1);
                                    }

                                    if (selectedNewOptionName != null && selectedNewOptionName.trim().endsWith(",")) {
                                        selectedNewOptionName = selectedNewOptionName.substring(0, selectedNewOptionName.length() - 1);
                                    }

                                    storedProduct.setSelectedOptions(selectedNewOptionIds);
                                    storedProduct.setSelectedOptionsPrices(selectedNewOptionPrice);
                                    storedProduct.setSelectedOptionNames(selectedNewOptionName);
                                    if (optionIdsSet != null) {
                                        storedProduct.setSelectedOptionsSet(optionIdsSet);
                                    }
                                }
                            }
                            // update product options list
                            List<ProductOption> productOptionList = storedProduct.getProductOptions();
                            if (productOptionList != null && productOptionList.size() > 0) {
                                for (int m = 0; m < productOptionList.size(); m++) {
                                    ProductOption option = productOptionList.get(m);
                                    if (option != null && option.getId() != null && option.getId().equalsIgnoreCase(removeOptionId)) {
                                        productOptionList.remove(option);
                                    }
                                }

                                storedProduct.setProductOptions(productOptionList);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Caps the stored product at its daily maximum. Both the reserved count and the maximum are
     * set to the max, so a later remaining count works out to zero. Cart units with the same id
     * get the same values, and the unit's ordered count is released at the server when the limit
     * was exceeded.
     */
    private void doMaxPurchaseReachedIssue(Product responseProduct, Product storedProduct) {
        String maxProductsPerDay = responseProduct.getMaxProductsPerDay();
        String freezedProductsPerDay = responseProduct.getFreezedProductsPerDay();
        int iMaxProductsPerDay = 0, iFreezedProductsPerDay = 0;

        if (!TextUtils.isEmpty(maxProductsPerDay)) {
            iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
        }

        if (!TextUtils.isEmpty(freezedProductsPerDay)) {
            iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);
        }

        if (iFreezedProductsPerDay < 0) {
            iFreezedProductsPerDay = 0;
        }

        int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;

        storedProduct.setFreezedProductsPerDay("" + iMaxProductsPerDay);
        storedProduct.setMaxProductsPerDay("" + iMaxProductsPerDay);

        // The copy loop runs only if the stored product itself is in the cart, and matches the
        // other units by id string.
        if (coffee.getCurrentAreaOrderList() != null) {
            if (coffee.getCurrentAreaOrderList().contains(storedProduct)) {
                for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                    if (coffee.getCurrentAreaOrderList().get(i).getId().toString().equalsIgnoreCase(storedProduct.getId().toString())) {
                        coffee.getCurrentAreaOrderList().get(i).setFreezedProductsPerDay("" + iMaxProductsPerDay);
                        coffee.getCurrentAreaOrderList().get(i).setMaxProductsPerDay("" + iMaxProductsPerDay);
                    }
                }
            }
        }

        if (iRemainingProductsPerDay < 0) {
            releaseStock(storedProduct, storedProduct.getOrderCount());
        }
    }

    /**
     * Releases count units of the product at the server on a worker thread. The result is not
     * acted on.
     */
    private void releaseStock(final Product product, final int count) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final boolean success = NIFServer.releaseStock(coffee, product, count);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (success) {
                            }

                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Sums every cart unit, not grouped rows, as price plus option prices plus VAT. Example: a
     * price of 40, options 5,10 and 25 percent VAT give 55 * 1.25 = 68.75. Each unit needs a
     * numeric price and a non-null option price string, which is empty when no options were
     * chosen.
     */
    private float getTotal() {
        float total = 0.0f;
        if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {
            for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                Product product = coffee.getCurrentAreaOrderList().get(i);
                float productTotal = Float.parseFloat(product.getPrice());
                Log.e("getTotal", "productTotal " + productTotal);
                if (!product.getSelectedOptionsPrices().equalsIgnoreCase("")) {

                    String[] priceArray = product.getSelectedOptionsPrices().split(",");
                    Log.e("getTotalForEPay", "priceArray " + ((priceArray != null) ? priceArray.toString() : ""));
                    for (int j = 0; j < priceArray.length; j++) {
                        float price = Float.parseFloat(priceArray[j]);
                        productTotal = productTotal + price;
                    }

                }

                String vatPercent = product.getVatPercentage();
                if (!TextUtils.isEmpty(vatPercent)) {
                    Log.e("getTotal", "vatPercent " + vatPercent);
                    float fVatPercent = Float.parseFloat(product.getVatPercentage());
                    productTotal = productTotal + (productTotal * fVatPercent / 100);
                }
                total = total + productTotal;
                Log.e("getTotal", "total " + total);
            }
        }

        Log.e("getTotal", "final total " + total);
        return total;
    }

    /**
     * Same walk as getTotal, but keeps only the VAT part; a unit without a VAT percentage adds 0.
     * With the getTotal example this gives 13.75.
     */
    private float getTotalVATPrice() {
        float total = 0.0f;
        if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {
            for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                Product product = coffee.getCurrentAreaOrderList().get(i);
                float productTotal = Float.parseFloat(product.getPrice());
                Log.e("getTotalVATPrice", "productTotal " + productTotal);
                if (!product.getSelectedOptionsPrices().equalsIgnoreCase("")) {

                    String[] priceArray = product.getSelectedOptionsPrices().split(",");
                    Log.e("getTotalVATPrice", "priceArray " + ((priceArray != null) ? priceArray.toString() : ""));
                    for (int j = 0; j < priceArray.length; j++) {
                        float price = Float.parseFloat(priceArray[j]);
                        productTotal = productTotal + price;
                    }

                }

                String vatPercent = product.getVatPercentage();
                if (!TextUtils.isEmpty(vatPercent)) {
                    Log.e("getTotalVATPrice", "vatPercent " + vatPercent);
                    float fVatPercent = Float.parseFloat(product.getVatPercentage());
                    productTotal = (productTotal * fVatPercent / 100);
                } else {
                    productTotal = 0.0f;
                }
                total = total + productTotal;
                Log.e("getTotalVATPrice", "total " + total);
            }
        }

        Log.e("getTotalVATPrice", "final total " + total);
        return total;
    }

    /**
     * Total for one unit of a product, with options and VAT. Returns 0 when the price is empty. It
     * is used to refresh the stored total after a price or VAT change.
     */
    private float getTotalPrice(Product product) {
        float total = 0.0f;
        if (!TextUtils.isEmpty(product.getPrice())) {

            float productTotal = Float.parseFloat(product.getPrice());
            Log.e("getTotalPrice", "productTotal " + productTotal);
            if (!TextUtils.isEmpty(product.getSelectedOptionsPrices())) {

                String[] priceArray = product.getSelectedOptionsPrices().split(",");
                Log.e("getTotalPrice", "priceArray " + ((priceArray != null) ? priceArray.toString() : ""));
                for (int j = 0; j < priceArray.length; j++) {
                    float price = Float.parseFloat(priceArray[j]);
                    productTotal = productTotal + price;
                }

            }

            String vatPercent = product.getVatPercentage();
            if (!TextUtils.isEmpty(vatPercent)) {
                Log.e("getTotalPrice", "vatPercent " + vatPercent);
                float fVatPercent = Float.parseFloat(product.getVatPercentage());
                productTotal = productTotal + (productTotal * fVatPercent / 100);
            }
            total = productTotal;
            Log.e("getTotalPrice", "total " + total);
        }

        return total;
    }

    /**
     * Same sum as getTotal, formatted with two decimals and then stripped of the dot, which gives
     * the amount in minor units sent to ePay. Example: 68.75 becomes 6875, and 120 becomes 12000.
     */
    private String getTotalForEPay() {
        float total = 0.0f;
        if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {
            for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                Product product = coffee.getCurrentAreaOrderList().get(i);
                float productTotal = Float.parseFloat(product.getPrice());
                Log.e("getTotalForEPay", "productTotal " + productTotal);
                if (!product.getSelectedOptionsPrices().equalsIgnoreCase("")) {

                    String[] priceArray = product.getSelectedOptionsPrices().split(",");
                    Log.e("getTotalForEPay", "priceArray " + ((priceArray != null) ? priceArray.toString() : ""));
                    for (int j = 0; j < priceArray.length; j++) {
                        float price = Float.parseFloat(priceArray[j]);
                        productTotal = productTotal + price;
                    }

                }

                String vatPercent = product.getVatPercentage();
                if (!TextUtils.isEmpty(vatPercent)) {
                    Log.e("getTotalForEPay", "vatPercent " + vatPercent);
                    float fVatPercent = Float.parseFloat(product.getVatPercentage());
                    productTotal = productTotal + (productTotal * fVatPercent / 100);
                }
                total = total + productTotal;
                Log.e("getTotalForEPay", "total " + total);
            }
        }

        String sTotal = String.format(Locale.US, "%.02f", total);
        Log.e("getTotalForEPay", "sTotal " + sTotal);
        return sTotal.replace(".", "");
    }


    /**
     * Shows the total with two decimals and drops .00, so 120.00 reads as 120 while 68.75 stays as
     * it is. The card fee is fetched again, because it depends on the amount.
     */
    public void refreshTotal() {
        textTotal.setText((String.format(Locale.US, "%.02f", getTotal()) + " " + getResources().getString(R.string.currency_symbol)).replace(".00", ""));
        setFeeForSelectedCard();
    }

    /**
     * Acts only for a stored card with a card number. The icon depends on whether the card name
     * contains Master. The fee lookup is a network call, so it runs on a worker thread, stores
     * ePayFee in minor units and shows the converted value.
     */
    private void setFeeForSelectedCard() {
        if (selectedCardSubscription != null && !TextUtils.isEmpty(selectedCardSubscription.getCardNo())) {
            if (selectedCardSubscription.getName().contains("Master")) {
                txtSelectMethod.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_master, 0, 0, 0);
            } else {
                txtSelectMethod.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_visa, 0, 0, 0);
            }
            txtSelectMethodFee.setText("");
            txtSelectMethodFee.setVisibility(View.VISIBLE);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    ePayFee = getFeeForCard();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                String btnPaymentMethod = "(" + getString(R.string.card_fee) + " " + convertEpayAmountToLocal(ePayFee) + " " + getResources().getString(R.string.currency_symbol)
                                        + ")";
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
     * Rebuilds the grouped rows from the area cart. Each unit's order count is first reset to 1;
     * then every unit equal to an earlier one is folded into that first unit, whose order count
     * rises by one each time. Offline units also raise the first unit's offline count and mark it
     * offline. Example: [A online with offline count 0, A offline, B online] gives row A with
     * count 2 and offline count 1, and row B with count 1. With an empty cart, the unique list is
     * emptied but orderList keeps its old value.
     */
    public void setUpList() {
        coffee.setCurrentAreaUniqOrderList(new ArrayList<Product>());

        if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {
            Log.e("Original Size", "" + coffee.getCurrentAreaOrderList().size());
            for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                coffee.getCurrentAreaOrderList().get(i).setOrderCount(1);
            }
            orderList = new ArrayList<Product>();

            for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
                Product product = coffee.getCurrentAreaOrderList().get(i);
                product.setOpened(false);

                if (orderList.contains(product)) {
                    int index = orderList.indexOf(product);
                    if (!product.isOnlineCart()) {
                        int offlineCount = orderList.get(index).getOfflineCartCount();

                        // A negative leftover count is reset to 0 before one is added.
                        if (offlineCount < 0) {
                            offlineCount = 0;
                            orderList.get(index).setOfflineCartCount(offlineCount);
                        }
                        orderList.get(index).setOfflineCartCount(orderList.get(index).getOfflineCartCount() + 1);
                        orderList.get(index).setOnlineCart(false);
                    }
                    orderList.get(index).setOrderCount(orderList.get(index).getOrderCount() + 1);
                } else {
                    if (!product.isOnlineCart()) {
                        product.setOfflineCartCount(1);
                    }
                    orderList.add(product);
                }
            }
            coffee.setCurrentAreaUniqOrderList(orderList);
        }
    }

    /**
     * Chooses the schedule with getPickUpTime, which also sets waitingInDays, then sets the button
     * text and pickUpDate. Within opening hours the pickup is now plus the delay; otherwise it is
     * the opening time on the schedule's day. Example: at 10:50 with a 15 minute delay, the
     * minutes become 65, shown as 11:05.
     */
    private void setPickUpTime() {
        this.pickUpTime = getPickUpTime();
        if (calcyTime == null) {
            calcyTime = Calendar.getInstance();
        }
        Date date = calcyTime.getTime();
        int hour = calcyTime.get(Calendar.HOUR_OF_DAY);
        int minutes = calcyTime.get(Calendar.MINUTE);

        int calendarDate = calcyTime.get(Calendar.DAY_OF_MONTH);
        // calcyTime is shifted forward and back so that only the copied open and close dates move
        // to the schedule's day. getTime returns a new Date on each call.
        calcyTime.add(Calendar.DAY_OF_MONTH, waitingInDays);
        Date dateOpen = calcyTime.getTime();
        Date dateClose = calcyTime.getTime();
        calcyTime.add(Calendar.DAY_OF_MONTH, -waitingInDays);
        String[] openTimeArray = pickUpTime.getOpeningTime().split(":");
        dateOpen.setHours(Integer.parseInt(openTimeArray[0]));
        dateOpen.setMinutes(Integer.parseInt(openTimeArray[1]));
        dateOpen.setSeconds(Integer.parseInt(openTimeArray[2]));

        String[] closeTimeArray = pickUpTime.getCloseTime().split(":");
        dateClose.setHours(Integer.parseInt(closeTimeArray[0]));
        dateClose.setMinutes(Integer.parseInt(closeTimeArray[1]));
        dateClose.setSeconds(Integer.parseInt(closeTimeArray[2]));
        if (date.after(dateOpen) && date.before(dateClose)) {
            int newMinutes = minutes + Integer.parseInt(pickUpTime.getDelay());
            btnPickUpTime.setText(getString(R.string.pickup_) + " " + String.format(Locale.US, "%02d", hour + newMinutes / 60) + ":" + String.format(Locale.US, "%02d", newMinutes % 60) + " | " + getDateString(date));
            pickUpDate = date;
        } else if (date.before(dateOpen)) {
            btnPickUpTime.setText(getString(R.string.pickup_) + " " + openTimeArray[0] + ":" + openTimeArray[1] + " | " + getDateString(dateOpen));

            pickUpDate = dateOpen;
        } else if (date.after(dateClose)) {
            btnPickUpTime.setText(getString(R.string.pickup_) + " " + openTimeArray[0] + ":" + openTimeArray[1] + " | " + getDateString(dateOpen));
            pickUpDate = dateOpen;
        }
        maxOrder = pickUpTime.getMaxOrder();
        Log.e("Day", pickUpTime.getDays());
    }

    /**
     * dd-MM-yyyy is the date format used on the button and in the schedules' pickup date strings.
     */
    private String getDateString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        return format.format(date);
    }

    /**
     * A string that does not parse gives the current date and time instead.
     */
    private Date getDateFromString(String dateString) {
        Date date = new Date();
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Finds the first day, starting with calcyTime's weekday and looking at most seven days ahead,
     * whose schedule is open and can still be reached; waitingInDays ends as that day's offset.
     * Calendar numbers Sunday as 1 through Saturday as 7, while the area list runs from Monday at
     * 0 to Sunday at 6, hence the mapping. The area needs at least seven schedules. If no day
     * qualifies, the last schedule checked is returned.
     */
    private PickUpTime getPickUpTime() {
        if (calcyTime == null) {
            calcyTime = Calendar.getInstance();
        }
        int dayOfWeek = calcyTime.get(Calendar.DAY_OF_WEEK);
        dayOfWeek = dayOfWeek - 1;
        PickUpTime time = null;

        for (int i = 0; i < 7; i++) {
            dayOfWeek++;
            waitingInDays = i;
            if (dayOfWeek > 7)
                dayOfWeek = 1;
            if (dayOfWeek == 1) {
                time = coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes().get(6);
            } else {
                time = coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes().get(dayOfWeek - 2);
            }

            Date date = calcyTime.getTime();
            // date1 is the earliest possible pickup: calcyTime plus the schedule's delay in
            // minutes.
            Date date1 = new Date(date.getTime() + (60 * 1000) * Long.parseLong(time.getDelay()));
            Date dateOpen = calcyTime.getTime();
            Date dateClose = calcyTime.getTime();

            String[] openTimeArray = time.getOpeningTime().split(":");
            dateOpen.setDate(dateOpen.getDate() + waitingInDays);
            dateOpen.setHours(Integer.parseInt(openTimeArray[0]));
            dateOpen.setMinutes(Integer.parseInt(openTimeArray[1]));
            dateOpen.setSeconds(Integer.parseInt(openTimeArray[2]));

            String[] closeTimeArray = time.getCloseTime().split(":");
            dateClose.setDate(dateClose.getDate() + waitingInDays);
            dateClose.setHours(Integer.parseInt(closeTimeArray[0]));
            dateClose.setMinutes(Integer.parseInt(closeTimeArray[1]));
            dateClose.setSeconds(Integer.parseInt(closeTimeArray[2]));

            // A day whose open and close times are both 00:00:00 is closed and skipped. Example:
            // on Saturday at 18:00 with a 16:00 close, Saturday is skipped as past closing, a
            // closed Sunday is skipped, and Monday is chosen because date1 is before its opening,
            // giving waitingInDays 2.
            if (!time.getOpeningTime().equalsIgnoreCase("00:00:00") || !time.getCloseTime().equalsIgnoreCase("00:00:00")) {
                // A calcyTime later in the year than today, as set by the day wheel, is accepted
                // as it is.
                if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) < calcyTime.get(Calendar.DAY_OF_YEAR)) {
                    break;
                } else if (date1.after(dateOpen) && date1.before(dateClose)) {

                    break;
                } else if (date1.before(dateOpen)) {

                    break;
                } else if (date1.after(dateClose)) {

                }
            }
        }

        // Keeps the offset so the day wheel starts at the first open day. It is reset only in
        // onResume.
        if (waitingInDays > 0) {
            calenderShowWaitingDays = waitingInDays;
        }
        return time;
    }

    /**
     * Lists the week's slots starting on the pickup day. The schedules are rotated so the pickup
     * day's schedule comes first, wrapping past index 6, and entry i is dated pickUpDate plus i
     * days.
     */
    private void createDateWiteTimeSlots() {

        newOrderPickUpTimes = new ArrayList<PickUpTime>();
        int index = coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes().indexOf(pickUpTime);

        for (int i = 0; i < coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes().size(); i++) {
            if (index > 6) {
                index = index - 7;
            }
            newOrderPickUpTimes.add(coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes().get(index));
            index = index + 1;
        }
        Date newDate = new Date(pickUpDate.getYear(), pickUpDate.getMonth(), pickUpDate.getDate());
        Date newDate1 = new Date(newDate.getTime() - (24 * 60 * 60 * 1000));

        for (int i = 0; i < newOrderPickUpTimes.size(); i++) {
            PickUpTime pickUpTime = newOrderPickUpTimes.get(i);

            List<String> slots = new ArrayList<String>();

            // newDate1 starts one day before the pickup day, so the first increment lands on it.
            newDate1 = new Date(newDate1.getTime() + (24 * 60 * 60 * 1000));

            String startTime = pickUpTime.getOpeningTime();
            String endTime = pickUpTime.getCloseTime();
            int slot = Integer.parseInt(pickUpTime.getSlot());
            int delay = Integer.parseInt(pickUpTime.getDelay());

            // Only HH:MM is used; seconds in the schedule times are dropped.
            startTime = startTime.substring(0, 5);
            endTime = endTime.substring(0, 5);

            String[] startTimeArray = startTime.split(":");
            String[] endTimeArray = endTime.split(":");

            int startHour = Integer.parseInt(startTimeArray[0]);
            int startMinute = Integer.parseInt(startTimeArray[1]);
            int endHour = Integer.parseInt(endTimeArray[0]);
            int endMinute = Integer.parseInt(endTimeArray[1]);

            Calendar cal = Calendar.getInstance();
            Date startDate = cal.getTime();
            startDate.setYear(newDate1.getYear());
            startDate.setMonth(newDate1.getMonth());
            startDate.setDate(newDate1.getDate());
            startDate.setHours(startHour);
            startDate.setMinutes(startMinute);

            Date endDate = cal.getTime();
            endDate.setYear(newDate1.getYear());
            endDate.setMonth(newDate1.getMonth());
            endDate.setDate(newDate1.getDate());
            endDate.setHours(endHour);
            endDate.setMinutes(endMinute);

            Date temp = new Date(startDate.getTime());
            // Steps from opening to closing in slot-length intervals and cuts the last slot short
            // at closing. Example: 08:00 to 09:10 with 30 minute slots gives 08:00 - 08:30, 08:30
            // - 09:00 and 09:00 - 09:10.
            while (temp.before(endDate)) {

                boolean addTimeSlot = true;
                String s = String.format(Locale.US, "%02d", temp.getHours()) + ":" + String.format(Locale.US, "%02d", temp.getMinutes());
                // A slot is dropped when its start time is listed as not available.
                if (isSlotInNotAvailableSlots(pickUpTime, s)) {
                    addTimeSlot = false;
                }
                s = s + " - ";
                temp = new Date(temp.getTime() + ((slot) * 60 * 1000));
                if (temp.after(endDate)) {
                    temp = endDate;
                }
                s = s + String.format(Locale.US, "%02d", temp.getHours()) + ":" + String.format(Locale.US, "%02d", temp.getMinutes());

                // A slot is also dropped when its end is less than the delay away from now, which
                // removes past slots too. Example: at 08:20 with a 15 minute delay, the slot
                // ending at 08:30 is only 10 minutes away and is dropped, while the one ending at
                // 09:00 stays.
                if ((temp.getTime() - cal.getTime().getTime()) < (delay * 60 * 1000)) {
                    addTimeSlot = false;
                }
                if (addTimeSlot) {
                    slots.add(s);
                }
            }
            pickUpTime.setSlots(slots);
            pickUpTime.setPickUpDateString(getDateString(newDate1));

        }
    }

    /**
     * Matches the HH:MM start against the start times of the schedule's unavailable slots,
     * ignoring case. No list means no slot is blocked.
     */
    private boolean isSlotInNotAvailableSlots(PickUpTime pickUpTime, String slotStartTime) {
        if (pickUpTime.getNotAvailableTimeSlots() != null && pickUpTime.getNotAvailableTimeSlots().size() > 0) {
            for (int i = 0; i < pickUpTime.getNotAvailableTimeSlots().size(); i++) {
                if (pickUpTime.getNotAvailableTimeSlots().get(i).getStartTime().equalsIgnoreCase(slotStartTime)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }

    }

    /**
     * Sets the delay field that isSlotStartTimeBeforeCurrentTime reads, and builds unfiltered slot
     * strings for calcyTime's day into the slots field.
     */
    private void createTimeSlotList() {
        String startTime = pickUpTime.getOpeningTime();
        String endTime = pickUpTime.getCloseTime();
        int slot = Integer.parseInt(pickUpTime.getSlot());
        delay = Integer.parseInt(pickUpTime.getDelay());

        startTime = startTime.substring(0, 5);
        endTime = endTime.substring(0, 5);

        String[] startTimeArray = startTime.split(":");
        String[] endTimeArray = endTime.split(":");

        int startHour = Integer.parseInt(startTimeArray[0]);
        int startMinute = Integer.parseInt(startTimeArray[1]);
        int endHour = Integer.parseInt(endTimeArray[0]);
        int endMinute = Integer.parseInt(endTimeArray[1]);
        if (calcyTime == null) {
            calcyTime = Calendar.getInstance();
        }
        Date startDate = calcyTime.getTime();
        startDate.setHours(startHour);
        startDate.setMinutes(startMinute);

        Date endDate = calcyTime.getTime();
        endDate.setHours(endHour);
        endDate.setMinutes(endMinute);

        Date temp = new Date(startDate.getTime());
        while (temp.before(endDate)) {
            String s = String.format(Locale.US, "%02d", temp.getHours()) + ":" + String.format(Locale.US, "%02d", temp.getMinutes()) + " - ";
            temp = new Date(temp.getTime() + ((slot) * 60 * 1000));
            if (temp.after(endDate)) {
                temp = endDate;
            }
            s = s + String.format(Locale.US, "%02d", temp.getHours()) + ":" + String.format(Locale.US, "%02d", temp.getMinutes());
            slots.add(s);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.e("Method", "onAttach");
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("Method", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e("Method", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.e("Method", "onStart");
        super.onStart();
    }

    /**
     * calcyTime and the wheel offset are reset on every resume, so an earlier day choice does not
     * carry over. The schedule is reloaded only after a pause, because the first load happens in
     * setValues. Registering here pairs with the unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        calcyTime = Calendar.getInstance();
        calenderShowWaitingDays = 0;

        if (isOnPauseCalled) {
            getNewPickTimeData(false, false);
        }
        coffee.setSelectedFragment("OrderAdapter");

        if (getActivity() != null) {
            getActivity().registerReceiver(onbackclicked, new IntentFilter("OnOrderFragmentBackpressed"));
        }
        checkForAreaStatus();
        hideCircularMenu();
    }

    /**
     * Checks on a worker thread whether the current area is still active, and shows the
     * unavailable dialog on the main thread unless one is already open. It needs a connection and
     * a valid area index.
     */
    private void checkForAreaStatus() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // check for connection
                if (getActivity() != null && CommonUtil.isNetworkConnected(getActivity()) && !coffee.getAreas().isEmpty() && coffee.getAreas().size() > coffee.getCurrentAreaNumber()) {
                    final String statusAfterResume = NIFServer.getCategoriesResumeStatus(coffee.getAreas().get(coffee.getCurrentAreaNumber()).getId(), coffee, getActivity());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!statusAfterResume.equalsIgnoreCase("Active") && !coffee.isAreaInActiveDialogOpen()) {
                                    StaticUtils.showAreaUnAvailableDialog(getActivity());
                                }

                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Asks the server for a refreshed product in the given product's category for the current
     * area. Shows the unavailable-area dialog when the returned status is not Active and no such
     * dialog is open.
     */
    public void refreshProducts(final Product product) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // check for connection
                if (getActivity() != null && CommonUtil.isNetworkConnected(getActivity())) {
                    final String statusAfterResume = NIFServer.getRefreshedProduct(coffee, product.getCategoryId(), coffee.getAreas().get(coffee.getCurrentAreaNumber()).getId(), "",
                            getActivity());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!statusAfterResume.equalsIgnoreCase("Active") && !coffee.isAreaInActiveDialogOpen()) {
                                    StaticUtils.showAreaUnAvailableDialog(getActivity());
                                }
                            }
                        });
                    }
                }
            }
        }).start();

    }

    @Override
    public void onPause() {
        Log.e("Method", "onPause");
        // Records that a pause happened, so the next onResume reloads the pickup times.
        isOnPauseCalled = true;
        super.onPause();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(onbackclicked);
        }
    }

    @Override
    public void onStop() {
        Log.e("Method", "onStop");
        super.onStop();
        // Leaving the screen turns scanning back on, whatever state a payment was in.
        editor.putBoolean("BeaconScanningEnabled", true).commit();

    }

    @Override
    public void onDestroyView() {
        Log.e("Method", "onDestroyView");
        // Restores the cart that initialSetUp hid.
        refreshCart();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.e("Method", "onDestroy");
        // Clears the selected-fragment marker that this screen kept setting.
        coffee.setSelectedFragment("");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.e("Method", "onDetach");
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView< ? > arg0, View arg1, int arg2, long arg3) {

    }

    public void showTextNoData() {

        textNodata.setVisibility(View.VISIBLE);

    }

    @Override
    public void update() {

    }

    /**
     * Shows the cart with the number of units, not grouped rows, or hides it when the cart is
     * empty.
     */
    private void refreshCart() {
        if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {
            ((HomeActivity) getActivity()).showCart();
            ((HomeActivity) getActivity()).setCartTotal("" + coffee.getCurrentAreaOrderList().size());
        } else {
            ((HomeActivity) getActivity()).hideCart();
        }
    }

    private void hideCircularMenu() {
        if (getActivity() != null) {
            // Sends the OnOrderFragmentEnter broadcast each time the screen resumes.
            Intent intent = new Intent("OnOrderFragmentEnter");
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Stamps a pickup date on each grouped product that has neither a delivery date nor a delivery
     * time. With a schedule, the date is yyyy-MM-dd plus the selected slot's start and :00, and
     * the slot's start and end become the opening and closing slots. Example: slot 11:30 - 12:00
     * gives the date part plus 11:30:00, opening 11:30 and closing 12:00. Without a schedule,
     * today's date is used and the slot fields stay empty.
     */
    private void setDeliveryDates() {
        for (int i = 0; i < coffee.getCurrentAreaUniqOrderList().size(); i++) {
            Product product = coffee.getCurrentAreaUniqOrderList().get(i);

            if ((product.getDeliveryDate() == null || product.getDeliveryDate().equalsIgnoreCase("00-00-00") || product.getDeliveryDate().equalsIgnoreCase("")) && (product.getDeliveryTime() == null || product
                    .getDeliveryTime().equalsIgnoreCase("00:00:00") || product.getDeliveryTime().equalsIgnoreCase(""))) {

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                if (pickUpDate != null && newOrderPickUpTimes != null) {

                    String deliveryDate = format.format(pickUpDate);
                    List<String> tempSlots = new ArrayList<String>();
                    for (int j = 0; j < newOrderPickUpTimes.size(); j++) {
                        tempSlots.addAll(newOrderPickUpTimes.get(j).getSlots());
                    }
                    // selectedSlotPosition indexes the same flattened slot list as in
                    // setPickUpTimeText.
                    String s = tempSlots.get(selectedSlotPosition);
                    String[] slotArray = s.split(" ");
                    deliveryDate = deliveryDate + " " + slotArray[0] + ":00";
                    product.setDeliveryDate(deliveryDate);
                    product.setPickUpTimeDate(deliveryDate);
                    product.setOpeningSlot(slotArray[0]);
                    // Token 2 is the end time, because token 1 is the dash.
                    product.setClosingSlot(slotArray[2]);
                    product.setMaxOrder(maxOrder);
                    Log.e("Delivery Date", deliveryDate);
                } else {
                    // In this branch pickUpDate itself is set to now.
                    pickUpDate = Calendar.getInstance().getTime();
                    String deliveryDate = format.format(pickUpDate);
                    product.setDeliveryDate(deliveryDate);
                    product.setPickUpTimeDate(deliveryDate);
                    product.setOpeningSlot("");
                    product.setClosingSlot("");
                    product.setMaxOrder("");
                    Log.e("Delivery Date", deliveryDate);
                }
            }
        }
    }

    /**
     * Empties both lists, then loads the methods on a worker thread and continues in
     * setPaymentLayout on that same thread. Any exception is only logged, and the panel then stays
     * closed.
     */
    private void showPaymentMethodView() {
        lnrMethods.removeAllViews();
        lnrHistory.removeAllViews();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    methods = NIFServer.getPaymentMethods(coffee.getLocationId(), coffee, getActivity(), coffee.getUserId_2());
                    setPaymentLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads the methods from the local database and takes the merchant id and secret key from the
     * first method when present; the later ePay calls use those values. It runs on a worker
     * thread, so only the view work is posted to the main thread.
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
                // The panel slides in only when it is hidden, so an open panel does not replay the
                // slide.
                if (paymentMethodView.getVisibility() != View.VISIBLE) {
                    btnOpenListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
                }

                textMethodTitle.setVisibility(View.VISIBLE);
                coffee.setSelectedFragment("OrderFragment");
                setlayout();
            }
        });
    }

    /**
     * Rebuilds both lists: one tappable row per payment method, and one row per stored card with a
     * delete icon. Tapping a row makes it the only selection, closes the panel and saves the
     * choice to preferences.
     */
    @SuppressWarnings("deprecation")
    private void setlayout() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        lnrMethods.removeAllViews();
        if (methods != null && methods.size() > 0) {
            for (int i = 0; i < methods.size(); i++) {
                PaymentMethod method = methods.get(i);
                View view = inflater.inflate(R.layout.row_payment_method, null);
                TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                txtTitle.setText(method.getTitle());
                view.findViewById(R.id.imgCard).setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                view.setTag(method);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedPaymentMethod = null;
                        selectedCardSubscription = null;
                        PaymentMethod method = (PaymentMethod) v.getTag();
                        selectedPaymentMethod = method;
                        txtSelectMethod.setText(method.getTitle());
                        txtSelectMethod.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        txtSelectMethodFee.setText("");
                        txtSelectMethodFee.setVisibility(View.GONE);
                        coffee.setSelectedFragment("OrderAdapter");
                        btnCloseListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
                        editor.putString("selectedPaymentMethod", method.getTitle());
                        editor.putString("selectedCardSubscription", "");
                        editor.commit();
                    }
                });

                lnrMethods.addView(view);
            }
        }

        lnrHistory.removeAllViews();
        if (cardSubscriptionsList != null && cardSubscriptionsList.size() > 0) {
            lnrHistory.setVisibility(View.VISIBLE);
            textHistoryTitle.setVisibility(View.VISIBLE);
            for (int i = 0; i < cardSubscriptionsList.size(); i++) {
                final CardSubscription cardSubscription = cardSubscriptionsList.get(i);
                View view = inflater.inflate(R.layout.row_stored_card, null);
                TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                txtTitle.setText(cardSubscription.getName() + "\n" + cardSubscription.getCardNo());
                ImageView imgDelete = (ImageView) view.findViewById(R.id.imgCard);
                imgDelete.setVisibility(View.VISIBLE);
                imgDelete.setImageResource(R.drawable.btn_delete);
                // The index is fixed when the row is built. setlayout runs again after each
                // delete, so the indexes stay in step with the list.
                imgDelete.setTag(Integer.valueOf(i));
                imgDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        final CardSubscription card = cardSubscriptionsList.get(pos);
                        final String subscriptionId = card.getId();
                        final String cardName = card.getName();
                        final String cardNo = card.getCardNo();
                        final String paymentType = card.getPaymentType();
                        // The same id|name|number|type string that PaymentAccepted builds. It
                        // identifies the card to the server and to the selection check after
                        // deletion.
                        final String subscription = subscriptionId + "|" + cardName + "|" + cardNo + "|" + paymentType;
                        CommonUtil.showAlertDialog("", "Er du sikker p\u00e5 at du vil slette kortet?", "Ja takk", getActivity().getResources().getColor(R.color.red_vermilion_light), "Nei takk!",
                                getActivity().getResources().getColor(R.color.gray_boulder), true, getActivity(), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                try {
                                                    // showHideLoading posts to the main thread, so it
                                                    // can be called from this worker.
                                                    showHideLoading(true);
                                                    // The subscription string is URL-encoded as UTF-8
                                                    // before sending. The only checked exception caught
                                                    // is the one for that encoding.
                                                    boolean status = NIFServer.deleteCreditCard(coffee, URLEncoder.encode(subscription, "UTF-8"));
                                                    if (status) {
                                                        cardSubscriptionsList.remove(card);
                                                        coffee.getCardSubscriptions().remove(card);
                                                        getActivity().runOnUiThread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                String selectedSubscription = "";
                                                                // String concatenation turns null parts into the
                                                                // text null, the same way the deleted card's string
                                                                // was built, so the two strings stay comparable.
                                                                if (selectedCardSubscription != null) {
                                                                    String subscriptionId = "" + selectedCardSubscription.getId();
                                                                    String cardName = "" + selectedCardSubscription.getName();
                                                                    String cardNo = "" + selectedCardSubscription.getCardNo();
                                                                    String paymentType = "" + selectedCardSubscription.getPaymentType();
                                                                    selectedSubscription = subscriptionId + "|" + cardName + "|" + cardNo + "|" + paymentType;
                                                                }
                                                                // The selection is cleared when no cards remain or
                                                                // when the deleted card was the selected one.
                                                                if (cardSubscriptionsList.size() == 0 || selectedSubscription.equalsIgnoreCase(subscription)) {
                                                                    selectedCardSubscription = null;
                                                                    editor.putString("selectedCardSubscription", "");
                                                                    editor.commit();
                                                                    txtSelectMethod.setText(getActivity().getString(R.string.select_payment_method));
                                                                    txtSelectMethod.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                                                    txtSelectMethodFee.setVisibility(View.GONE);
                                                                    txtSelectMethodFee.setText("");
                                                                }
                                                                setlayout();
                                                            }
                                                        });

                                                    } else {
                                                        if (getActivity() != null) {
                                                            getActivity().runOnUiThread(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    CommonUtil.showAlertDialog("", getString(R.string.error_loading), "OK", -1, "",
                                                                            -1, false, getActivity(), new View.OnClickListener() {

                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    if (paymentMethodView.getVisibility() == View.VISIBLE) {
                                                                                        btnCloseListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
                                                                                    }
                                                                                    coffee.setSelectedFragment("OrderAdapter");
                                                                                }
                                                                            });
                                                                }
                                                            });
                                                        }
                                                    }
                                                    showHideLoading(false);
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                });
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                view.setTag(cardSubscription);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedPaymentMethod = null;
                        selectedCardSubscription = null;
                        CardSubscription cardSubscription = (CardSubscription) v.getTag();
                        selectedCardSubscription = cardSubscription;
                        txtSelectMethod.setText(selectedCardSubscription.getName());
                        setFeeForSelectedCard();
                        coffee.setSelectedFragment("OrderAdapter");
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
     * Turns scanning off for the payment. The two titles checked here are placed directly with
     * status captured, a dash for order id and transaction, a fee of 0, and a subscription made of
     * a fixed prefix and the title. Every other method opens the ePay window.
     */
    private void payWithPaymentMethod(PaymentMethod method) {
        editor.putBoolean("BeaconScanningEnabled", false).commit();
        if (method.getTitle().equalsIgnoreCase("L\u00f8nnsfradrag") || method.getTitle().equalsIgnoreCase("Avdeling")) {
            loadingLayout.setVisibility(View.VISIBLE);
            final PaymentMethod tempMethod = method;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    orderHistory = NIFServer.placeOrder(coffee, "-", "007|" + tempMethod.getTitle(), tempMethod.getTitle(), "-", "0", "-", getTotalWithoutVat(coffee),
                            String.format(Locale.US, "%.02f", getTotalVATPrice()), "captured");
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                // Success is signalled by the text 1. A null result or any other
                                // value shows the failure alert.
                                if (orderHistory == null || orderHistory.getSuccess() == null || !orderHistory.getSuccess().equalsIgnoreCase("1")) {
                                    CommonUtil.showAlertDialog("", getActivity().getString(R.string.ordren_ble_ikke_avsluttet_pr_v_igjen_senere), "OK",
                                            -1, "", -1, false, getActivity(), new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                }
                                            });
                                } else {
                                    showDialog(null, getActivity());
                                }
                            }
                        });
                    }
                }
            }).start();
        } else {
            Log.e("PaymentMethodFragment", "Start ePay");
            startePay();
        }
    }

    /**
     * Opens the ePay payment window with the cart amount in minor units, the merchant id, and an
     * MD5 hash of a JSON object holding merchant number, currency and amount. The result arrives
     * in resultListener.
     */
    private void startePay() {
        String json = getJsonStringHash();
        String md5Json = md5(json);
        Log.e("md5", md5Json);
        Map<String, String> data = new HashMap<String, String>();
        data.put("merchantnumber", coffee.getMerchantId());
        data.put("currency", "NOK");
        // amount in the smallest currency unit, without decimal separator
        data.put("amount", getTotalForEPay());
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
        data.put("subscription", "1");
        data.put("subscriptionname", coffee.getUserName());
        data.put("mailreceipt", "");
        data.put("backgroundcolor", "A7A7A7");
        data.put("declinetext", "decline text");
        data.put("mobile", "1");
        // The library wraps the existing web view with the listener and the secret key. The view
        // it returns replaces the field, so later hiding acts on the view that is shown.
        EpayWebView paymentView = new EpayWebView(resultListener, webView, true, coffee.getSecretKey());
        webView = paymentView.LoadPaymentWindow(data);
        webView.setVisibility(View.VISIBLE);
        coffee.setSelectedFragment("OrderFragment");
        // The loading layer stays until PaymentWindowLoaded hides it.
        loadingLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Charges a stored card. Amount and fee are added in minor units, authorized under the card's
     * subscription id with the current time in milliseconds as order id, and then passed to
     * doEpayPaymentProcess. Example: 6875 plus a fee of 350 authorizes 7225, and ePayFee becomes
     * 3.50 for the order.
     */
    private void payWithCard(final CardSubscription cardSubscription) {
        editor.putBoolean("BeaconScanningEnabled", false).commit();
        loadingLayout.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long totalAmount = 0;
                String amount = getTotalForEPay();
                if (!TextUtils.isEmpty(amount)) {
                    totalAmount = Long.parseLong(amount);
                }
                ePayFee = getFeeForCard();
                if (!TextUtils.isEmpty(ePayFee)) {
                    totalAmount = totalAmount + Long.parseLong(ePayFee);
                    ePayFee = convertEpayAmountToLocal(ePayFee);
                }
                Log.e("payWithCard Amount for authorize: ", "Fee: " + ePayFee + " TotalAmount: " + totalAmount);
                if (!TextUtils.isEmpty(ePayFee)) {
                    transactionId = authorize(coffee.getMerchantId(), cardSubscription.getId(), coffee.getSecretKey(), totalAmount + "", Calendar.getInstance().getTime().getTime() + "", coffee
                            .getEmail());
                    // authorize returns an empty string on any failure, so an empty id shows the
                    // payment error instead of placing the order.
                    if (!transactionId.equalsIgnoreCase("")) {
                        String subscription = "";
                        String cardName = "";
                        // Empty parts are left out of the id|name|number|type string here, unlike
                        // in PaymentAccepted.
                        if (selectedCardSubscription != null) {
                            if (!TextUtils.isEmpty(selectedCardSubscription.getId())) {
                                subscription = subscription + selectedCardSubscription.getId() + "|";
                            }
                            if (!TextUtils.isEmpty(selectedCardSubscription.getName())) {
                                cardName = selectedCardSubscription.getName();
                                subscription = subscription + selectedCardSubscription.getName() + "|";
                            }
                            if (!TextUtils.isEmpty(selectedCardSubscription.getCardNo())) {
                                subscription = subscription + selectedCardSubscription.getCardNo() + "|";
                            }
                            if (!TextUtils.isEmpty(selectedCardSubscription.getPaymentType())) {
                                subscription = subscription + selectedCardSubscription.getPaymentType();
                            }
                        }
                        doEpayPaymentProcess(orderId, getTotalWithoutVat(coffee), ePayFee, subscription, cardName);
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    CommonUtil.showAlertDialog("", getResources().getString(R.string.there_is_prob_in_payment_try_again), "OK",
                                            -1, "", -1, false, getActivity(), new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                }
                                            });
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on a worker thread. The order is placed with status authorized. On success the payment
     * is captured and the order confirmed; a failed capture reports the order as failed to the
     * server. A failed placement deletes the ePay authorization. Both failure paths end in the
     * same alert.
     */
    private void doEpayPaymentProcess(final String orderid, final String amount, final String feeToSend, final String subscription, final String cardName) {
        orderHistory = NIFServer.placeOrder(coffee, orderid, subscription, cardName, "comment", feeToSend, transactionId, amount, String.format(Locale.US, "%.02f", getTotalVATPrice()),
                "authorized");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (orderHistory != null && !TextUtils.isEmpty(orderHistory.getSuccess()) && orderHistory.getSuccess().equalsIgnoreCase("1")) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                boolean captured = ePayCapture();
                                if (captured) {
                                    doConfirmOrder();
                                } else {
                                    // A failed capture is reported to the server as failed before
                                    // the alert is shown.
                                    NIFServer.confirmOrder(coffee, orderHistory.getOrderId(), "failed");
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            loadingLayout.setVisibility(View.GONE);
                                            CommonUtil.showAlertDialog("", getActivity().getString(R.string.ordren_ble_ikke_avsluttet_pr_v_igjen_senere),
                                                    "OK", -1, "", -1, false, getActivity(), new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                        }
                                                    });
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // A failed placement removes the authorization at ePay; whether
                                // the delete worked is not checked.
                                ePayDelete();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            loadingLayout.setVisibility(View.GONE);
                                            CommonUtil.showAlertDialog("", getActivity().getString(R.string.ordren_ble_ikke_avsluttet_pr_v_igjen_senere),
                                                    "OK", -1, "", -1, false, getActivity(), new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                        }
                                                    });
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }
            });
        }
    }

    /**
     * Confirms the order as captured. On failure, the alert's button calls this method again, so
     * each tap retries the confirmation.
     */
    private void doConfirmOrder() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null) {
                    final boolean confirmed = NIFServer.confirmOrder(coffee, orderHistory.getOrderId(), "captured");
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                loadingLayout.setVisibility(View.GONE);
                                if (confirmed) {
                                    showDialog(null, getActivity());

                                } else {
                                    CommonUtil.showAlertDialog("", "Ordrebekr\u00e6ftelse er i gang, vent venligst.", "OK", -1, "", -1, false, getActivity(),
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    doConfirmOrder();
                                                }
                                            });

                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    // This method convert ePay Amount to Local amount
    private String convertEpayAmountToLocal(String amount) {
        // Converts minor units to a two-decimal amount: 350 becomes 3.50 and 6875 becomes 68.75.
        // Empty input gives an empty string.
        String s = "";
        if (!TextUtils.isEmpty(amount)) {
            Log.e("convertEpayAmountToLocal", "amount " + amount);
            Float x = Float.parseFloat(amount);
            Float newX = x / 100;
            Log.e("convertEpayAmountToLocal", "newX " + String.format(Locale.US, "%.02f", newX));
            s = String.format(Locale.US, "%.02f", newX);
        }
        return s;
    }

    // This method convert Local amount to ePay Amount
    private String convertLocalAmountToEpay(String amount) {
        // Converts a decimal amount to minor units: 72.25 becomes 7225.00 and then 7225.
        // Formatting to two decimals rounds away float error first, so 19.99 times 100 still gives
        // 1999. Empty input gives an empty string.
        String s = "";
        if (!TextUtils.isEmpty(amount)) {
            Log.e("convertLocalAmountToEpay", "amount " + amount);
            Float x = Float.parseFloat(amount);
            Float newX = x * 100;
            String newString = String.format(Locale.US, "%.02f", newX);
            s = newString.substring(0, newString.indexOf("."));
            Log.e("convertLocalAmountToEpay", "epayAmount " + s);
        }
        return s;
    }

    /**
     * Authorizes a payment on a stored card through ePay's SOAP subscription service. Returns the
     * transaction id, or an empty string when the result is not true or the call throws.
     */
    private String authorize(String merchantnumber, String subscriptionid, String pwd, String amount, String orderid, String eMail) {
        String strResponseBody = "";
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";
        SoapObject Request = new SoapObject("https://ssl.ditonlinebetalingssystem.dk/remote/subscription", "authorize");
        Request.addProperty("merchantnumber", merchantnumber);
        Request.addProperty("subscriptionid", subscriptionid);
        Request.addProperty("pwd", pwd);
        Request.addProperty("amount", amount);
        Request.addProperty("currency", "578");
        Request.addProperty("instantcapture", "0");
        Request.addProperty("orderid", orderid);
        Request.addProperty("email", eMail);
        // doEpayPaymentProcess later receives this field as the order id.
        orderId = orderid;
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        AndroidHttpTransport aht = new AndroidHttpTransport("https://ssl.ditonlinebetalingssystem.dk/remote/subscription.asmx");
        aht.debug = true;
        try {
            aht.call("https://ssl.ditonlinebetalingssystem.dk/remote/subscription/authorize", soapEnvelope);
            if (soapEnvelope.getResponse() != null) {

                SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
                Log.v("Response", "" + resultsRequestSOAP);
                String authorizeResult = resultsRequestSOAP.getProperty("authorizeResult").toString();
                if (authorizeResult.equalsIgnoreCase("true")) {
                    strResponseBody = resultsRequestSOAP.getProperty("transactionid").toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResponseBody;
    }

    /**
     * Captures the authorized payment for the order's total plus fee, converted to minor units.
     * Example: a total of 68.75 and a fee of 3.50 capture 7225. The envelope is filled with
     * String.format and posted through CallWebService. Only a captureResult of true counts as
     * success, and an empty response counts as failure.
     */
    private boolean ePayCapture() {
        boolean success = false;
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><capture xmlns=\"https://ssl.ditonlinebetalingssystem.dk/remote/payment\">\n<merchantnumber>%s</merchantnumber>\n<transactionid>%s</transactionid>\n<amount>%s</amount>\n<pwd>%s</pwd>\n</capture></soap:Body></soap:Envelope>";

        double dAmount = 0, dFee = 0;
        if (orderHistory != null && !TextUtils.isEmpty(orderHistory.getTotalAmount())) {
            Log.e("ePayCapture", "orderHistory.getTotalAmount() " + orderHistory.getTotalAmount());
            dAmount = Double.parseDouble(orderHistory.getTotalAmount());
        }

        if (orderHistory != null && !TextUtils.isEmpty(orderHistory.getFee())) {
            Log.e("ePayCapture", "orderHistory.getFee() " + orderHistory.getFee());
            dFee = Double.parseDouble(orderHistory.getFee());
        }

        // Both values come from orderHistory, so the captured amount is the one the server
        // recorded, not the local cart total.
        String totalAmount = convertLocalAmountToEpay(dAmount + dFee + "");
        Log.e("ePayCapture", "totalAmount " + totalAmount);
        String requestEnvelope = String.format(envelope, coffee.getMerchantId(), transactionId, totalAmount, coffee.getSecretKey());
        String result = CallWebService("https://ssl.ditonlinebetalingssystem.dk/remote/payment.asmx?WSDL", "https://ssl.ditonlinebetalingssystem.dk/remote/payment/capture", requestEnvelope);
        Log.e("Result", result);
        XMLParser parser = new XMLParser();
        String xml = result; // getting XML
        if (!TextUtils.isEmpty(result)) {
            Document doc = parser.getDomElement(xml); // getting DOM element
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
        }

        return success;
    }

    /**
     * Deletes the authorized transaction, building the envelope and parsing the reply the same way
     * ePayCapture does. Returns whether deleteResult was true.
     */
    private boolean ePayDelete() {
        boolean success = false;
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><delete xmlns=\"https://ssl.ditonlinebetalingssystem.dk/remote/payment\">\n<merchantnumber>%s</merchantnumber>\n<transactionid>%s</transactionid>\n<pwd>%s</pwd>\n</delete></soap:Body></soap:Envelope>";
        String requestEnvelope = String.format(envelope, coffee.getMerchantId(), transactionId, coffee.getSecretKey());
        String result = CallWebService("https://ssl.ditonlinebetalingssystem.dk/remote/payment.asmx?WSDL", "https://ssl.ditonlinebetalingssystem.dk/remote/payment/delete", requestEnvelope);
        Log.e("Result", result);

        XMLParser parser = new XMLParser();
        String xml = result; // getting XML
        if (!TextUtils.isEmpty(result)) {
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
        }
        return success;
    }

    /**
     * Looks up the card fee for the current cart amount, using the first six digits of the
     * selected card number; the number must have at least six characters. Without a selected card
     * number, it shows the payment error and returns 0.
     */
    private String getFeeForCard() {
        String merchantNumber = coffee.getMerchantId();
        String fee = "0";
        String amount = getTotalForEPay();
        String merchantsecretkey = coffee.getSecretKey();
        String cardNumberPrefix = "";
        if (selectedCardSubscription != null && !TextUtils.isEmpty(selectedCardSubscription.getCardNo())) {
            cardNumberPrefix = selectedCardSubscription.getCardNo().substring(0, 6);
        }
        if (!TextUtils.isEmpty(cardNumberPrefix)) {
            fee = getFeeForAmount(merchantNumber, amount, cardNumberPrefix, merchantsecretkey);
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CommonUtil.showAlertDialog("", getResources().getString(R.string.there_is_prob_in_payment_try_again), "OK", -1, "", -1, false,
                                getActivity(), null);
                    }
                });
            }
        }

        return fee;
    }

    /**
     * Calls ePay's getcardinfo and returns the fee it reports in minor units. Returns 0 when the
     * result is not true, the fragment is detached or the call throws. On a false result, the
     * error text is fetched only to be logged.
     */
    private String getFeeForAmount(String merchantNumber, String amount, String cardNumberPrefix, String secretkey) {
        String fee = "0";
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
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
        AndroidHttpTransport aht = new AndroidHttpTransport("https://ssl.ditonlinebetalingssystem.dk/remote/payment.asmx");
        aht.debug = true;
        try {
            aht.call("https://ssl.ditonlinebetalingssystem.dk/remote/payment/getcardinfo", soapEnvelope);
            if (soapEnvelope.getResponse() != null) {

                SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
                Log.v("Response", "" + resultsRequestSOAP);
                String cardInfoResult = resultsRequestSOAP.getProperty("getcardinfoResult").toString();
                if (getActivity() != null) {
                    if (cardInfoResult.equalsIgnoreCase("true")) {
                        fee = resultsRequestSOAP.getProperty("fee").toString();
                    } else {
                        String error = EpayRequest.getEPayErrorInfo("https://ssl.ditonlinebetalingssystem.dk/remote/payment", merchantNumber, resultsRequestSOAP.getProperty("epayresponse")
                                .toString());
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
     * Posts a SOAP envelope with a 10 second connect timeout and a 15 second read timeout, and
     * returns the response body, or an empty string on any exception. A new client is created for
     * each call, and its connection manager is shut down before returning.
     */
    String CallWebService(String url, String soapAction, String envelope) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // request parameters
        HttpParams params = httpClient.getParams();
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
            HttpEntity entity = new StringEntity(envelope);
            httppost.setEntity(entity);

            // Response handler
            ResponseHandler rh = new ResponseHandler() {
                // invoked when client receives response
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    // get response entity
                    HttpEntity entity = response.getEntity();

                    // read the response as byte array
                    StringBuffer out = new StringBuffer();
                    byte[] b = EntityUtils.toByteArray(entity);

                    // write the response byte array to a string buffer
                    out.append(new String(b, 0, b.length));
                    return out.toString();
                }
            };

            // The handler returns the body whatever the HTTP status, so an error page reaches the
            // XML parsing in the caller.
            responseString = (String) httpClient.execute(httppost, rh).toString();

        } catch (Exception e) {
            Log.v("exception", e.toString());
        }
        httpClient.getConnectionManager().shutdown();
        return responseString;
    }

    /**
     * Shows the order-complete dialog and turns scanning back on. The dialog cannot be cancelled
     * and its cancel button is hidden, so OK is the only way out. On OK with a successful order,
     * the cart is cleared, the back stack is popped up to and including its first entry, and the
     * receipt fragment replaces the container with orderHistory as its argument.
     */
    public void showDialog(final View focusView, final Context context) {
        if (context != null) {
            editor.putBoolean("BeaconScanningEnabled", true).commit();
            String title = "Yeah det lykkedes!";

            final Dialog alertDialog = new Dialog(context, R.style.AlertDialogCustom);
            alertDialog.setCancelable(false);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.layout_alert);
            TextView txtTitle = (TextView) alertDialog.findViewById(R.id.txtTitle);
            TextView txtMessage = (TextView) alertDialog.findViewById(R.id.txtMessage);
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = alertDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            // This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            if (title != null)
                txtTitle.setText(title);
            txtMessage.setText("Din ordre er nu gennemf\u00f8rt.");
            TextView btnOK = (TextView) alertDialog.findViewById(R.id.btnOK);
            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (orderHistory != null && !TextUtils.isEmpty(orderHistory.getSuccess()) && orderHistory.getSuccess().equalsIgnoreCase("1")) {
                        Mint.logEvent("Order complete");
                        // the order is placed, so the area's cart is emptied; the receipt lists the
                        // grouped lines, which are a list of their own
                        coffee.getCurrentAreaOrderList().clear();
                        ((HomeActivity) getActivity()).hideMenuCount(coffee.getCurrentAreaNumber());
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        Bundle bundle = new Bundle();
                        OrderReceiptFragment orderReceiptFragment = new OrderReceiptFragment();
                        bundle.putSerializable("orderHistory", orderHistory);
                        orderReceiptFragment.setArguments(bundle);
                        // getBackStackEntryAt(0) needs at least one back stack entry. Popping it
                        // inclusive removes this screen and everything above the first entry.
                        FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
                        fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // commitAllowingStateLoss lets the replace go through even if the activity
                        // state has already been saved.
                        fm.beginTransaction().setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.container, orderReceiptFragment)
                                .commitAllowingStateLoss();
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
    }

    /**
     * Opens the slot panel with animation unless only a refresh is wanted, then rebinds the
     * adapter. A tap stores the tapped list position as selectedSlotPosition, which
     * setPickUpTimeText resolves against the flattened slots and headerPositions.
     */
    private void showTimeSlotVIew(boolean isRefreshAdapter) {
        if (!isRefreshAdapter) {
            btnOpenListRowByClicked((RelativeLayout) timeSlotView, Constants.SCREEN_WIDTH, null);
        }
        coffee.setSelectedFragment("OrderFragment");

        setTimeSlotAdpater();

        listViewTimeSlot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView< ? > arg0, View arg1, int arg2, long arg3) {
                selectedSlotPosition = arg2;
                coffee.setSelectedFragment("OrderAdapter");
                setPickUpTimeText();
                btnCloseListRowByClicked((RelativeLayout) timeSlotView, Constants.SCREEN_WIDTH, null);
            }
        });

    }

    /**
     * Attaches an adapter holding only the first day in newOrderPickUpTimes that has any slots;
     * days without slots are skipped.
     */
    private void setTimeSlotAdpater() {
        List<String> slotsList;

        for (int i = 0; i < newOrderPickUpTimes.size(); i++) {
            slotsList = new ArrayList<String>(newOrderPickUpTimes.get(i).getSlots());
            if (slotsList != null && slotsList.size() > 0) {

                List<PickUpTime> pickUpTimeSingleSlot = new ArrayList<PickUpTime>();
                pickUpTimeSingleSlot.add(newOrderPickUpTimes.get(i));
                timeSlotAdapter = new TimeSlotAdapter(OrderFragment.this, coffee, pickUpTimeSingleSlot, selectedSlotPosition);

                listViewTimeSlot.setAdapter(timeSlotAdapter);
                break;
            }
        }
    }

    /**
     * Start index of each day's block in the flattened slot list, supplied through
     * setHeaderPositions. It is null until then.
     */
    private List<Integer> headerPositions = null;

    public void setHeaderPositions(List<Integer> headerPositions) {
        this.headerPositions = headerPositions;
    }

    /**
     * Delay in minutes of the schedule last passed to createTimeSlotList.
     */
    private int delay;

    /**
     * True when the chosen slot's start on pickUpDate, plus the delay and one slot interval, is
     * already past. Example: slot 11:00 - 11:30 with a 15 minute delay and 30 minute interval
     * gives 11:45, so at 11:50 the slot has expired. The interval comes from the last day with a
     * non-empty slot value. Without any schedule the result is false.
     */
    private boolean isSlotStartTimeBeforeCurrentTime() {
        boolean isSlotStartTimeBeforeCurrentTime = false;
        int slotInterval = 0;
        if (newOrderPickUpTimes != null) {
            List<String> slots = new ArrayList<String>();
            for (int i = 0; i < newOrderPickUpTimes.size(); i++) {
                slots.addAll(newOrderPickUpTimes.get(i).getSlots());
                if (!TextUtils.isEmpty(newOrderPickUpTimes.get(i).getSlot())) {
                    slotInterval = Integer.parseInt(newOrderPickUpTimes.get(i).getSlot());
                }
            }
            Date tempPickUpTimeDate = new Date(pickUpDate.getYear(), pickUpDate.getMonth(), pickUpDate.getDate());
            String[] tempArray = slots.get(selectedSlotPosition).split(" ");
            String[] tempArray2 = tempArray[0].split(":");
            String hour = tempArray2[0];
            String min = tempArray2[1];
            tempPickUpTimeDate.setHours(Integer.parseInt(hour));
            tempPickUpTimeDate.setMinutes(Integer.parseInt(min));

            if ((tempPickUpTimeDate.getTime() + (delay * 60 * 1000) + (slotInterval * 60 * 1000)) < Calendar.getInstance().getTime().getTime()) {
                isSlotStartTimeBeforeCurrentTime = true;
            }
        }
        return isSlotStartTimeBeforeCurrentTime;
    }


    /**
     * When the shared flag is set, a zero-duration animation makes fragment transitions instant.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        if (FragmentUtils.sDisableFragmentAnimations) {
            // Create a dummy animation object and set its
            // duration to zero
            animation = new Animation() {};
            animation.setDuration(0);

        } else {
            // Let the super method create an
            // animation and return it
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    /**
     * Slides the tapped row's add/remove panel open or closed and closes one other open row. The
     * slide distance is the screen width minus the image width minus a margin: 45 at 480, 75 at
     * 720 and 800, and 120 from 1080 up. Any other width gives 0. Example: a 720 wide screen with
     * a 200 pixel image gives 445.
     */
    @Override
    public void onRowItemClicked(int pos, View mView) {
        int imageLayoutWidth = mView.findViewById(R.id.imageLayout).getWidth();
        int animationWidth = 0;
        if (Constants.SCREEN_WIDTH == 480) {

            animationWidth = (int) (Constants.SCREEN_WIDTH - imageLayoutWidth - 45.0f);
        } else if (Constants.SCREEN_WIDTH == 720) {
            animationWidth = (int) (Constants.SCREEN_WIDTH - imageLayoutWidth - 75.0f);
        } else if (Constants.SCREEN_WIDTH == 800) {
            animationWidth = (int) (Constants.SCREEN_WIDTH - imageLayoutWidth - 75.0f);
        } else if (Constants.SCREEN_WIDTH >= 1080) {
            animationWidth = (int) (Constants.SCREEN_WIDTH - imageLayoutWidth - 120.0f);
        }

        if (orderList != null && orderList.size() > 0) {
            Product mObj = orderList.get(pos);
            if (mObj != null) {
                if (mObj.isOpened()) {
                    btnCloseListRowByClicked((RelativeLayout) mView.findViewById(R.id.relAddRemove), animationWidth, (ImageView) mView.findViewById(R.id.imgDelete));
                    mObj.setOpened(false);
                } else {
                    btnOpenListRowByClicked((RelativeLayout) mView.findViewById(R.id.relAddRemove), animationWidth, (ImageView) mView.findViewById(R.id.imgDelete));
                    mObj.setOpened(true);
                }
                // Stops after closing the first other open row, so a tap closes at most one other
                // row. Each Product keeps its row view, which the close animation needs.
                for (int i = 0; i < orderList.size(); i++) {

                    Product mOjPr = orderList.get(i);
                    if (mOjPr != mObj) {
                        if (mOjPr.isOpened()) {
                            View mVw = mOjPr.getView();
                            btnCloseListRowByClicked((RelativeLayout) mVw.findViewById(R.id.relAddRemove), animationWidth, (ImageView) mVw.findViewById(R.id.imgDelete));
                            mOjPr.setOpened(false);
                            break;
                        }
                    }

                }

            }
        }
    }

    /**
     * Slides the layout from x equal to the given distance to 0 over 400 ms and fades the optional
     * image in. The view is made visible at once so the slide can be seen.
     */
    private void btnOpenListRowByClicked(final RelativeLayout rLayout, int imageLayoutWidth, final ImageView imgView) {
        relMainVisible = false;
        mOpenMenuAnimator = ObjectAnimator.ofFloat(rLayout, "x", imageLayoutWidth, 0);
        mOpenMenuAnimator.setDuration(400);
        AnimatorSet mObjAnimatorSet = new AnimatorSet();
        mObjAnimatorSet.play(mOpenMenuAnimator);
        mOpenMenuAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Animation animFadein = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in);
                if (imgView != null) {
                    imgView.startAnimation(animFadein);
                    Log.d("Opening animation status", "Start");
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

                Log.d("Opening animation status", "Repeat");
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                Log.d("Opening animation status", "ENd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        mObjAnimatorSet.start();
        rLayout.setVisibility(View.VISIBLE);
    }

    private boolean relMainVisible = true;

    /**
     * Slides the layout from 0 to the given distance over 400 ms, fades the optional image out and
     * hides the layout at the end. If the grouped list is then empty, the screen closes, so
     * closing any panel or row with an empty cart leaves checkout.
     */
    private void btnCloseListRowByClicked(final RelativeLayout rLayout, int imageLayoutWidth, final ImageView imgView) {
        relMainVisible = true;
        mCloseMenuAnimator = ObjectAnimator.ofFloat(rLayout, "x", 0, imageLayoutWidth);
        mCloseMenuAnimator.setDuration(400);
        AnimatorSet mObjAnimatorSet = new AnimatorSet();
        mObjAnimatorSet.play(mCloseMenuAnimator);
        mCloseMenuAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Animation animFadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);
                if (imgView != null) {
                    imgView.startAnimation(animFadeOut);
                    Log.d("CLosing animation status", "Start");
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.d("CLosing animation status", "Repeat");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rLayout.setVisibility(View.GONE);
                Log.d("CLosing animation status", "End");
                if (orderList == null || orderList.size() == 0) {

                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        mObjAnimatorSet.start();
        rLayout.setVisibility(View.VISIBLE);
    }

    public void showLoadinglayout() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoadinglayout() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Posts to the main thread, so worker threads can show or hide the loading layer.
     */
    private void showHideLoading(final boolean isLoading) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isLoading) {
                    loadingLayout.setVisibility(View.VISIBLE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows a wheel with only the day column, starting at today plus calenderShowWaitingDays and
     * offering the schedule's days-ahead count. A setDay of -1 leaves the wheel's current item
     * unchanged. Confirming moves calcyTime to the chosen day and reloads that day's slots.
     */
    private void showWheelDateTimeDialog(final int setDay) {
        final Dialog dialogSearchByDate = new Dialog(getActivity());
        dialogSearchByDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set layout
        dialogSearchByDate.setContentView(R.layout.layout_dialog_date);
        dialogSearchByDate.setCancelable(true);
        dialogSearchByDate.setTitle("Date");
        dialogSearchByDate.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogSearchByDate.getWindow().setGravity(Gravity.CENTER);

        Button btnSet = (Button) dialogSearchByDate.findViewById(R.id.set);
        Button btnCancel = (Button) dialogSearchByDate.findViewById(R.id.cancel);

        final Calendar calendar = Calendar.getInstance();
        final WheelView day = (WheelView ) dialogSearchByDate.findViewById(R.id.day);
        WheelView hour = (WheelView ) dialogSearchByDate.findViewById(R.id.hour);
        WheelView minute = (WheelView ) dialogSearchByDate.findViewById(R.id.minute);
        WheelView ampm = (WheelView ) dialogSearchByDate.findViewById(R.id.ampm);

        hour.setVisibility(View.GONE);
        minute.setVisibility(View.GONE);
        ampm.setVisibility(View.GONE);
        calendar.add(Calendar.DATE, calenderShowWaitingDays);
        String daysAhead = "";
        if (pickUpTime != null) {
            daysAhead = pickUpTime.getiDaysAhead();
        }
        int iDayAhead = 0;
        if (!TextUtils.isEmpty(daysAhead)) {
            iDayAhead = Integer.valueOf(daysAhead);
        }
        day.setViewAdapter(new DayArrayAdapter((HomeActivity) getActivity(), calendar, iDayAhead));

        day.setVisibleItems(5);
        day.setCyclic(false);
        if (setDay != -1) {
            day.setCurrentItem(setDay);
        }

        day.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

            }
        });

        // Get reference of button SET and CANCEL and set on click listener
        btnSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A different day makes the old slot index invalid, so it is reset.
                if (lastSelectedDay != day.getCurrentItem()) {
                    selectedSlotPosition = 0;
                }
                lastSelectedDay = day.getCurrentItem();
                int i1 = calendar.get(Calendar.DAY_OF_YEAR) + day.getCurrentItem();
                Calendar cally = Calendar.getInstance();
                // difference is the number of days from today to the chosen day. In the same year
                // it is the wheel start's day of year minus today's, plus the item; example: a
                // start 2 days ahead with item 3 gives 5. When the start falls in the next year,
                // the days left this year are added instead: on day 364 of 365, with the start on
                // day 2 and item 1, this gives 1 + 3 = 4.
                int difference = 0;
                if (calendar.get(Calendar.YEAR) == cally.get(Calendar.YEAR)) {
                    difference = calendar.get(Calendar.DAY_OF_YEAR) - cally.get(Calendar.DAY_OF_YEAR) + (day.getCurrentItem());
                } else {
                    difference = cally.getActualMaximum(Calendar.DAY_OF_YEAR) - cally.get(Calendar.DAY_OF_YEAR) + (calendar.get(Calendar.DAY_OF_YEAR) + day.getCurrentItem());
                }
                cally.add(Calendar.DATE, difference);
                // calcyTime keeps the current time of day and is moved only by whole days.
                calcyTime = Calendar.getInstance();
                calcyTime.add(Calendar.DATE, difference);
                SimpleDateFormat simDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat simDateFormat1 = new SimpleDateFormat("dd-MM-yy");
                if (day.getCurrentItem() > 0) {
                    wheeldaySelected = day.getCurrentItem();
                }
                dialogSearchByDate.dismiss();

                // Refreshes the slot adapter without sliding the panel in.
                getSinglePickTimeData(false, true);

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogSearchByDate.dismiss();
            }
        });

        dialogSearchByDate.setCanceledOnTouchOutside(false);
        dialogSearchByDate.show();
    }

    /**
     * Like getNewPickTimeData, but for the single day in calcyTime. A day without slots hides the
     * slot list and resets calcyTime to now. Here an empty cart pops the screen at once instead of
     * posting the pop.
     */
    private void getSinglePickTimeData(final boolean openTimSlotView, final boolean isRefreshAdapter) {
        loadingLayout.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    NIFServer.getPickUpTimes(coffee, getActivity());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!shouldShowPickUpOption() || coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes() == null
                                        || coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes().size() == 0) {
                                    btnPickUpTime.setVisibility(View.GONE);
                                    if (orderList == null || orderList.size() == 0) {
                                        if (getActivity() != null) {
                                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                                        }
                                    }
                                } else {

                                    // The order is required: setSelectedPickUpTime sets pickUpTime
                                    // and pickUpDate before the slot lists are built and read.
                                    boolean suucess = setSelectedPickUpTime();
                                    if (suucess) {
                                        listViewTimeSlot.setVisibility(View.VISIBLE);
                                        createTimeSlotList();
                                        createSelectedDateTimeSlots();
                                        setPickUpTimeText();
                                        if (openTimSlotView || isRefreshAdapter) {
                                            showTimeSlotVIew(isRefreshAdapter);
                                        }

                                    } else {
                                        listViewTimeSlot.setVisibility(View.GONE);
                                        calcyTime = Calendar.getInstance();
                                    }


                                }
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Returns false, after the availability check has shown its alert, for a day without slots.
     * Otherwise it sets the button text, pickUpDate and maxOrder for calcyTime's own day in the
     * same three cases as setPickUpTime, without moving to another day.
     */
    private boolean setSelectedPickUpTime() {


        boolean isPickupTimeAvailable = checkAvailablePickUpTimeForSelectedDate();
        if (!isPickupTimeAvailable) {
            return false;
        } else {
            isPickupTimeAvailable = true;
        }

        if (calcyTime == null) {
            calcyTime = Calendar.getInstance();
        }
        Date date = calcyTime.getTime();
        int hour = calcyTime.get(Calendar.HOUR_OF_DAY);
        int minutes = calcyTime.get(Calendar.MINUTE);

        int calendarDate = calcyTime.get(Calendar.DAY_OF_MONTH);
        calcyTime.set(Calendar.DAY_OF_MONTH, calcyTime.get(Calendar.DAY_OF_MONTH) + 0);
        Date dateOpen = calcyTime.getTime();
        Date dateClose = calcyTime.getTime();
        calcyTime.set(Calendar.DAY_OF_MONTH, calendarDate);
        String[] openTimeArray = pickUpTime.getOpeningTime().split(":");
        dateOpen.setHours(Integer.parseInt(openTimeArray[0]));
        dateOpen.setMinutes(Integer.parseInt(openTimeArray[1]));
        dateOpen.setSeconds(Integer.parseInt(openTimeArray[2]));

        String[] closeTimeArray = pickUpTime.getCloseTime().split(":");
        dateClose.setHours(Integer.parseInt(closeTimeArray[0]));
        dateClose.setMinutes(Integer.parseInt(closeTimeArray[1]));
        dateClose.setSeconds(Integer.parseInt(closeTimeArray[2]));
        if (date.after(dateOpen) && date.before(dateClose)) {
            int newMinutes = minutes + Integer.parseInt(pickUpTime.getDelay());

            btnPickUpTime.setText(getString(R.string.pickup_) + " " + String.format(Locale.US, "%02d", hour + newMinutes / 60) + ":" + String.format(Locale.US, "%02d", newMinutes % 60) + " | " + getDateString(date));
            pickUpDate = date;
        } else if (date.before(dateOpen)) {
            btnPickUpTime.setText(getString(R.string.pickup_) + " " + openTimeArray[0] + ":" + openTimeArray[1] + " | " + getDateString(dateOpen));

            pickUpDate = dateOpen;
        } else if (date.after(dateClose)) {
            btnPickUpTime.setText(getString(R.string.pickup_) + " " + openTimeArray[0] + ":" + openTimeArray[1] + " | " + getDateString(dateOpen));
            pickUpDate = dateOpen;
        }
        maxOrder = pickUpTime.getMaxOrder();
        Log.e("Day", pickUpTime.getDays());
        return isPickupTimeAvailable;
    }

    /**
     * Picks the schedule for calcyTime's weekday and decides whether it has slots left. A closed
     * day shows an alert that reopens the wheel and returns false. A day later in the year than
     * today is accepted. Today is accepted only while now plus the delay is before closing.
     * pickUpTime is set only for an accepted day.
     */
    private boolean checkAvailablePickUpTimeForSelectedDate() {

        if (calcyTime == null) {
            calcyTime = Calendar.getInstance();
        }
        int dayOfWeek = calcyTime.get(Calendar.DAY_OF_WEEK);

        if (dayOfWeek > 7)
            dayOfWeek = 1;
        PickUpTime selectedDayPickUpTime;
        if (dayOfWeek == 1) {
            selectedDayPickUpTime = coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes().get(6);
        } else {
            selectedDayPickUpTime = coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes().get(dayOfWeek - 2);
        }
        Date date = Calendar.getInstance().getTime();
        // date1 uses the real current time, not calcyTime.
        Date date1 = new Date(date.getTime() + (60 * 1000) * Long.parseLong(selectedDayPickUpTime.getDelay()));
        Date dateOpen = calcyTime.getTime();
        Date dateClose = calcyTime.getTime();
        String[] openTimeArray = selectedDayPickUpTime.getOpeningTime().split(":");
        dateOpen.setHours(Integer.parseInt(openTimeArray[0]));
        dateOpen.setMinutes(Integer.parseInt(openTimeArray[1]));
        dateOpen.setSeconds(Integer.parseInt(openTimeArray[2]));

        String[] closeTimeArray = selectedDayPickUpTime.getCloseTime().split(":");
        dateClose.setHours(Integer.parseInt(closeTimeArray[0]));
        dateClose.setMinutes(Integer.parseInt(closeTimeArray[1]));
        dateClose.setSeconds(Integer.parseInt(closeTimeArray[2]));

        if (selectedDayPickUpTime.getOpeningTime().equalsIgnoreCase("00:00:00") && selectedDayPickUpTime.getCloseTime().equalsIgnoreCase("00:00:00")) {
            CommonUtil.showAlertDialog("", "There are no slots available to place order for the selected date, Please select another date.", "OK", -1, "", -1, false, getActivity(),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showWheelDateTimeDialog(0);
                        }
                    });
            return false;

        } else if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) < calcyTime.get(Calendar.DAY_OF_YEAR)) {
            pickUpTime = selectedDayPickUpTime;
            return true;
        } else if (date1.before(dateClose)) {
            pickUpTime = selectedDayPickUpTime;
            return true;
        } else {
            CommonUtil.showAlertDialog("", "There are no slots available to place order for the selected date, Please select another date.", "OK", -1, "", -1, false, getActivity(),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showWheelDateTimeDialog(0);
                        }
                    });
        }
        return false;
    }

    /**
     * Single-day version of createDateWiteTimeSlots. Only the selected schedule is listed, dated
     * pickUpDate, with the same slot stepping and filtering.
     */
    private void createSelectedDateTimeSlots() {
        newOrderPickUpTimes = new ArrayList<PickUpTime>();
        int index = coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes().indexOf(pickUpTime);


        newOrderPickUpTimes.add(coffee.getAreas().get(coffee.getCurrentAreaNumber()).getPickUpTimes().get(index));
        Date newDate = new Date(pickUpDate.getYear(), pickUpDate.getMonth(), pickUpDate.getDate());
        Date newDate1 = new Date(newDate.getTime() - (24 * 60 * 60 * 1000));

        for (int i = 0; i < newOrderPickUpTimes.size(); i++) {
            PickUpTime pickUpTime = newOrderPickUpTimes.get(i);

            List<String> slots = new ArrayList<String>();

            newDate1 = new Date(newDate1.getTime() + (24 * 60 * 60 * 1000));

            String startTime = pickUpTime.getOpeningTime();
            String endTime = pickUpTime.getCloseTime();
            int slot = Integer.parseInt(pickUpTime.getSlot());
            int delay = Integer.parseInt(pickUpTime.getDelay());

            startTime = startTime.substring(0, 5);
            endTime = endTime.substring(0, 5);

            String[] startTimeArray = startTime.split(":");
            String[] endTimeArray = endTime.split(":");

            int startHour = Integer.parseInt(startTimeArray[0]);
            int startMinute = Integer.parseInt(startTimeArray[1]);
            int endHour = Integer.parseInt(endTimeArray[0]);
            int endMinute = Integer.parseInt(endTimeArray[1]);

            Calendar cal = Calendar.getInstance();
            Date startDate = cal.getTime();
            startDate.setYear(newDate1.getYear());
            startDate.setMonth(newDate1.getMonth());
            startDate.setDate(newDate1.getDate());
            startDate.setHours(startHour);
            startDate.setMinutes(startMinute);

            Date endDate = cal.getTime();
            endDate.setYear(newDate1.getYear());
            endDate.setMonth(newDate1.getMonth());
            endDate.setDate(newDate1.getDate());
            endDate.setHours(endHour);
            endDate.setMinutes(endMinute);

            Date temp = new Date(startDate.getTime());
            while (temp.before(endDate)) {

                boolean addTimeSlot = true;
                String s = String.format(Locale.US, "%02d", temp.getHours()) + ":" + String.format(Locale.US, "%02d", temp.getMinutes());
                if (isSlotInNotAvailableSlots(pickUpTime, s)) {
                    addTimeSlot = false;
                }
                s = s + " - ";
                temp = new Date(temp.getTime() + ((slot) * 60 * 1000));
                if (temp.after(endDate)) {
                    temp = endDate;
                }
                s = s + String.format(Locale.US, "%02d", temp.getHours()) + ":" + String.format(Locale.US, "%02d", temp.getMinutes());

                if ((temp.getTime() - cal.getTime().getTime()) < (delay * 60 * 1000)) {
                    addTimeSlot = false;
                }
                if (addTimeSlot) {
                    slots.add(s);
                }
            }
            pickUpTime.setSlots(slots);
            pickUpTime.setPickUpDateString(getDateString(newDate1));

        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or an
     * empty string if MD5 is not available.
     */
    public String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending, so each byte prints
                // as exactly two hex digits.
                hexString.append(String.format(Locale.US, "%02x", 0xFF & messageDigest[i]));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the JSON text that startePay hashes. If a put fails, the hash covers only the keys
     * added before it.
     */
    private String getJsonStringHash() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("merchantnumber", coffee.getMerchantId());
            jObject.put("currency", "NOK");
            jObject.put("amount", getTotalForEPay());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jObject.toString();
        Log.e("json", json);

        return json;
    }

    /**
     * Two-decimal sum of price plus option prices over every cart unit, without VAT; with the
     * getTotal example it gives 55.00. The cart list must not be null.
     */
    private String getTotalWithoutVat(Coffee coffee) {
        float total = 0.0f;
        for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
            Product product = coffee.getCurrentAreaOrderList().get(i);
            float productTotal = Float.parseFloat(product.getPrice());
            Log.e("getTotalWithoutVat", "productTotal " + productTotal);
            if (!product.getSelectedOptionsPrices().equalsIgnoreCase("")) {

                String[] priceArray = product.getSelectedOptionsPrices().split(",");
                Log.e("getTotalWithoutVat", "priceArray " + ((priceArray != null) ? priceArray.toString() : ""));
                for (int j = 0; j < priceArray.length; j++) {
                    float price = Float.parseFloat(priceArray[j]);
                    productTotal = productTotal + price;
                }

            }
            total = total + productTotal;
            Log.e("getTotalWithoutVat", "total " + total);
        }

        Log.e("getTotalWithoutVat", "final total " + total);
        return String.format(Locale.US, "%.02f", total);
    }

    /**
     * Like getTotalWithoutVat, but over the given rows, with each row multiplied by its order
     * count when that count is positive. A null or empty list gives 0.00.
     */
    private String getTotalForProductsWithoutVat(List<Product> products) {
        float total = 0.0f;
        if (products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                float productTotal = Float.parseFloat(product.getPrice());
                Log.e("getTotalForProductsWithoutVat", "productTotal " + productTotal);
                if (!product.getSelectedOptionsPrices().equalsIgnoreCase("")) {

                    String[] priceArray = product.getSelectedOptionsPrices().split(",");
                    Log.e("getTotalForProductsWithoutVat", "priceArray " + ((priceArray != null) ? priceArray.toString() : ""));
                    for (int j = 0; j < priceArray.length; j++) {
                        float price = Float.parseFloat(priceArray[j]);
                        productTotal = productTotal + price;
                    }

                }

                if (product.getOrderCount() > 0) {
                    productTotal = productTotal * product.getOrderCount();
                }
                total = total + productTotal;
                Log.e("getTotalForProductsWithoutVat", "total " + total);
            }
        }

        Log.e("getTotalForProductsWithoutVat", "final total " + total);
        return String.format(Locale.US, "%.02f", total);
    }

    /**
     * Like getTotalForProductsWithoutVat, but multiplies by the offline count, so only units added
     * offline are priced. Example: a price of 40, one option of 5 and an offline count of 2 give
     * 90.00.
     */
    private String getTotalForOfflineUniqProductsWithoutVat(List<Product> products) {
        float total = 0.0f;
        if (products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                float productTotal = Float.parseFloat(product.getPrice());
                Log.e("getTotalForOfflineUniqProductsWithoutVat", "productTotal " + productTotal);
                if (!product.getSelectedOptionsPrices().equalsIgnoreCase("")) {

                    String[] priceArray = product.getSelectedOptionsPrices().split(",");
                    Log.e("getTotalForOfflineUniqProductsWithoutVat", "priceArray " + ((priceArray != null) ? priceArray.toString() : ""));
                    for (int j = 0; j < priceArray.length; j++) {
                        float price = Float.parseFloat(priceArray[j]);
                        productTotal = productTotal + price;
                    }

                }

                if (product.getOfflineCartCount() > 0) {
                    productTotal = productTotal * product.getOfflineCartCount();
                }
                total = total + productTotal;
                Log.e("getTotalForOfflineUniqProductsWithoutVat", "total " + total);
            }
        }

        Log.e("getTotalForOfflineUniqProductsWithoutVat", "final total " + total);
        return String.format(Locale.US, "%.02f", total);
    }
}
