/*
 * Shows the receipt for one past order passed in the fragment arguments and lets the user share a
 * screenshot of it. onCreateView runs initComponents, which reads the application and the bundle,
 * finds views, wires clicks and schedules setUpLayout 200 ms later. setUpLayout builds one product
 * row per entry of the application's current-area order list, paired by index with the order's own
 * products, then works out fee, VAT and total, fills the car-charging block, and after another 200
 * ms reveals the receipt and clears the session. The send button checks the network, renders the
 * relScreenShot view to a JPEG and opens a share chooser. The host activity must be a HomeActivity
 * and the application a Coffee, since both are cast without checks.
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

import com.hb.coffee.model.OrderCarCharging;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.model.Product;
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

public class OrderReceiptFragment extends BaseFragment implements View.OnClickListener {

    /**
     * lnrCarChargeOrder is shown only when the order carries car-charging data and hidden
     * otherwise.
     */
    private LinearLayout lnrProducts, lnrCarChargeOrder;
    /**
     * Stays null when the arguments are missing or unreadable, and then setUpLayout is never run.
     */
    private OrderHistory orderHistory;
    /**
     * The whole receipt stays hidden until the second delayed runnable in setUpLayout makes it
     * visible.
     */
    private LinearLayout lnrReceipt;
    private Coffee coffee;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Any failure while inflating or setting up is only printed, so the returned view may be
        // null or only partly filled in.
        try {
            rootView = inflater.inflate(R.layout.fragment_order_detail, container, false);
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * The order matters: coffee and orderHistory must be set and the layouts found before
     * setValues schedules setUpLayout, which reads all of them.
     */
    private void initComponents() {
        initialSetUp();
        getBundleData();
        setReferences();
        setClickEvents();
        setValues();
    }

    private void initialSetUp() {
        // Both casts throw ClassCastException if the application or activity is of another type;
        // onCreateView catches that and only prints it.
        coffee = (Coffee) getActivity().getApplication();
        ((HomeActivity) getActivity()).hideCart();
    }

    private void getBundleData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            try {
                orderHistory = (OrderHistory) bundle.getSerializable("orderHistory");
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
        rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
        rootView.findViewById(R.id.btnSend).setOnClickListener(this);
    }

    private void setValues() {
        // Delays filling the receipt by 200 ms. isAdded is checked because the fragment may have
        // been detached in the meantime, and getActivity and getString would then fail.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != orderHistory && isAdded()) {
                    setUpLayout();
                }
            }
        }, 200);
    }


    @Override
    public void onResume() {
        super.onResume();
        coffee.setSelectedFragment("");
    }

    /**
     * Sets the values in the receipt dynamically
     */
    private void setUpLayout() {
        LinearLayout lnrCart = (LinearLayout) rootView.findViewById(R.id.lnrCart);
        TextView txtTransactionId = (TextView) lnrCart.findViewById(R.id.txtTransactionId);
        txtTransactionId.setText(orderHistory.getTransactionId());
        TextView txtPaymentMethod = (TextView) lnrCart.findViewById(R.id.txtPaymentMethod);
        txtPaymentMethod.setText(orderHistory.getPaymentMethod());

        // Must run before the Float.parseFloat of the fee further down, because parsing "-" would
        // throw NumberFormatException.
        if (orderHistory.getFee().equalsIgnoreCase("-"))
            orderHistory.setFee("0");

        // Clears rows from any earlier run so products are not listed twice.
        lnrProducts.removeAllViews();

        if (null != coffee.getCurrentAreaUniqOrderList()) {
            for (int i = 0; i < coffee.getCurrentAreaUniqOrderList().size(); i++) {
                View view;
                view = getActivity().getLayoutInflater().inflate(R.layout.row_order_history_product, null);

                TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
                // The row text is count, " X ", name, for example 2 and Latte give "2 X Latte".
                txtItem.setText(coffee.getCurrentAreaUniqOrderList().get(i).getOrderCount() + " X " + coffee.getCurrentAreaUniqOrderList().get(i).getName());

                String price = getTotalAmountString(coffee.getCurrentAreaUniqOrderList().get(i));

                // Trims a ".00" ending, so "25.00" followed by the currency symbol becomes "25"
                // followed by it, while "25.50" is kept.
                if (!TextUtils.isEmpty(price) && price.contains(".00")) {
                    ((TextView) view.findViewById(R.id.txtPrice)).setText(price.replace(".00", ""));
                } else {
                    ((TextView) view.findViewById(R.id.txtPrice)).setText(price);
                }

                LinearLayout lnrProductInfo = (LinearLayout) view.findViewById(R.id.lnrProductInfo);


                // Vat Info
                View vatInfoView = getActivity().getLayoutInflater().inflate(R.layout.row_vat_info, null);

                TextView txtVatInfo = (TextView) vatInfoView.findViewById(R.id.txtVatInfo);
                TextView txtVatValue = (TextView) vatInfoView.findViewById(R.id.txtVatValue);

                // The VAT row is added only when a percentage exists. Its amount is read from
                // orderHistory's product at the same index i, so both lists must line up and be at
                // least as long as the loop.
                if (null != coffee.getCurrentAreaUniqOrderList().get(i).getVatPercentage()) {
                    txtVatInfo.setText("VAT (" + coffee.getCurrentAreaUniqOrderList().get(i).getVatPercentage() + " %)");
                    txtVatValue.setText(orderHistory.getOrderedProducts().get(i).getVatAmount() + " " + getString(R.string.currency_symbol));
                    lnrProductInfo.addView(vatInfoView);
                }

                String selectedOptions = coffee.getCurrentAreaUniqOrderList().get(i).getSelectedOptionNames();
                // Options are comma-separated, and a literal comma inside a name is written as
                // #comma#. For example "Milk,Extra#comma#hot" gives the rows "- Milk" and "-
                // Extra,hot".
                String[] temp = selectedOptions.split(",");


                for (String option : temp) {
                    View infoView = getActivity().getLayoutInflater().inflate(R.layout.row_product_info, null);
                    TextView textView = (TextView) infoView.findViewById(R.id.txtInfo);
                    if (option.contains("#comma#")) {
                        int pos = option.indexOf("#comma#");
                        String newName = option.replaceAll("#comma#", ",");
                        textView.setText("- " + newName);
                    } else {
                        textView.setText("- " + option);
                    }
                    // Blank pieces, such as from an empty option string or a trailing comma, are
                    // not added as rows.
                    if (!option.trim().equalsIgnoreCase(""))
                        lnrProductInfo.addView(infoView);
                }

                // Every product gets a final pickup row whose value comes from the matching
                // ordered product's getDeliveryTime2.
                View infoView = getActivity().getLayoutInflater().inflate(R.layout.row_product_info, null);
                TextView textView = (TextView) infoView.findViewById(R.id.txtInfo);
                textView.setText("- " + getResources().getString(R.string.pickup_));
                TextView textValue = (TextView) infoView.findViewById(R.id.txtValue);
                textValue.setVisibility(View.VISIBLE);
                textValue.setText(orderHistory.getOrderedProducts().get(i).getDeliveryTime2());
                lnrProductInfo.addView(infoView);

                lnrProducts.addView(view);
            }
        }

        TextView txtArea = (TextView) rootView.findViewById(R.id.txtArea);
        txtArea.setText(orderHistory.getArea());
        TextView txtOrderNo = (TextView) rootView.findViewById(R.id.txtOrderNo);
        txtOrderNo.setText("Ordrenummer." + orderHistory.getOrderCode());
        // An empty fee or total stays 0. A non-numeric value other than the "-" handled above
        // throws NumberFormatException.
        float fee = 0, totalAmount = 0;
        if (!TextUtils.isEmpty(orderHistory.getFee())) {
            fee = Float.parseFloat(orderHistory.getFee());
        }
        if (!TextUtils.isEmpty(orderHistory.getTotalAmount())) {
            totalAmount = Float.parseFloat(orderHistory.getTotalAmount());
        }
        String fees = getPriceInDecimalString(fee + "");

        // The fee text is set only while the fragment is visible. Otherwise txtFee keeps its
        // layout text.
        if (isVisible()) {
            if (fees.contains(".00")) {
                ((TextView) rootView.findViewById(R.id.txtFee)).setText(fees.replace(".00", "") + " " + getResources().getString(R.string.currency_symbol));
            } else {
                ((TextView) rootView.findViewById(R.id.txtFee)).setText(fees + " " + getResources().getString(R.string.currency_symbol));
            }
        }

        double vatAmount = 0;

        // A stored total VAT takes precedence. Without it, VAT is summed from each ordered
        // product, skipping empty amounts.
        if (TextUtils.isEmpty(orderHistory.getTotalVat())) {
            if (null != orderHistory.getOrderedProducts() && orderHistory.getOrderedProducts().size() > 0) {
                for (int i = 0; i < orderHistory.getOrderedProducts().size(); i++) {
                    OrderedProduct orderProduct = orderHistory.getOrderedProducts().get(i);
                    if (!TextUtils.isEmpty(orderProduct.getVatAmount())) {
                        vatAmount += Double.parseDouble(orderProduct.getVatAmount());
                    }
                }
            }
        } else {
            vatAmount = Double.parseDouble(orderHistory.getTotalVat());
        }
        // The shown total is total amount plus fee plus VAT. For example 100, 0 and 25 give
        // "125.00", shown as "125".
        String totalAmmount = getPriceInDecimalString((totalAmount + fee + vatAmount) + "");

        if (totalAmmount.contains(".00")) {
            ((TextView) rootView.findViewById(R.id.txtTotal)).setText(totalAmmount.replace(".00", "") + " " + getResources().getString(R.string.currency_symbol));
        } else {
            ((TextView) rootView.findViewById(R.id.txtTotal)).setText(totalAmmount + " " + getResources().getString(R.string.currency_symbol));
        }

        ((TextView) rootView.findViewById(R.id.txtTransactionId)).setText(orderHistory.getTransactionId());
        ((TextView) rootView.findViewById(R.id.txtPaymentMethod)).setText(orderHistory.getPaymentMethod());
        // For these three payment method texts, compared case-insensitively, the fee and
        // transaction rows are hidden.
        if (orderHistory.getPaymentMethod().equalsIgnoreCase("Pay With Salary") || orderHistory.getPaymentMethod().equalsIgnoreCase("Lønnsfradrag") || orderHistory.getPaymentMethod().equalsIgnoreCase("Avdeling")) {
            rootView.findViewById(R.id.relFee).setVisibility(View.GONE);
            rootView.findViewById(R.id.relTransaction).setVisibility(View.GONE);
        }

        lnrCart.setVisibility(View.VISIBLE);

        TextView txtOrderDate = (TextView) lnrCart.findViewById(R.id.txtOrderDate);
        txtOrderDate.setText(orderHistory.getOrderDate());

        OrderCarCharging orderCarCharge = orderHistory.getOrderCarCharging();

        if (null != orderCarCharge) {

            // When a charging order exists, the total label switches to the charging price text.
            lnrCarChargeOrder.setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.txtOrderTotal)).setText(getString(R.string.price_for_charging_));

            // Charger Name
            if (!TextUtils.isEmpty(orderCarCharge.getChargerName())) {
                TextView txtCarChargerName = (TextView) lnrCarChargeOrder.findViewById(R.id.txtCarChargerName);
                txtCarChargerName.setText("1 X " + orderCarCharge.getChargerName());
            }

            // Total Charge Amount
            String totalChargeAmount = orderCarCharge.getTotalPrice();
            // Empty fields are skipped, and their views keep whatever text the layout gives them.
            if (!TextUtils.isEmpty(totalChargeAmount)) {
                if (totalChargeAmount.contains(".00")) {
                    ((TextView) lnrCarChargeOrder.findViewById(R.id.txtChargePrice)).setText(totalChargeAmount.replace(".00", "") + " " + getResources().getString(R.string.currency_symbol));
                } else {
                    ((TextView) lnrCarChargeOrder.findViewById(R.id.txtChargePrice)).setText(totalChargeAmount + " " + getResources().getString(R.string.currency_symbol));
                }
            }

            // Charging Duration
            String chargeDuration = orderCarCharge.getChargingDuration();

            if (!TextUtils.isEmpty(chargeDuration)) {
                // The duration is taken as a count of minutes. For example 135 gives 135 % 60 = 15
                // and (135 - 15) / 60 = 2, so "2:15m", while 45 gives 0 hours and "45m".
                double ChargeDuration = Double.valueOf(chargeDuration);
                int dChargeDurationHour = (int) ((ChargeDuration - (ChargeDuration % 60)) / 60);
                int dChargeDurationMin = (int) (ChargeDuration % 60);

                // Shown as "hours:minutes" followed by 'm', or only minutes when under an hour
                if (dChargeDurationHour > 0) {
                    chargeDuration = dChargeDurationHour + ":" + dChargeDurationMin + "m";
                } else {
                    chargeDuration = dChargeDurationMin + "m";
                }

                ((TextView) lnrCarChargeOrder.findViewById(R.id.txtChargetime)).setText(chargeDuration);
            }

            // Watt
            String chardedWatt = orderCarCharge.getUsedKW();
            if (!TextUtils.isEmpty(chardedWatt)) {
                ((TextView) lnrCarChargeOrder.findViewById(R.id.txtChargeWatt)).setText(chardedWatt + " kw");
            }
        } else {
            lnrCarChargeOrder.setVisibility(View.GONE);
        }


        // After another 200 ms the receipt is revealed and the hosting activity clears its
        // session. The null check covers the fragment having been detached by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lnrReceipt.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).clearTheSession();
                }
            }
        }, 200);
    }

    /**
     * Commas are removed before parsing, so "1,234.5" becomes 1234.5 and then "1234.50" plus the
     * currency symbol. A null total price throws NullPointerException.
     */
    private String getTotalAmountString(Product orderedProduct) {
        Float totalAmountPerProduct = Float.parseFloat(orderedProduct.getTotalPrice().replace(",", ""));
        return String.format(Locale.US, "%.02f", totalAmountPerProduct) + " " + getResources().getString(R.string.currency_symbol);
    }


    /**
     * @param price
     * @return the Price in 0.00 Format
     */
    private String getPriceInDecimalString(String price) {
        String newPrice = "";
        if (!TextUtils.isEmpty(price)) {
            try {
                Float priceInFlot = Float.parseFloat(price);
                newPrice = String.format(Locale.US, "%.02f", priceInFlot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newPrice;
    }

    /**
     * Treats VAT as the total price minus the base price minus each option price. For example
     * total 40, price 30 and options "5,3" give 10, then 5, then 2, so "2.00". A null product or
     * empty total gives "0.00".
     */
    private String getProductVatAmount(Product orderedProduct) {

        // Calculating VAT Amount From Base Price, Options Price
        double dTotalPrice = 0;
        if (null != orderedProduct) {

            String totalPrice = orderedProduct.getTotalPrice();
            if (!TextUtils.isEmpty(totalPrice)) {
                dTotalPrice = Double.parseDouble(totalPrice);

                String price = orderedProduct.getPrice();
                if (!TextUtils.isEmpty(price)) {
                    dTotalPrice -= Double.parseDouble(price);
                }

                String selectedOptionsPrices = orderedProduct.getSelectedOptionsPrices();
                if (!TextUtils.isEmpty(selectedOptionsPrices)) {
                    String[] optionPricesArray = selectedOptionsPrices.split(",");
                    if (null != optionPricesArray && optionPricesArray.length > 0) {
                        for (String optionPrice : optionPricesArray) {
                            double dOptionPrice;
                            if (!TextUtils.isEmpty(optionPrice)) {
                                dOptionPrice = Double.parseDouble(optionPrice);
                            } else {
                                dOptionPrice = 0;
                            }
                            // The check comes before each subtraction, so the result can still go
                            // below zero. For example total 32, price 30 and option "5" give 2 and
                            // then -3.
                            if (dTotalPrice > 0) {
                                dTotalPrice -= dOptionPrice;
                            }
                        }
                    }
                }
            }
        }
        return String.format(Locale.US, "%.02f", dTotalPrice);
    }

    @Override
    public void onClick(View v) {
        // Only the send button and the menu icon get this listener, set in setClickEvents.
        switch (v.getId()) {
            case R.id.btnSend:
                onSendClick();
                break;
            case R.id.imgMenu:
                ((HomeActivity) getActivity()).getSlidingMenu().showMenu();
                break;
        }
    }


    /**
     * Without a connection, the dialog is handed this method, found by reflection, together with
     * this fragment. getMethod finds only public methods, so the method must stay public and keep
     * this name.
     */
    public void onSendClick() {
        if (CommonUtil.isNetworkConnected(getActivity())) {
            try {
                exportEmailInCSV();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {

                // A NoSuchMethodException here is only printed, and no dialog is shown.
                Method m = getClass().getMethod("onSendClick");
                CommonUtil.showNoInternetDialog(m, this, getActivity());

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shares a screenshot of the receipt
     *
     * @throws IOException
     */
    public void exportEmailInCSV() throws IOException {
        sendScreenShot();
    }

    @Override
    public void update() {


    }

    private void sendScreenShot() {

        // Each share overwrites the same screen.jpg in external storage, and the chooser is not
        // started if writing the file failed.
        String mPath = Environment.getExternalStorageDirectory().toString() + "/screen.jpg";
        // The bitmap uses the view's current width and height. Bitmap.createBitmap throws
        // IllegalArgumentException if either is zero, which onSendClick catches and prints.
        View v1 = rootView.findViewById(R.id.relScreenShot);
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = loadBitmapFromView(v1, v1.getWidth(), v1.getHeight());
        v1.setDrawingCacheEnabled(false);
        OutputStream fout;
        File imageFile = new File(mPath);
        try {
            fout = new FileOutputStream(imageFile);
            try {
                // Compresses as JPEG at quality 90. The finally block closes the stream even when
                // compressing or flushing fails.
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
        // The intent carries a file Uri to the saved image, with a fixed subject and the
        // application's stored email as the single recipient.
        Uri uri = Uri.fromFile(imageFile);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);


        String email = ((Coffee) getActivity().getApplication()).getEmail();

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Order Detail");
        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "Share image"));


    }


    /**
     * Lays the view out again at the origin with the given size and draws it onto a new ARGB_8888
     * bitmap, which the caller owns.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, width, height);
        v.draw(c);
        return b;
    }
}
