/*
 * Shows the receipt of an order whose OrderHistory arrives as the "orderHistory" argument, and
 * lets the user share it as an image. onCreateView runs setup in order: it hides the cart and
 * fetches the application object, reads the argument, finds the receipt container, wires the menu
 * and send buttons, and then fills the views at once when an order history is present. After the
 * fill, a 200 ms delay reveals the receipt and asks HomeActivity to clear its session. When a
 * network is available, sending draws the screenshot area into a JPEG and opens a chooser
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

import com.hb.coffee.model.OrderHistory;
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

public class AutomaterOrderReceiptFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private Coffee coffee;
	private OrderReceipt orderReceipt;
	private LinearLayout lnrReceipt;
	/**
	 * The only order data this screen reads; it stays null when no "orderHistory" argument was
	 * passed.
	 */
	private OrderHistory orderHistory;

	/**
	 * Setup exceptions are only printed and the view is still returned, even if the buttons were
	 * never wired.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			rootView = inflater.inflate(R.layout.fragment_automater_order_receipt, container, false);
			initComponent(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on coffee having been assigned by initialSetUp during onCreateView.
		coffee.setSelectedFragment("");
	}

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

		Bundle bundle = getArguments();
		if (bundle != null) {

			// A wrongly typed argument throws ClassCastException here; nothing catches it locally,
			// so it reaches onCreateView's catch and the remaining setup steps are skipped.
			orderHistory = (OrderHistory) bundle.getSerializable("orderHistory");

		}

	}

	private void setReferences(View view) {
		lnrReceipt = (LinearLayout) rootView.findViewById(R.id.lnrReceipt);
	}

	private void setClickEvents() {
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
		rootView.findViewById(R.id.btnSend).setOnClickListener(this);
	}

	/**
	 * Fills the views synchronously inside onCreateView; with no order history, nothing is filled
	 * and lnrReceipt is never made visible from this class.
	 */
	private void setValues() {
		if (orderHistory != null) {

			setUpLayout();
		}
	}

	private void setUpLayout() {

		LinearLayout lnrAutomater = (LinearLayout) rootView.findViewById(R.id.lnrAutomat);

		// A fee of "-" or "" becomes "0" on the passed-in object, so the fee and total texts below
		// can parse it.
		if(orderHistory.getFee().equalsIgnoreCase("-") || orderHistory.getFee().equalsIgnoreCase("")){
			orderHistory.setFee("0");
		}
		

		((TextView) rootView.findViewById(R.id.txtArea)).setText(orderHistory.getArea());
		((TextView) rootView.findViewById(R.id.txtOrderNo)).setText("Ordrenummer."+orderHistory.getOrderCode());
		((TextView) rootView.findViewById(R.id.txtFee)).setText(getPriceInDecimalString(orderHistory.getFee()) + " " + getResources().getString(R.string.currency_symbol));
		((TextView) rootView.findViewById(R.id.txtPrice)).setText(getPriceInDecimalString("" +  Float.parseFloat(orderHistory.getTotalAmount())) + " " + getResources().getString(R.string.currency_symbol));
		
		// The price row shows the order amount alone, e.g. "120" gives 120.0 and is shown as
		// "120.00"; the total adds the fee, so a fee of "15" gives "135.00"; both keep their
		// ".00".
		if (!orderHistory.getFee().equalsIgnoreCase("")) {
			((TextView) rootView.findViewById(R.id.txtTotal)).setText(getPriceInDecimalString(""+(Float.parseFloat(orderHistory.getTotalAmount()) + Float.parseFloat(orderHistory.getFee()))) + " " + getResources().getString(R.string.currency_symbol));
		} else {
			((TextView) rootView.findViewById(R.id.txtTotal)).setText(getPriceInDecimalString(""+( Float.parseFloat(orderHistory.getTotalAmount())))+ " "+ getResources().getString(R.string.currency_symbol));
		}
		((TextView) rootView.findViewById(R.id.txtPaymentMethod)).setText(orderHistory.getPaymentMethod());
		((TextView) rootView.findViewById(R.id.txtAutomat)).setText(orderHistory.getComment());
		// Only the fee row is hidden for these three payment methods; the comparison ignores case.
		if(orderHistory.getPaymentMethod().equalsIgnoreCase("Pay With Salary") || orderHistory.getPaymentMethod().equalsIgnoreCase("Lønnsfradrag") ||orderHistory.getPaymentMethod().equalsIgnoreCase("Avdeling") ){
			rootView.findViewById(R.id.relFee).setVisibility(View.GONE);
		}

		// The area is compared, ignoring case, with both the literal "Automater" and the localized
		// R.string.automater.
		if (orderHistory.getArea().equalsIgnoreCase("Automater") || orderHistory.getArea().equalsIgnoreCase(getString(R.string.automater))) {

			((TextView) lnrAutomater.findViewById(R.id.txtOrderDate)).setText(orderHistory.getOrderDate());
			((TextView) lnrAutomater.findViewById(R.id.txtOrderDate)).setText(orderHistory.getOrderDate());
		}
		// After 200 ms the receipt appears; the getActivity check prevents calling clearTheSession
		// on a null activity once the fragment has been detached.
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
	 * Unit price times order count, formatted with a dot and two decimals, e.g. "2.5" × 4 gives
	 * "10.00" plus the symbol.
	 */
	private String getTotalAmountString(Product orderedProduct) {
		Float totalAmountPerProduct = Float.parseFloat(orderedProduct.getTotalPrice());

		Float totalAmount = totalAmountPerProduct * orderedProduct.getOrderCount();
		return String.format(Locale.US, "%.02f", totalAmount) + " " + getResources().getString(R.string.currency_symbol);
	}

	/**
	 * Both the total and the quantity are strings parsed as floats, so non-numeric input throws
	 * NumberFormatException.
	 */
	private String getTotalAmountString(OrderedProduct orderedProduct) {
		Float totalAmountPerProduct = Float.parseFloat(orderedProduct.getTotal());

		Float totalAmount = totalAmountPerProduct * Float.parseFloat(orderedProduct.getQuantity());
		return String.format(Locale.US, "%.02f", totalAmount) + " " + getResources().getString(R.string.currency_symbol);
	}

	/**
	 * Gives two decimals, e.g. "3" becomes "3.00"; on a parse failure it prints the error and
	 * returns an empty string.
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
	 * getMethod finds only public methods, so this method must remain public or the offline branch
	 * throws NoSuchMethodException.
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
		// The same file name is reused, so each send replaces the previous image.
		String mPath = android.os.Environment.getExternalStorageDirectory().toString() + "/screen.jpg";
		View v = rootView.findViewById(R.id.relScreenShot);
		v.setDrawingCacheEnabled(true);
		// A view that has not been laid out has zero width or height, which makes
		// Bitmap.createBitmap throw.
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
			// A write failure ends the method before any share intent is built.
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Uri uri = Uri.fromFile(imageFile);

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// The account e-mail from the application object becomes the sole EXTRA_EMAIL recipient.
		String email = ((Coffee) getActivity().getApplication()).getEmail();

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Order Detail");
		shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("image/*");
		startActivity(Intent.createChooser(shareIntent, "Share image"));

	}

	/**
	 * Forces the view's bounds to the given size at the origin before drawing, so the bitmap
	 * matches those dimensions.
	 */
	public static Bitmap loadBitmapFromView(View v, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(0, 0, width, height);
		v.draw(c);
		return b;
	}

}
