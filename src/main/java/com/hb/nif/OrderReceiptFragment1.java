/*
 * Shows a finished order's receipt and lets the user email it as a CSV file. onCreateView inflates
 * the layout and runs initComponent, which reads the serialized "orderReceipt" and "orderHistory"
 * arguments, wires the send button and fills the views. When orderReceipt is present it drives a
 * single subscription row; otherwise orderHistory and the application's current-area order list
 * fill the product rows. The whole layout is only filled when orderHistory is non-null, even on
 * the receipt path. The send button checks connectivity, writes the CSV to external storage and
 * hands it to a chooser through ACTION_SEND.
 */
package com.hb.nif;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderReceipt;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.model.Product;
import com.hb.coffee.utils.CommonUtil;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

public class OrderReceiptFragment1 extends BaseFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Application object cast to Coffee, assigned in initialSetUp; onResume and the cart branch of
     * setUpLayout both dereference it, so they depend on initComponent having got that far.
     */
    private Coffee coffee;

    /**
     * When non-null this takes priority over orderHistory both on screen and in the CSV, standing
     * in for the product list with one subscription line.
     */
    private OrderReceipt orderReceipt;
    private LinearLayout lnrReceipt, lnrProducts;
    /**
     * Gate for rendering: setValues does nothing unless this was found in the arguments.
     */
    private OrderHistory orderHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Every setup step runs inside this try, so a failure part way leaves the remaining
            // steps undone and returns whatever rootView holds, or null if inflation itself threw.
            rootView = inflater.inflate(R.layout.fragment_order_detail, container, false);
            initComponent(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // coffee is only set by initComponent, so this relies on onCreateView having reached
        // initialSetUp.
        coffee.setSelectedFragment("");
    }

    /**
     * Order matters: coffee and the two models must exist and lnrProducts and lnrReceipt must be
     * looked up before setValues renders with them.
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
        // getActivity() must be a HomeActivity; any other host throws ClassCastException, which
        // onCreateView catches, skipping the rest of setup.
        coffee = (Coffee) getActivity().getApplication();
    }

    /**
     * Each key is read in its own try, so a bad value under one key still lets the other be read;
     * absent keys leave the field null.
     */
    private void getBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                orderReceipt = (OrderReceipt) bundle.getSerializable("orderReceipt");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                orderHistory = (OrderHistory) bundle.getSerializable("orderHistory");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setReferences(View root) {
        // Lookups go through the rootView field, which onCreateView assigned before calling
        // initComponent.
        lnrReceipt = (LinearLayout) rootView.findViewById(R.id.lnrReceipt);
        lnrProducts = (LinearLayout) rootView.findViewById(R.id.lnrProducts);
    }

    private void setClickEvents() {
        rootView.findViewById(R.id.btnSend).setOnClickListener(this);
    }

    private void setValues() {
        if (orderHistory != null) {
            setUpLayout();
        }
    }

    /**
     * Fills one of three alternative sections (subscription, cart, vending) plus the shared area,
     * order number, fee, total and product rows, then reveals the receipt after a short delay.
     */
    private void setUpLayout() {

        LinearLayout lnrSubscription = (LinearLayout) rootView.findViewById(R.id.lnrSubscription);
        LinearLayout lnrCart = (LinearLayout) rootView.findViewById(R.id.lnrCart);
        LinearLayout lnrAutomater = (LinearLayout) rootView.findViewById(R.id.lnrAutomater);

        if (orderReceipt != null) {
            ((TextView) lnrCart.findViewById(R.id.txtTransactionId)).setText(orderReceipt.getOrderHistory().getTransactionId());
            ((TextView) lnrCart.findViewById(R.id.txtPaymentMethod)).setText(orderReceipt.getOrderHistory().getPaymentMethod());

            // A fee of "-" is rewritten to "0" on the model itself so the Float.parseFloat in the
            // total below does not throw; e.g. amount "50" with fee "-" gives total "50.00".
            if (orderReceipt.getOrderHistory().getFee().equalsIgnoreCase("-")) {
                orderReceipt.getOrderHistory().setFee("0");
            }

            // Clearing first keeps a repeated render from stacking duplicate rows.
            lnrProducts.removeAllViews();
            View view = null;

            // The receipt path always shows exactly one row, "1 x " plus the subscription name,
            // priced from the subscription data rather than the order total.
            view = getActivity().getLayoutInflater().inflate(R.layout.row_order_history_product, null);
            ((TextView) view.findViewById(R.id.txtItem)).setText("1 x " + orderReceipt.getBuySubscriptionData().getSubscription());
            ((TextView) view.findViewById(R.id.txtPrice)).setText(getPriceInDecimalString((orderReceipt.getBuySubscriptionData().getPrice())) + " " + getResources().getString(R.string.currency_symbol));
            lnrProducts.addView(view);

            ((TextView) rootView.findViewById(R.id.txtArea)).setText(orderReceipt.getOrderHistory().getArea());
            ((TextView) rootView.findViewById(R.id.txtOrderNo)).setText("Ordrenummer." + orderReceipt.getOrderHistory().getOrderCode());
            ((TextView) rootView.findViewById(R.id.txtFee)).setText(getPriceInDecimalString(orderReceipt.getOrderHistory().getFee()));

            ((TextView) rootView.findViewById(R.id.txtTotal)).setText(getPriceInDecimalString("" + (Float.parseFloat(orderReceipt.getOrderHistory().getTotalAmount()) + Float.parseFloat((orderReceipt.getOrderHistory().getFee())))));

            // Either payment label, compared case-insensitively, hides the fee and transaction
            // rows.
            if (orderReceipt.getOrderHistory().getPaymentMethod().equalsIgnoreCase("Pay With Salary") || orderReceipt.getOrderHistory().getPaymentMethod().equalsIgnoreCase("L\u00f8nnsfradrag")) {
                rootView.findViewById(R.id.relFee).setVisibility(View.GONE);
                rootView.findViewById(R.id.relTransaction).setVisibility(View.GONE);
            }

            // Area "Abonnementer" shows the subscription section; any area matching neither this
            // nor the vending check leaves the three sections with the visibility the layout gave
            // them.
            if (orderReceipt.getOrderHistory().getArea().equalsIgnoreCase("Abonnementer")) {

                lnrSubscription.setVisibility(View.VISIBLE);
                lnrCart.setVisibility(View.GONE);
                lnrAutomater.setVisibility(View.GONE);

                ((TextView) lnrSubscription.findViewById(R.id.txtTransactionId)).setText(orderReceipt.getOrderHistory().getTransactionId());
                ((TextView) lnrSubscription.findViewById(R.id.txtPaymentMethod)).setText(orderReceipt.getOrderHistory().getPaymentMethod());

                ((TextView) lnrSubscription.findViewById(R.id.txtStartDate)).setText(orderReceipt.getBuySubscriptionData().getStartDate());
                ((TextView) lnrSubscription.findViewById(R.id.txtEndDate)).setText(orderReceipt.getBuySubscriptionData().getEndDate());

                ((TextView) lnrSubscription.findViewById(R.id.txtOrderDate)).setText(orderReceipt.getOrderHistory().getOrderDate());

            } else if (orderReceipt.getOrderHistory().getArea().equalsIgnoreCase("Automater") || orderReceipt.getOrderHistory().getArea().equalsIgnoreCase(getString(R.string.automater))) {

                // Vending area, matched by the literal or the localized string resource.
                lnrSubscription.setVisibility(View.GONE);
                lnrCart.setVisibility(View.GONE);
                lnrAutomater.setVisibility(View.VISIBLE);

                ((TextView) lnrAutomater.findViewById(R.id.txtTransactionId)).setText(orderReceipt.getOrderHistory().getTransactionId());
                ((TextView) lnrAutomater.findViewById(R.id.txtPaymentMethod)).setText(orderReceipt.getOrderHistory().getPaymentMethod());
                ((TextView) lnrAutomater.findViewById(R.id.txtOrderDate)).setText(orderReceipt.getOrderHistory().getOrderDate());

            }

        } else {
            ((TextView) lnrCart.findViewById(R.id.txtTransactionId)).setText(orderHistory.getTransactionId());
            ((TextView) lnrCart.findViewById(R.id.txtPaymentMethod)).setText(orderHistory.getPaymentMethod());

            ((TextView) lnrSubscription.findViewById(R.id.txtTransactionId)).setText(orderHistory.getTransactionId());
            ((TextView) lnrSubscription.findViewById(R.id.txtPaymentMethod)).setText(orderHistory.getPaymentMethod());

            ((TextView) lnrAutomater.findViewById(R.id.txtTransactionId)).setText(orderHistory.getTransactionId());
            ((TextView) lnrAutomater.findViewById(R.id.txtPaymentMethod)).setText(orderHistory.getPaymentMethod());

            // Same "-" to "0" rewrite as the receipt branch, needed before the total is parsed.
            if (orderHistory.getFee().equalsIgnoreCase("-")) {
                orderHistory.setFee("0");
            }

            lnrProducts.removeAllViews();
            View view = null;

            // Rows come from the application's current-area list, not from orderHistory's ordered
            // products, which the CSV uses; a null list leaves the product area empty. Example:
            // count 2 and total price "12.5" gives "2 X name" and "25.00" plus the currency
            // symbol.
            if (coffee.getCurrentAreaUniqOrderList() != null) {
                for (int i = 0; i < coffee.getCurrentAreaUniqOrderList().size(); i++) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.row_order_history_product, null);
                    ((TextView) view.findViewById(R.id.txtItem)).setText(coffee.getCurrentAreaUniqOrderList().get(i).getOrderCount() + " X " + coffee.getCurrentAreaUniqOrderList().get(i).getName());
                    ((TextView) view.findViewById(R.id.txtPrice)).setText(getTotalAmountString(coffee.getCurrentAreaUniqOrderList().get(i)));
                    lnrProducts.addView(view);
                }
            }

            ((TextView) rootView.findViewById(R.id.txtArea)).setText(orderHistory.getArea());
            ((TextView) rootView.findViewById(R.id.txtOrderNo)).setText("Ordrenummer." + orderHistory.getOrderCode());
            ((TextView) rootView.findViewById(R.id.txtFee)).setText(getPriceInDecimalString(orderHistory.getFee()) + " " + getResources().getString(R.string.currency_symbol));
            ((TextView) rootView.findViewById(R.id.txtTotal)).setText(getPriceInDecimalString("" + (Float.parseFloat(orderHistory.getTotalAmount()) + Float.parseFloat((orderHistory.getFee())))) + " " + getResources().getString(R.string.currency_symbol));

            ((TextView) rootView.findViewById(R.id.txtTransactionId)).setText(orderHistory.getTransactionId());
            ((TextView) rootView.findViewById(R.id.txtPaymentMethod)).setText(orderHistory.getPaymentMethod());

            // Same case-insensitive payment label check as the receipt branch, hiding fee and
            // transaction rows.
            if (orderHistory.getPaymentMethod().equalsIgnoreCase("Pay With Salary") || orderHistory.getPaymentMethod().equalsIgnoreCase("L\u00f8nnsfradrag")) {
                rootView.findViewById(R.id.relFee).setVisibility(View.GONE);
                rootView.findViewById(R.id.relTransaction).setVisibility(View.GONE);
            }

            // Anything other than the vending area falls to the cart section, which reads the
            // first ordered product's delivery time, so that list must be non-empty or the
            // IndexOutOfBoundsException is caught in onCreateView.
            if (orderHistory.getArea().equalsIgnoreCase("Automater") || orderHistory.getArea().equalsIgnoreCase(getResources().getString(R.string.automater))) {

                lnrSubscription.setVisibility(View.GONE);
                lnrCart.setVisibility(View.GONE);
                lnrAutomater.setVisibility(View.VISIBLE);

                ((TextView) lnrAutomater.findViewById(R.id.txtOrderDate)).setText(orderHistory.getOrderDate());

            } else {
                lnrSubscription.setVisibility(View.GONE);
                lnrCart.setVisibility(View.VISIBLE);
                lnrAutomater.setVisibility(View.GONE);

                ((TextView) lnrCart.findViewById(R.id.txtOrderDate)).setText(orderHistory.getOrderDate());
                ((TextView) lnrCart.findViewById(R.id.txtPickUpDate)).setText(orderHistory.getOrderedProducts().get(0).getDeliveryTime2());
            }

        }

        // The Handler is created on the main thread here, so the runnable runs there after 200 ms;
        // the session is only cleared if the fragment is still attached.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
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
     * Unit price string times the integer order count, formatted with Locale.US so the decimal
     * separator is always a dot; e.g. "12.5" × 2 = 25.0 → "25.00" plus a space and the currency
     * symbol.
     */
    private String getTotalAmountString(Product orderedProduct) {

        Float totalAmountPerProduct = Float.parseFloat(orderedProduct.getTotalPrice());
        Float totalAmount;
        totalAmount = totalAmountPerProduct * orderedProduct.getOrderCount();
        return String.format(Locale.US, "%.02f", totalAmount) + " " + getResources().getString(R.string.currency_symbol);
    }

    /**
     * Both total and quantity are strings parsed as floats; e.g. "10" × "3" = 30.0 → "30.00".
     * Non-numeric input throws NumberFormatException, which reaches onSendClick's catch.
     */
    private String getTotalAmountString(OrderedProduct orderedProduct) {

        Float totalAmountPerProduct = Float.parseFloat(orderedProduct.getTotal());
        Float totalAmount;
        totalAmount = totalAmountPerProduct * Float.parseFloat(orderedProduct.getQuantity());
        return String.format(Locale.US, "%.02f", totalAmount) + " " + getResources().getString(R.string.currency_symbol);
    }

    /**
     * Returns "" when the input cannot be parsed, including null, since the catch takes every
     * Exception; e.g. "7" → "7.00", "-" → "".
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
     * Commas and line breaks become spaces so free text cannot split a CSV field or row;
     * String.valueOf turns null into the text "null".
     */
    private static String withoutCommas(String value) {
        return String.valueOf(value).replace(',', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    @Override
    public void onClick(View v) {
        // Only btnSend is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.btnSend:
                onSendClick();
                break;
        }
    }

    /**
     * Public because it is looked up by name through reflection and passed with this to
     * showNoInternetDialog; renaming it makes getMethod throw NoSuchMethodException, which is only
     * logged.
     */
    public void onSendClick() {
        if (CommonUtil.isNetworkConnected(getActivity())) {
            try {
                exportEmailInCSV();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in writing or sending the CSV ends here with a short toast.
                Toast.makeText(getActivity(), "Export Error", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                Method m = this.getClass().getMethod("onSendClick");
                CommonUtil.showNoInternetDialog(m, this, getActivity());
                return;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Writes a header and data rows to subscription.csv under a "Folder" directory on external
     * storage, then offers it as an attachment. IOException from creating or writing the file
     * propagates to onSendClick.
     */
    public void exportEmailInCSV() throws IOException {

        File folder = new File(Environment.getExternalStorageDirectory() +
                "/Folder");
        // var is true only when the directory is created on this call; an existing folder leaves
        // it false.
        boolean var = false;
        if (!folder.exists())
            var = folder.mkdir();

        System.out.println("" + var);

        final String filename = folder.toString() + "/" + "subscription.csv";


        // FileWriter without the append flag truncates, so each export replaces the previous file.
        FileWriter fw = new FileWriter(filename);
        // The finally closes the writer even when a row throws, after which the exception still
        // propagates.
        try {

        //Location,Area,Comment,ProductName,Quantity,SelectedOptionsNames,CategoryName,Total,OrderId

        fw.append("Location");
        fw.append(',');
        fw.append("Area");
        fw.append(',');
        fw.append("Comment");
        fw.append(',');
        fw.append("ProductName");
        fw.append(',');
        fw.append("Quantity");
        fw.append(',');
        fw.append("SelectedOptionsNames");
        fw.append(',');
        fw.append("CategoryName");
        fw.append(',');
        fw.append("Total");
        fw.append(',');
        fw.append("OrderId");

        // Header has nine columns; every data row must supply values in the same order.
        fw.append('\n');

        // Receipt row: quantity is fixed at 1, options and category are "-", and the total is the
        // raw amount string without formatting or currency symbol.
        if (orderReceipt != null) {

            fw.append(orderReceipt.getOrderHistory().getLocation()
                    + "," + orderReceipt.getOrderHistory().getArea()
                    + "," + withoutCommas(orderReceipt.getOrderHistory().getComment())
                    + "," + orderReceipt.getBuySubscriptionData().getSubscription()
                    + "," + 1
                    + "," + "-"
                    + "," + "-"
                    + "," + orderReceipt.getOrderHistory().getTotalAmount()
                    + "," + orderReceipt.getOrderHistory().getOrderId());
            fw.append('\n');

        } else {

            // One row per ordered product; the total column goes through getTotalAmountString, so
            // it carries two decimals and the currency symbol, unlike the receipt row.
            for (int i = 0; i < orderHistory.getOrderedProducts().size(); i++) {

                fw.append(orderHistory.getLocation()
                        + "," + orderHistory.getArea()
                        + "," + withoutCommas(orderHistory.getComment())
                        + "," + orderHistory.getOrderedProducts().get(i).getName()
                        + "," + orderHistory.getOrderedProducts().get(i).getQuantity()
                        + "," + orderHistory.getOrderedProducts().get(i).getSelectedOptionsWithoutCommaText()
                        + "," + orderHistory.getOrderedProducts().get(i).getCategoryName()
                        + "," + getTotalAmountString(orderHistory.getOrderedProducts().get(i))
                        + "," + orderHistory.getOrderedProducts().get(i).getOrderId());
                fw.append('\n');
            }

        }
        } finally {
            fw.close();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        // This second setType replaces "text/plain", so the intent carries the email directory
        // type.
        intent.setType("vnd.android.cursor.dir/email");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Order Detail CSV");
        intent.putExtra(Intent.EXTRA_TEXT, "Sent from my Android");
        File file = new File(filename);

        // The file URI is attached only when the file exists and is readable; otherwise a toast is
        // shown and no chooser opens.
        if (file.exists() && file.canRead()) {
            Uri uri = Uri.fromFile(file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(intent, "Send email..."));
        } else {
            Toast.makeText(getActivity(), "Attachment Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Required by BaseFragment; nothing to refresh here.
     */
    @Override
    public void update() {

    }
}
