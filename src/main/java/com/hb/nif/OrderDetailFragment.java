/*
 * Shows one stored order as a receipt and lets the user send a picture of it. onCreateView
 * inflates the layout and runs a fixed setup chain: hide the cart, read the OrderHistory from the
 * arguments, bind views, wire the send button, then schedule the fill. The fill runs 100 ms later
 * on the UI thread, picks one of four sections by the order's area text and writes totals, VAT,
 * payment details and product rows, then reveals the receipt 200 ms after that. The send button
 * renders the screenshot view to a JPEG on external storage and offers it through a share chooser
 * addressed to the app's stored email, or shows a no-internet dialog when offline.
 */
package com.hb.nif;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.coffee.model.OrderAutomater;
import com.hb.coffee.model.OrderCarCharging;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderSubscription;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.utils.CommonUtil;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Everything here runs on the UI thread and reads the single orderHistory captured from the
 * arguments; the views found in setReferences are reused by the delayed fill and by the
 * screenshot.
 */
public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once in onCreateView; every later lookup and the screenshot go through it, so
     * nothing else may run before inflation succeeds.
     */
    private View rootView;
    private LinearLayout lnrReceipt, lnrProducts, lnrCarChargeOrder;
    /**
     * Set only from the "OrderHistory" argument; the fill also writes back into it, normalising
     * the payment method and the fee.
     */
    private OrderHistory orderHistory;
    /**
     * The application object, used to record the visible screen and, when sending, to read the
     * recipient email.
     */
    private Coffee coffee;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any exception in inflation or setup is printed and swallowed, so the returned view may
        // be only partly filled, or null if inflation itself failed.
        try {
            rootView = inflater.inflate(R.layout.fragment_order_detail1, container,
                    false);
            initComponent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * The order matters: the arguments must be read before setValues touches orderHistory, and
     * views must be bound before the delayed fill uses them.
     */
    private void initComponent() {
        initialSetUp();
        getBundleData();
        setReferences();
        setClickEvents();
        setValues();
    }

    private void initialSetUp() {
        // Hide the cart icon on this screen
        ((HomeActivity) getActivity()).hideCart();
        coffee = (Coffee) getActivity().getApplication();
    }

    /**
     * With no arguments, or a value of another type under the key, orderHistory stays null.
     */
    private void getBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                orderHistory = (OrderHistory) bundle
                        .getSerializable("OrderHistory");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setReferences() {
        lnrReceipt = (LinearLayout) rootView.findViewById(R.id.lnrReceipt);
        lnrProducts = (LinearLayout) rootView.findViewById(R.id.lnrProducts);
        lnrCarChargeOrder = (LinearLayout) rootView.findViewById(R.id.lnrCarCharger);
    }

    private void setClickEvents() {
        rootView.findViewById(R.id.btnSend).setOnClickListener(this);
    }

    private void setValues() {

        // Set Norwegian text on payment method
        String paymentmethod = orderHistory.getPaymentMethod();
        // When the stored method matches this literal exactly (ignoring case), it is swapped for
        // the Norwegian salary-deduction label, which the later salary checks in setUpLayout
        // compare against.
        if (paymentmethod.equalsIgnoreCase("L%F9ntr%F1k")) {
            paymentmethod = "L\u00F8nnsfradrag";
        }
        orderHistory.setPaymentMethod(paymentmethod);

        // Layout filling is deferred by 100 ms through a Handler on the current thread. Because of
        // this, orderHistory is first dereferenced in setValues, before the deferred call, and a
        // missing argument throws there. Nothing is filled once the screen has been left.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // isAdded is false once the fragment has been detached, so a fill queued just
                // before the user leaves does not touch a dead view.
                if (isAdded()) {
                    setUpLayout();
                }
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen in the application object each time it comes to the front, including
        // on return from the share chooser.
        coffee.setSelectedFragment("OrderDetail");
    }

    private void setUpLayout() {

        // A fee of "-" or "" becomes "0" before any parsing, so the fee text and the total below
        // can parse it; a null fee would throw here.
        if (orderHistory.getFee().equalsIgnoreCase("-")
                || orderHistory.getFee().equalsIgnoreCase("")) {
            orderHistory.setFee("0");
        }

        ((TextView) rootView.findViewById(R.id.txtArea)).setText(orderHistory
                .getArea());
        ((TextView) rootView.findViewById(R.id.txtOrderNo))
                .setText("Ordrenummer." + orderHistory.getOrderCode());
        ((TextView) rootView.findViewById(R.id.txtFee))
                .setText(getPriceInDecimalString(orderHistory.getFee()) + " "
                        + getResources().getString(R.string.currency_symbol));

        // Total amount includes the fee and VAT
        double vat = 0d;
        // VAT comes from the order's total when present; otherwise it is the sum of each product's
        // VAT amount, skipping empty ones. For example, product VAT "2.50" and "5" with no total
        // give 7.5.
        if (TextUtils.isEmpty(orderHistory.getTotalVat())) {
            if (orderHistory.getOrderedProducts() != null && orderHistory.getOrderedProducts().size() > 0) {
                for (int i = 0; i < orderHistory.getOrderedProducts().size(); i++) {
                    OrderedProduct orderProduct = orderHistory.getOrderedProducts().get(i);
                    if (!TextUtils.isEmpty(orderProduct.getVatAmount())) {
                        vat = vat + Double.parseDouble(orderProduct.getVatAmount());
                    }
                }
            }
        } else {
            vat = Double.parseDouble(orderHistory.getTotalVat());
        }

        // Total shown is amount plus fee plus VAT, formatted to two decimals with a dot. For
        // example "100" + "10" + 25.0 gives 135.0, printed as "135.00" and shown as "135" followed
        // by the currency symbol after ".00" is stripped.
        if (!orderHistory.getFee().equalsIgnoreCase("")) {
            String totalAmount = getPriceInDecimalString(((Float.parseFloat(orderHistory.getTotalAmount()) + Float
                    .parseFloat(orderHistory.getFee()) + vat)) + "")
                    + " " + getResources().getString(R.string.currency_symbol);
            if (!TextUtils.isEmpty(totalAmount)) {
                // Only whole amounts lose their decimals: "135.00" becomes "135", while "68.75" is
                // left as it is.
                if (totalAmount.contains(".00")) {
                    totalAmount = totalAmount.replace(".00", "");
                }
                ((TextView) rootView.findViewById(R.id.txtTotal))
                        .setText(totalAmount);
            }
        } else {
            String totalAmount = getPriceInDecimalString(((Float.parseFloat(orderHistory.getTotalAmount())) + vat)
                    + " " + getResources().getString(R.string.currency_symbol));
            if (!TextUtils.isEmpty(totalAmount)) {
                if (totalAmount.contains(".00")) {
                    totalAmount = totalAmount.replace(".00", "");
                }
                ((TextView) rootView.findViewById(R.id.txtTotal))
                        .setText(totalAmount);
            }
        }

        // Hide fee block for salary deduction
        if (orderHistory.getPaymentMethod()
                .equalsIgnoreCase("Pay With Salary")
                || orderHistory.getPaymentMethod().equalsIgnoreCase(
                "Avdeling")
                || orderHistory.getPaymentMethod().equalsIgnoreCase(
                "L\u00F8nnsfradrag")) {
            // For the three salary-type payment methods there is no fee or card transaction to
            // show, so both rows are hidden.
            rootView.findViewById(R.id.relFee).setVisibility(View.GONE);
            rootView.findViewById(R.id.relTransaction).setVisibility(
                    View.GONE);
        }

        // Each branch below shows exactly one of the subscription, automater or cart sections and
        // hides the other two; the cart section is shared by car charging and ordinary product
        // orders.
        LinearLayout carCharger = null;
        LinearLayout subscriptionLayout = (LinearLayout) rootView
                .findViewById(R.id.lnrSubscription);
        LinearLayout cartLayout = (LinearLayout) rootView
                .findViewById(R.id.lnrCart);
        LinearLayout automaterLayout = (LinearLayout) rootView
                .findViewById(R.id.lnrAutomater);
        OrderCarCharging orderCarCharge = null;

        // Show UI according to order type
        if (orderHistory.getArea().equalsIgnoreCase("Abonnementer")) {
            subscriptionLayout.setVisibility(View.VISIBLE);
            cartLayout.setVisibility(View.GONE);
            automaterLayout.setVisibility(View.GONE);
            // The subscription section has its own transaction row, hidden here for salary-type
            // payments just as the shared one was above.
            if (orderHistory.getPaymentMethod().equalsIgnoreCase(
                    "Pay With Salary")
                    || orderHistory.getPaymentMethod().equalsIgnoreCase(
                    "Avdeling")
                    || orderHistory.getPaymentMethod().equalsIgnoreCase(
                    "L\u00F8nnsfradrag")) {
                subscriptionLayout.findViewById(R.id.relTransaction)
                        .setVisibility(View.GONE);
            }
            ((TextView) subscriptionLayout.findViewById(R.id.txtTransactionId))
                    .setText(orderHistory.getTransactionId());
            ((TextView) subscriptionLayout.findViewById(R.id.txtPaymentMethod))
                    .setText(orderHistory.getPaymentMethod());
            if (orderHistory.getOrderSubscription() != null) {
                ((TextView) subscriptionLayout.findViewById(R.id.txtStartDate))
                        .setText(orderHistory.getOrderSubscription().getStartDate());
                ((TextView) subscriptionLayout.findViewById(R.id.txtEndDate))
                        .setText(orderHistory.getOrderSubscription().getEndDate());
            }
            ((TextView) subscriptionLayout.findViewById(R.id.txtOrderDate))
                    .setText(orderHistory.getOrderDate());

            // Rows are cleared before adding, so a repeated fill does not stack duplicate product
            // lines.
            lnrProducts.removeAllViews();

            if (orderHistory.getOrderSubscription() != null) {
                // A subscription is shown as one line, "1 X <name>", priced by the subscription
                // helper.
                View productTemp = getActivity().getLayoutInflater().inflate(
                        R.layout.row_order_history_product, null);
                ((TextView) productTemp.findViewById(R.id.txtItem))
                        .setText("1 X "
                                + orderHistory.getOrderSubscription()
                                .getSubscription());
                ((TextView) productTemp.findViewById(R.id.txtPrice))
                        .setText(getTotalAmountStringForAbbonementer(orderHistory
                                .getOrderSubscription()));
                lnrProducts.addView(productTemp);
            }

        } else if (orderHistory.getArea().equalsIgnoreCase("Automater")
                || orderHistory.getArea().equalsIgnoreCase(
                getResources().getString(R.string.automater))) {

            subscriptionLayout.setVisibility(View.GONE);
            cartLayout.setVisibility(View.GONE);
            automaterLayout.setVisibility(View.VISIBLE);

            if (orderHistory.getOrderAutomater() != null) {
                ((TextView) automaterLayout.findViewById(R.id.txtAutomate))
                        .setText(orderHistory.getOrderAutomater().getDeviceName());
            }

            ((TextView) automaterLayout.findViewById(R.id.txtPaymentMethod))
                    .setText(orderHistory.getPaymentMethod());

            ((TextView) automaterLayout.findViewById(R.id.txtOrderDate))
                    .setText(orderHistory.getOrderDate());

            // The product list is only replaced when automater details exist; otherwise it keeps
            // whatever rows the layout already had.
            if (orderHistory.getOrderAutomater() != null) {
                lnrProducts.removeAllViews();
                View productTemp = getActivity().getLayoutInflater().inflate(
                        R.layout.row_order_history_product, null);
                ((TextView) productTemp.findViewById(R.id.txtItem))
                        .setText("1 X Overf\u00F8relse a");
                ((TextView) productTemp.findViewById(R.id.txtPrice))
                        .setText(getTotalAmountString(orderHistory.getOrderAutomater()));
                lnrProducts.addView(productTemp);
            }

        } else if (orderHistory.getArea().equalsIgnoreCase("Ladestander")) {

            // Car charging reuses the cart section for payment details but fills its own charger
            // block instead of product rows.
            orderCarCharge = orderHistory.getOrderCarCharging();

            cartLayout.setVisibility(View.VISIBLE);
            subscriptionLayout.setVisibility(View.GONE);
            automaterLayout.setVisibility(View.GONE);

            if (orderCarCharge != null) {
                lnrProducts.removeAllViews();
                lnrCarChargeOrder.setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.txtOrderTotal)).setText(getString(R.string.price_for_charging_));

                if (!TextUtils.isEmpty(orderCarCharge.getChargerName())) {
                    ((TextView) lnrCarChargeOrder.findViewById(R.id.txtCarChargerName)).setText("1 X " + orderCarCharge.getChargerName());
                }

                String totalChargeAmount = orderCarCharge.getTotalPrice();
                if (!TextUtils.isEmpty(totalChargeAmount)) {
                    // The charger price is shown as stored, with ".00" stripped, so "150.00" shows
                    // as "150" and "149.5" stays "149.5", each followed by the currency symbol.
                    if (totalChargeAmount.contains(".00")) {
                        ((TextView) lnrCarChargeOrder.findViewById(R.id.txtChargePrice)).setText(totalChargeAmount.replace(".00", "") + " " + getResources().getString(R.string.currency_symbol));
                    } else {
                        ((TextView) lnrCarChargeOrder.findViewById(R.id.txtChargePrice)).setText(totalChargeAmount + " " + getResources().getString(R.string.currency_symbol));
                    }
                }

                // Duration is given in minutes
                String chargeDuration = orderCarCharge.getChargingDuration();
                if (!TextUtils.isEmpty(chargeDuration)) {
                    double ChargeDuration = Double.valueOf(chargeDuration);
                    // Splits minutes into hours and remainder: 135 gives hour 2 and minute 15,
                    // shown as "2:15m"; 45 gives hour 0 and is shown as "45m".
                    int dChargeDurationHour = (int) ((ChargeDuration - ChargeDuration % 60) / 60);
                    int dChargeDurationMin = (int) (ChargeDuration % 60);
                    if (dChargeDurationHour > 0) {
                        chargeDuration = dChargeDurationHour + ":" + dChargeDurationMin + "m";
                    } else {
                        chargeDuration = dChargeDurationMin + "m";
                    }

                    ((TextView) lnrCarChargeOrder.findViewById(R.id.txtChargetime)).setText(chargeDuration);
                }

                String chardedWatt = orderCarCharge.getUsedKW();
                if (!TextUtils.isEmpty(chardedWatt)) {
                    ((TextView) lnrCarChargeOrder.findViewById(R.id.txtChargeWatt)).setText(chardedWatt + " kw");
                }

                // The car-charging case looks up the same cart section again to hide its
                // transaction row for salary-type payments.
                if (orderHistory.getPaymentMethod().equalsIgnoreCase(
                        "Pay With Salary")
                        || orderHistory.getPaymentMethod().equalsIgnoreCase(
                        "Avdeling")
                        || orderHistory.getPaymentMethod().equalsIgnoreCase(
                        "L\u00F8nnsfradrag")) {
                    carCharger = (LinearLayout) rootView
                            .findViewById(R.id.lnrCart);
                    carCharger.findViewById(R.id.relTransaction).setVisibility(
                            View.GONE);
                }

                ((TextView) cartLayout.findViewById(R.id.txtTransactionId))
                        .setText(orderHistory.getTransactionId());
                ((TextView) cartLayout.findViewById(R.id.txtPaymentMethod))
                        .setText(orderHistory.getPaymentMethod());

                ((TextView) cartLayout.findViewById(R.id.txtOrderDate))
                        .setText(orderHistory.getOrderDate());
                // Charging and product orders have no start date, so that row of the shared cart
                // section is hidden in both.
                cartLayout.findViewById(R.id.relStartDate).setVisibility(View.GONE);
            } else {
                // With no charging details the charger block is hidden, and the cart section shows
                // only its layout defaults.
                lnrCarChargeOrder.setVisibility(View.GONE);
            }
        } else {
            if (orderHistory.getOrderedProducts() != null) {
                lnrProducts.removeAllViews();
                // Each ordered product becomes one row, "<quantity> X <name>", followed inside it
                // by an optional VAT line, one line per selected option and a pickup-time line.
                for (int i = 0; i < orderHistory.getOrderedProducts().size(); i++) {
                    View productTemp = getActivity().getLayoutInflater().inflate(
                            R.layout.row_order_history_product, null);
                    ((TextView) productTemp.findViewById(R.id.txtItem))
                            .setText(orderHistory.getOrderedProducts().get(i)
                                    .getQuantity()
                                    + " X "
                                    + orderHistory.getOrderedProducts().get(i)
                                    .getName());
                    // Row price is the product's total multiplied by its quantity, e.g. "12.5" ×
                    // "2" gives "25.00", then shown as "25" with the currency symbol.
                    String productPrice = getTotalAmountString(orderHistory.getOrderedProducts()
                            .get(i));
                    if (!TextUtils.isEmpty(productPrice)) {
                        if (productPrice.contains(".00")) {
                            productPrice = productPrice.replace(".00", "");
                        }
                        ((TextView) productTemp.findViewById(R.id.txtPrice))
                                .setText(productPrice);
                    }

                    lnrProducts.addView(productTemp);

                    LinearLayout lnrProductInfo = (LinearLayout) productTemp.findViewById(R.id.lnrProductInfo);
                    View info = getActivity().getLayoutInflater().inflate(
                            R.layout.row_vat_info, null);
                    TextView txtVatInfo = (TextView) info.findViewById(R.id.txtVatInfo);
                    TextView txtVatValue = (TextView) info.findViewById(R.id.txtVatValue);
                    // The VAT line is added only when a VAT percentage is present; its amount is
                    // shown as stored, without reformatting.
                    if (orderHistory.getOrderedProducts().get(i).getVatPercentage() != null) {
                        txtVatInfo.setText("VAT (" + orderHistory.getOrderedProducts().get(i).getVatPercentage()
                                + " %)");
                        txtVatValue.setText(orderHistory.getOrderedProducts().get(i).getVatAmount() + " " + getString(R.string.currency_symbol));
                        lnrProductInfo.addView(info);
                    }
                    // Option names are comma separated; "#comma#" stands for a comma inside a name
                    String selectedOption = orderHistory.getOrderedProducts().get(i).getSelectedOptionsNames();
                    // For example "Salt#comma# pepper,Cheese" splits into two options and shows "-
                    // Salt, pepper" and "- Cheese"; a null option string would throw here.
                    String temp[] = selectedOption.split(",");
                    for (String option : temp) {
                        info = getActivity().getLayoutInflater().inflate(
                                R.layout.row_product_info, null);
                        TextView textView = (TextView) info.findViewById(R.id.txtInfo);
                        if (option.contains("#comma#")) {
                            int commaIndex = option.indexOf("#comma#");
                            String newName = option.replaceAll("#comma#", ",");
                            textView.setText("- " + newName);
                        } else {
                            textView.setText("- " + option.trim());
                        }
                        // Blank options, such as those from an empty string or a trailing comma,
                        // are inflated but never added.
                        if (!option.trim().equalsIgnoreCase("")) {
                            lnrProductInfo.addView(info);
                        }
                    }

                    // The pickup line is added for every product, using the product's second
                    // delivery time as its value.
                    info = getActivity().getLayoutInflater().inflate(
                            R.layout.row_product_info, null);
                    TextView textview = (TextView) info.findViewById(R.id.txtInfo);
                    textview.setText("- " + getActivity().getResources().getString(R.string.pickup_) + " ");
                    TextView textValue = (TextView) info.findViewById(R.id.txtValue);
                    textValue.setVisibility(View.VISIBLE);
                    textValue.setText(orderHistory.getOrderedProducts().get(i).getDeliveryTime2());
                    lnrProductInfo.addView(info);
                }
            }

            subscriptionLayout.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            automaterLayout.setVisibility(View.GONE);

            if (orderHistory.getPaymentMethod().equalsIgnoreCase(
                    "Pay With Salary")
                    || orderHistory.getPaymentMethod().equalsIgnoreCase(
                    "Avdeling")
                    || orderHistory.getPaymentMethod().equalsIgnoreCase(
                    "L\u00F8nnsfradrag")) {
                cartLayout.findViewById(R.id.relTransaction).setVisibility(
                        View.GONE);
            }

            ((TextView) cartLayout.findViewById(R.id.txtTransactionId))
                    .setText(orderHistory.getTransactionId());
            ((TextView) cartLayout.findViewById(R.id.txtPaymentMethod))
                    .setText(orderHistory.getPaymentMethod());
            ((TextView) cartLayout.findViewById(R.id.txtOrderDate))
                    .setText(orderHistory.getOrderDate());

            cartLayout.findViewById(R.id.relStartDate).setVisibility(View.GONE);
        }

        // Posted from the fill itself, so the receipt appears about 300 ms after setValues, once
        // all rows are in place.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                lnrReceipt.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    /**
     * Formats with Locale.US so the separator is always a dot, which the ".00" stripping relies
     * on: "12.5" gives "12.50". Text that does not parse is logged and gives "".
     */
    private String getPriceInDecimalString(String price) {
        String newPrice = "";
        try {
            Float priceInFlot = Float.parseFloat(price);
            newPrice = String.format(Locale.US, "%.02f", priceInFlot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newPrice;
    }

    /**
     * Both fields must parse as floats; an empty or null total or quantity throws, and nothing in
     * this method catches it.
     */
    private String getTotalAmountString(OrderedProduct orderedProduct) {
        Float totalAmountPerProduct = Float.parseFloat(orderedProduct.getTotal());
        Float quantity = Float.parseFloat(orderedProduct.getQuantity());
        Float totalAmount = totalAmountPerProduct * quantity;
        return String.format(Locale.US, "%.02f", totalAmount) + " "
                + getResources().getString(R.string.currency_symbol);
    }

    /**
     * Only prices containing a dot are reformatted: "49.5" gives "49.50", while "49" is passed
     * through unchanged as "49", each followed by the currency symbol.
     */
    private String getTotalAmountString(OrderAutomater orderAutomater) {
        String productPrice = orderAutomater.getPrice();
        if (productPrice != null && productPrice.contains(".")) {
            Float totalAmountPerProduct = Float.parseFloat(orderAutomater.getPrice());
            productPrice = String.format(Locale.US, "%.02f", totalAmountPerProduct) + " "
                    + getResources().getString(R.string.currency_symbol);
        } else {
            productPrice = productPrice + " " + getResources().getString(R.string.currency_symbol);
        }
        return productPrice;
    }

    /**
     * Same rule as the automater price: "199.9" becomes "199.90", while a price with no dot is
     * used as stored, each followed by the currency symbol.
     */
    private String getTotalAmountStringForAbbonementer(OrderSubscription orderSubscription) {
        String productPrice = orderSubscription.getPrice();
        if (productPrice != null && productPrice.contains(".")) {
            Float totalAmountPerProduct = Float.parseFloat(productPrice);
            productPrice = String.format(Locale.US, "%.02f", totalAmountPerProduct) + " "
                    + getResources().getString(R.string.currency_symbol);
        } else {
            productPrice = productPrice + " " + getResources().getString(R.string.currency_symbol);
        }
        return productPrice;
    }

    /**
     * Derives VAT as what remains of the total after the base price and each option price. For
     * example total 100, price 80 and options "10,5" give 20, then 10, then 5, returned as "5.00".
     */
    private String getProductVatAmount(OrderedProduct orderedProduct) {
        double dTotalPrice = 0;
        if (orderedProduct != null) {
            String totalPrice = orderedProduct.getTotal();
            if (!TextUtils.isEmpty(totalPrice)) {
                dTotalPrice = Double.parseDouble(totalPrice);
                //Minus product price
                String price = orderedProduct.getOrderPrice();
                if (!TextUtils.isEmpty(price)) {
                    dTotalPrice = dTotalPrice - Double.parseDouble(price);
                }

                //Minus selected options prices
                String selectedOptionsPrices = orderedProduct.getSelectedOptionsPrices();
                if (!TextUtils.isEmpty(selectedOptionsPrices)) {
                    String[] optionPricesArray = selectedOptionsPrices.split(",");
                    if (optionPricesArray != null && optionPricesArray.length > 0) {
                        for (String optionPrice : optionPricesArray) {
                            if (!TextUtils.isEmpty(optionPrice)) {
                                double dOptionPrice = Double.parseDouble(optionPrice);
                                // An option price is subtracted only while the remainder is still
                                // positive, so once it reaches zero or below, the remaining
                                // options are skipped.
                                if (dTotalPrice > 0) {
                                    dTotalPrice = dTotalPrice - dOptionPrice;
                                }
                            }
                        }
                    }

                }
            }
        }
        // A null product or an empty total returns "0.00".
        return String.format(Locale.US, "%.02f", dTotalPrice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                onSendClick();
                break;
        }
    }

    /**
     * Public and without parameters because the offline branch looks it up by name with getMethod,
     * which finds public methods only, and hands it with this fragment to the no-internet dialog.
     */
    public void onSendClick() {
        if (CommonUtil.isNetworkConnected(getActivity())) {
            try {
                // Exceptions from capturing, writing or sharing the screenshot are printed and
                // dropped, so a failed send shows nothing to the user.
                exportEmailInCSV();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Method m = getClass().getMethod("onSendClick");
                CommonUtil.showNoInternetDialog(m, this, getActivity());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    public void exportEmailInCSV() throws IOException {
        sendScreenShot();
    }

    @Override
    public void update() {
    }

    private void sendScreenShot() {
        // Always the same path in the external storage root, so each send overwrites the previous
        // image.
        String mPath = Environment.getExternalStorageDirectory().toString()
                + "/" + "screen" + ".jpg";

        View v1 = rootView.findViewById(R.id.relScreenShot);

        v1.setDrawingCacheEnabled(true);
        // The bitmap is sized from the view's current width and height; if the view has not been
        // laid out and either is zero, creating the bitmap throws, and onSendClick catches it.
        Bitmap bitmap = loadBitmapFromView(v1, v1.getWidth(), v1.getHeight());

        v1.setDrawingCacheEnabled(false); // clear drawing cache

        File imageFile = new File(mPath);

        OutputStream fout = null;
        try {
            fout = new FileOutputStream(imageFile);
            // JPEG at quality 90. If writing the file fails, the error is logged and the share is
            // not started.
            try {
                // The inner finally closes the stream even when compression or flush throws; that
                // exception then reaches the IOException handler below.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.flush();
            } finally {
                fout.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The share carries a file URI to the saved image, so the receiving app must be able to
        // read that external storage path.
        Uri uri = Uri.fromFile(imageFile);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);

        // The recipient is the email held by the application object; the subject text is fixed.
        String email = ((Coffee) (getActivity().getApplication())).getEmail();
        share.putExtra(Intent.EXTRA_SUBJECT, "Order Detail");
        share.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        share.putExtra(Intent.EXTRA_STREAM, uri);

        share.setType("image/*");
        startActivity(Intent.createChooser(share, "Share image"));
    }

    /**
     * Gives the view bounds from the origin with the requested size, then draws it into a new
     * ARGB_8888 bitmap, so the capture starts at the bitmap's top-left corner whatever the view's
     * position on screen.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, width, height);
        v.draw(c);
        return b;
    }
}
