/*
 * Shows the receipt of a subscription purchase and lets the user share it as an image.
 * onCreateView runs setup in a fixed order: it hides the cart and fetches the application object,
 * reads the OrderReceipt argument, finds the containers, wires the menu and send buttons, and then
 * schedules the layout fill. setUpLayout copies the receipt's order history and subscription data
 * into text views, then reveals the receipt a moment later. When a network is available, the send
 * button draws the screenshot area into a bitmap, saves it as a JPEG and opens a share chooser
 * addressed to the account's e-mail.
 */
package com.hb.nif;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.coffee.model.OrderReceipt;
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

public class AbonnementerOrderReceiptFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Set once in onCreateView; every later lookup goes through this view, including the delayed
	 * layout fill and the screenshot.
	 */
	private View rootView;
	private Coffee coffee;
	private OrderReceipt orderReceipt;
	private LinearLayout lnrReceipt, lnrProducts;

	/**
	 * Setup exceptions are only printed, so the view is still returned when later steps were
	 * skipped; if inflation itself fails, the return value is null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			rootView = inflater.inflate(R.layout.fragment_order_receipt_abonnementer, container, false);
			initComponent(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on coffee having been assigned by initialSetUp inside onCreateView, which runs
		// before onResume.
		coffee.setSelectedFragment("");
	}

	/**
	 * The order matters: the argument is read before setValues checks it, and the container
	 * references must exist before the delayed setUpLayout uses them.
	 */
	private void initComponent(View rootView) {
		initialSetUp();
		getBundleData();
		setReferences(rootView);
		setClickEvents();
		setValues();
	}

	/**
	 * Casts the host to HomeActivity, so a different host activity throws here, and onCreateView's
	 * catch swallows the exception.
	 */
	private void initialSetUp() {
		((HomeActivity) getActivity()).hideCart();
		coffee = (Coffee) getActivity().getApplication();
	}

	private void getBundleData() {

		Bundle bundle = getArguments();
		if (bundle != null) {

			// A missing or wrongly typed "orderReceipt" argument leaves orderReceipt null, which
			// setValues treats as nothing to show.
			try {
				orderReceipt = (OrderReceipt) bundle.getSerializable("orderReceipt");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private void setReferences(View view) {
		lnrReceipt = (LinearLayout) rootView.findViewById(R.id.lnrReceipt);
		lnrProducts = (LinearLayout) rootView.findViewById(R.id.lnrProducts);
	}

	private void setClickEvents() {
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
		rootView.findViewById(R.id.btnSend).setOnClickListener(this);
	}

	private void setValues() {
		// Layout filling waits 400 ms, so it runs after onCreateView has returned; the null check
		// inside covers a missing or unreadable argument, and nothing is filled once the screen
		// has been left.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (orderReceipt != null && isAdded()) {
					setUpLayout();
				}
			}
		}, 400);
	}

	/**
	 * Fills the views from orderReceipt and reveals lnrReceipt after a further 200 ms, so the
	 * receipt appears about 600 ms after creation.
	 */
	private void setUpLayout() {

		LinearLayout lnrSubscription = (LinearLayout) rootView.findViewById(R.id.lnrSubscription);
		if (orderReceipt != null) {
			// A fee of "-" is rewritten to "0" on the shared order history, so both the fee text
			// and the total below can parse it as a number.
			if (orderReceipt.getOrderHistory().getFee().equalsIgnoreCase("-")) {
				orderReceipt.getOrderHistory().setFee("0");
			}
			// Clears earlier rows so that only one line is shown: "1 x " followed by the
			// subscription name, with its price.
			lnrProducts.removeAllViews();
			View view = getActivity().getLayoutInflater().inflate(R.layout.row_order_history_product, null);
			((TextView) view.findViewById(R.id.txtItem)).setText("1 x " + orderReceipt.getBuySubscriptionData().getSubscription());
			String price = getPriceInDecimalString(orderReceipt.getBuySubscriptionData().getPrice()) + " " + getResources().getString(R.string.currency_symbol);
			// Whole amounts drop their decimals: "49" formats to "49.00" plus the symbol and is
			// shown as "49" plus the symbol, while "49.5" stays "49.50".
			if (price.contains(".00")) {
				((TextView) view.findViewById(R.id.txtPrice)).setText(price.replace(".00", ""));
			} else {
				((TextView) view.findViewById(R.id.txtPrice)).setText(price);
			}
			lnrProducts.addView(view);
			((TextView) rootView.findViewById(R.id.txtArea)).setText(orderReceipt.getOrderHistory().getArea());
			((TextView) rootView.findViewById(R.id.txtOrderNo)).setText("Ordrenummer."+ orderReceipt.getOrderHistory().getOrderCode());
			((TextView) rootView.findViewById(R.id.txtFee)).setText(getPriceInDecimalString(orderReceipt.getOrderHistory().getFee()) + " " + getResources().getString(R.string.currency_symbol));
			
			// The total is the order amount plus the fee, e.g. "120" and "15" give 135.0, which
			// formats as "135.00" and is shown as "135" with the symbol; the fee row above keeps
			// its ".00".
			String totalAmmount =  getPriceInDecimalString("" + (Float.parseFloat(orderReceipt.getOrderHistory().getTotalAmount()) + Float.parseFloat(orderReceipt.getOrderHistory().getFee()))) + " " + getResources().getString(R.string.currency_symbol);
			if (totalAmmount.contains(".00")) {
				((TextView) rootView.findViewById(R.id.txtTotal)).setText(totalAmmount.replace(".00", ""));
			} else {
			((TextView) rootView.findViewById(R.id.txtTotal)).setText(totalAmmount);
			}
			// For the three listed payment methods, compared without regard to case, both the fee
			// row and the transaction row are hidden.
			if(orderReceipt.getOrderHistory().getPaymentMethod().equalsIgnoreCase("Pay With Salary") || orderReceipt.getOrderHistory().getPaymentMethod().equalsIgnoreCase("Lønnsfradrag") ||orderReceipt.getOrderHistory().getPaymentMethod().equalsIgnoreCase("Avdeling") ){
				rootView.findViewById(R.id.relFee).setVisibility(View.GONE);
				rootView.findViewById(R.id.relTransaction).setVisibility(View.GONE);
			}

			// Only an area equal to "Abonnementer", ignoring case, shows the subscription block
			// with the transaction id, payment method, start, end and order dates.
			if (orderReceipt.getOrderHistory().getArea().equalsIgnoreCase("Abonnementer")) {

				lnrSubscription.setVisibility(View.VISIBLE);

				((TextView) lnrSubscription.findViewById(R.id.txtTransactionId)).setText(orderReceipt.getOrderHistory().getTransactionId());
				((TextView) lnrSubscription.findViewById(R.id.txtPaymentMethod)).setText(orderReceipt.getOrderHistory().getPaymentMethod());
				((TextView) lnrSubscription.findViewById(R.id.txtStartDate)).setText(orderReceipt.getOrderHistory().getOrderSubscription().getStartDate());
				((TextView) lnrSubscription.findViewById(R.id.txtEndDate)).setText(orderReceipt.getOrderHistory().getOrderSubscription().getEndDate());
				((TextView) lnrSubscription.findViewById(R.id.txtOrderDate)).setText(orderReceipt.getOrderHistory().getOrderDate());

			}
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				lnrReceipt.setVisibility(View.VISIBLE);
			}
		}, 200);
	}

	/**
	 * Multiplies the unit price by the order count and formats the result under Locale.US so the
	 * separator is always a dot, e.g. "12.5" × 3 gives "37.50" plus the symbol; a non-numeric
	 * price throws NumberFormatException.
	 */
	private String getTotalAmountString(Product orderedProduct) {
		Float totalAmountPerProduct = Float.parseFloat(orderedProduct.getTotalPrice());

		Float totalAmount = totalAmountPerProduct * orderedProduct.getOrderCount();
		return String.format(Locale.US, "%.02f", totalAmount) + " " + getResources().getString(R.string.currency_symbol);
	}

	/**
	 * Works like the Product overload, except that the quantity is also a string parsed as a
	 * float, e.g. "10" and "2" give "20.00" plus the symbol.
	 */
	private String getTotalAmountString(OrderedProduct orderedProduct) {
		Float totalAmountPerProduct = Float.parseFloat(orderedProduct.getTotal());

		Float totalAmount = totalAmountPerProduct * Float.parseFloat(orderedProduct.getQuantity());
		return String.format(Locale.US, "%.02f", totalAmount) + " " + getResources().getString(R.string.currency_symbol);
	}
	
	/**
	 * Returns the value with exactly two decimals, e.g. "7" becomes "7.00"; unparsable or null
	 * input is printed and yields an empty string, so the caller shows only the space and the
	 * symbol.
	 */
	private String getPriceInDecimalString(String price) {
		String newPrice ="";
		try {
			Float priceInFlot = Float.parseFloat(price);
			newPrice = String.format(Locale.US, "%.02f", priceInFlot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newPrice;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMenu:
			((HomeActivity) getActivity()).getSlidingMenu().showMenu();
			break;
		case R.id.btnSend:
			onSendClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Must stay public, because getMethod finds only public methods and would otherwise throw
	 * NoSuchMethodException; when offline, the dialog helper receives this method's handle
	 * together with this fragment.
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
			Method m = this.getClass().getMethod("onSendClick");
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

	// Renders the receipt view to a JPEG and shares it by e-mail
	private void sendScreenShot() {
		// The file path never changes, so each send overwrites the previous image at the external
		// storage root.
		String mPath = android.os.Environment.getExternalStorageDirectory().toString() + "/screen.jpg";
		View v = rootView.findViewById(R.id.relScreenShot);
		v.setDrawingCacheEnabled(true);
		// Uses the view's current size; before layout that size is zero, and Bitmap.createBitmap
		// then throws IllegalArgumentException.
		Bitmap b = loadBitmapFromView(v, v.getWidth(), v.getHeight());

		v.setDrawingCacheEnabled(false);

		File imageFile = new File(mPath);

		try {
			OutputStream fout = new FileOutputStream(imageFile);
			try {
				b.compress(Bitmap.CompressFormat.JPEG, 90, fout);
				fout.flush();
			} finally {
				fout.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the file cannot be opened or written, the method returns without showing the
			// chooser.
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Uri uri = Uri.fromFile(imageFile);

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// The recipient is the e-mail held by the application object, and the JPEG is attached as
		// a file URI in EXTRA_STREAM.
		String email = ((Coffee) getActivity().getApplication()).getEmail();

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Order Detail");
		shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("image/*");
		startActivity(Intent.createChooser(shareIntent, "Share image"));

	}

	/**
	 * Lays the view out at the origin with the given size and draws it into a new ARGB_8888
	 * bitmap, so the picture covers exactly width × height pixels.
	 */
	public static Bitmap loadBitmapFromView(View v, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(0, 0, width, height);
		v.draw(c);
		return b;
	}

}
