/*
 * Shows one product from the local database, refreshes it from the server, and lets the user pick
 * options and a quantity before adding it to the current area's order list. That list lives on the
 * shared Coffee application object, together with a de-duplicated copy, the current area number
 * and the outcome of the last server call. Every add goes through
 * freezeCurrentAreaSavedOfflineStock. When online, it first sends any entries that were added
 * while offline to the server and reconciles each reported issue through the do...Issue helpers.
 * Only if no issue comes back does it call addToBasket, which freezes stock on the server or, when
 * offline, lowers the local stock and appends the entries itself. Server calls run on plain
 * threads and come back through runOnUiThread or a Handler before views or the order list are
 * touched; updateUI re-reads the product from the database, so getDataFromServer writes the
 * database before calling it.
 */
package com.hb.nif;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.hb.coffee.animation.AnimatorPath;
import com.hb.coffee.animation.PathEvaluator;
import com.hb.coffee.animation.PathPoint;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOption;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.FragmentUtils;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.utils.Constants;
import com.hb.nif.utils.StaticUtils;
import com.lukedeighton.wheelview.CircleDrawable;
import com.lukedeighton.wheelview.TextDrawable;
import com.lukedeighton.wheelview.WheelView;
import com.lukedeighton.wheelview.adapter.WheelArrayAdapter;
import com.lukedeighton.wheelview.utils.MaterialColor;
import com.splunk.mint.Mint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The fragment is its own click, long-click and view-animation listener. The end of the zoom-out
 * animation is what finally triggers an add chosen on the quantity wheel.
 */
public class ProductDetailFragment extends BaseFragment implements OnClickListener, OnLongClickListener, AnimationListener {
	public static final String TAG = ProductDetailFragment.class.getSimpleName();
	/**
	 * Application object, set in initialSetUp. It holds the order lists, area numbers, the success
	 * flag and message of the last server call, and the name of the fragment on screen.
	 */
	private Coffee coffee;

	private View rootView;
	private RelativeLayout rlDescription, relDropDown;
	private ImageView imgInfo, imgCover, imgfavorite, imgOptionArrow, imgAddToBasketTemp, imgAddToBasketMain;
	private TextView txtAnimationCount, txtNodata, txtTitle, txtDesc, txtPrice;
	private LinearLayout lnrOptions;
	private FrameLayout animatedFrame;
	private WheelView wheelView;
	private Animation animZoomIn, animZoomOut;
	/**
	 * Quantity to add. It is 1 by default, becomes wheel position + 1 on a wheel tap, and goes
	 * back to 1 after each add attempt or cancel.
	 */
	private int orderCount = 1;
	/**
	 * Non-zero only after a wheel item was tapped. onAnimationEnd reads it to decide whether
	 * closing the wheel should add to the basket.
	 */
	private int selectedOrderCount = 0;
	/**
	 * Number of wheel slots, recomputed by setItemCountFromAvailableProductStock. When the product
	 * has a stock value it is kept between 8 and 50.
	 */
	private int ITEM_COUNT = 8;
	private View loadingLayout;
	private ObjectAnimator anim;
	/**
	 * Option ids that are already selected on the stored product, rebuilt by updateUI and used
	 * only to pre-check option rows.
	 */
	private List<String> selectedOptionIds;
	/**
	 * Orderable quantity. It stays -1 until updateUI parses the stock, and setUpCircularMenu
	 * lowers it to the remaining daily limit. Wheel positions at or beyond it are greyed and
	 * ignored.
	 */
	private long availableStock = -1;
	private OnCartClickEnterOrderFragment onCartClickReceiver;
	/**
	 * Fallback size, replaced by the real display metrics in getDeviceResolution when an activity
	 * is attached.
	 */
	private int deviceWidth = 720;
	private int deviceHeight = 1280;

	private String areaId;
	private String categoryId;
	private String categoryName;
	private String productId;
	private Product product;
	/**
	 * Bound to the looper of the thread that constructs the fragment. Background threads post
	 * order-list changes and receiver work through it.
	 */
	private Handler mhHandler = new Handler();

	/**
	 * The try block covers both inflation and setup. If anything throws, the stack trace is
	 * printed and rootView is returned as far as it got, possibly null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rootView;

	}

	/**
	 * The order matters. initialSetUp sets coffee, which every later step uses; getBundleData
	 * supplies the ids that setValues needs; setReferences must fill the view fields before
	 * setClickEvents and setValues use them.
	 */
	private void initComponents() {
		initialSetUp();
		getBundleData();
		setReferences();
		setClickEvents();
		setValues();
	}

	/**
	 * Loads the two zoom animations for the quantity wheel frame, with this fragment as their
	 * listener, and registers the receiver that closes the wheel.
	 */
	private void initialSetUp() {
		coffee = (Coffee) getActivity().getApplication();
		getDeviceResolution();
		animZoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
		animZoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomout);
		animZoomIn.setAnimationListener(this);
		animZoomOut.setAnimationListener(this);

		// The receiver listens for the "OnOrderFragmentEnter" action and is unregistered in
		// onDestroyView.
		if (getActivity() != null) {
			onCartClickReceiver = new OnCartClickEnterOrderFragment();
			CommonUtil.registerOwnReceiver(getActivity(), onCartClickReceiver, new IntentFilter("OnOrderFragmentEnter"));
		}
	}

	/**
	 * Reads the ids and category name from the arguments. Without arguments they stay null, and
	 * updateUI then looks up a null productId.
	 */
	private void getBundleData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			areaId = bundle.getString("areaId");
			categoryId = bundle.getString("categoryId");
			categoryName = bundle.getString("categoryName");
			productId = bundle.getString("productId");
		}
	}

	private void setReferences() {
		txtAnimationCount = (TextView) rootView.findViewById(R.id.txtAnimatedCount);
		imgCover = (ImageView) rootView.findViewById(R.id.imgCover);
		lnrOptions = (LinearLayout) rootView.findViewById(R.id.lnrOptions);
		relDropDown = (RelativeLayout) rootView.findViewById(R.id.relDropDown);
		imgOptionArrow = (ImageView) rootView.findViewById(R.id.imgOptionArrow);
		imgAddToBasketMain = (ImageView) rootView.findViewById(R.id.imgAddToBasketMain);
		imgAddToBasketTemp = (ImageView) rootView.findViewById(R.id.imgAddToBasketTemp);
		imgInfo = (ImageView) rootView.findViewById(R.id.imgInfo);
		imgfavorite = (ImageView) rootView.findViewById(R.id.imgFavorite);
		animatedFrame = (FrameLayout) rootView.findViewById(R.id.animated_layout);
		rlDescription = (RelativeLayout) rootView.findViewById(R.id.relDetail);
		txtNodata = (TextView) rootView.findViewById(R.id.txtNoData);
		txtTitle = (TextView) rootView.findViewById(R.id.txtProductTitle);
		txtDesc = (TextView) rootView.findViewById(R.id.txtDesc);
		txtPrice = (TextView) rootView.findViewById(R.id.txtPrice);
		loadingLayout = rootView.findViewById(R.id.loadingLayout);
	}

	private void setClickEvents() {
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
		relDropDown.setOnClickListener(this);
		imgAddToBasketTemp.setOnClickListener(this);
		imgAddToBasketMain.setOnClickListener(this);
		imgAddToBasketMain.setOnLongClickListener(this);
		imgInfo.setOnClickListener(this);
		imgfavorite.setOnClickListener(this);

	}

	/**
	 * refreshCart sets the header cart state, and updateUI loads the stored product. The wheel is
	 * built only if a product was found, and the current area is then switched to the product's
	 * area.
	 */
	private void setValues() {
		txtNodata.setText(getResources().getString(R.string.ingen_record_fundet));
		refreshCart();
		updateUI();

		// With false, this re-validates offline cart entries and ends in getDataFromServer instead
		// of an add. With no network it does nothing.
		freezeCurrentAreaSavedOfflineStock(false);
		if (product != null) {
			setUpCircularMenu(rootView);
			if (!TextUtils.isEmpty(product.getAreaId())) {
				coffee.setCurrentAreaNumber(coffee.getCurrentAreaNumberById(product.getAreaId()));
			}
		}
	}

	/**
	 * Set back to true whenever a batch freeze response succeeds. validateProducts shows a dialog
	 * only while it is still true and then clears it, so only the first issue in a batch shows a
	 * dialog, and freezeCurrentAreaSavedOfflineStock reads it to choose between adding and
	 * aborting.
	 */
	boolean validatedProducts = true;

	/**
	 * Collapses the order list, which has one entry per unit, into the unique list, matching
	 * duplicates with Product.equals. Example: entries [A offline, A offline, B online] become [A
	 * with orderCount 2 and offlineCartCount 2, B with orderCount 1]. The unique list keeps the
	 * first instance of each product from the order list, so the counts written here also change
	 * those order-list entries.
	 */
	public void checkCurrentAreaUniqOrderList() {
		int i = 0;
		List<Product> orderList = new ArrayList<Product>();
		// Cleared first, so an empty or null order list leaves an empty unique list rather than a
		// stale one.
		coffee.setCurrentAreaUniqOrderList(new ArrayList<Product>());
		if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {
			Log.e("Original Size", "" + coffee.getCurrentAreaOrderList().size());

			// Every entry starts at 1 so that each later duplicate adds exactly one to the first
			// occurrence's count.
			for (i = 0; i < coffee.getCurrentAreaOrderList().size(); i++)
				coffee.getCurrentAreaOrderList().get(i).setOrderCount(1);

			for (i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {

				Product product = coffee.getCurrentAreaOrderList().get(i);
				product.setOpened(false);

				// contains and indexOf both use Product.equals, so whatever that compares decides
				// which entries merge.
				if (orderList.contains(product)) {

					int index = orderList.indexOf(product);

					if (!product.isOnlineCart()) {
						int offlineCount = orderList.get(index).getOfflineCartCount();

						// A negative stored count is clamped to 0 before this unit is added, so
						// the result is never below 1.
						if (offlineCount < 0)
							orderList.get(index).setOfflineCartCount(0);

						orderList.get(index).setOfflineCartCount(orderList.get(index).getOfflineCartCount() + 1);
						// Once any duplicate was added offline, the merged entry counts as offline
						// and will be sent for freezing.
						orderList.get(index).setOnlineCart(false);
					}
					orderList.get(index).setOrderCount(orderList.get(index).getOrderCount() + 1);
				} else {
					if (!product.isOnlineCart()) {
						// The first offline occurrence starts its offline count at 1. Online first
						// occurrences keep whatever offline count they already had.
						product.setOfflineCartCount(1);
						product.setOnlineCart(false);
					}

					orderList.add(product);
				}
			}

			coffee.setCurrentAreaUniqOrderList(orderList);
		}
		Log.e("New Size", "" + orderList.size());
	}

	/**
	 * Online, it sends every unique entry that is offline or has a positive offline count to
	 * NIFServer.freezeOfflineStock, with their total before VAT. If there are no such entries, it
	 * goes straight on to addToBasket or getDataFromServer, depending on needAddToBasket. Offline,
	 * only an add request proceeds. If the server reports failure or returns no products, nothing
	 * further runs: no add and no refresh.
	 */
	private void freezeCurrentAreaSavedOfflineStock(final boolean needAddToBasket) {

		if (CommonUtil.isNetworkConnected(getActivity())) {

			checkCurrentAreaUniqOrderList();
			List<Product> savedProductList = coffee.getCurrentAreaUniqOrderList();
			final List<Product> offlineCarts = new ArrayList<Product>();

			if (savedProductList.size() > 0) {
				for (int i = 0; i < savedProductList.size(); i++) {
					Product offlineCart = savedProductList.get(i);
					// Picks the entries that still need their stock frozen on the server.
					if (!offlineCart.isOnlineCart() || offlineCart.getOfflineCartCount() > 0)
						offlineCarts.add(offlineCart);
				}
			}

			if (offlineCarts != null && offlineCarts.size() > 0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						final List<Product> responseProducts = NIFServer.freezeOfflineStock(coffee, offlineCarts, getTotalForOfflineUniqProductsWithoutVat(offlineCarts));
						final Activity activity = getActivity();
						// The fragment may have been detached while the blocking call ran. In that
						// case the response is dropped.
						if (activity == null)
							return;
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (getActivity() == null)
									return;
								// isSuccess is shared state on coffee and reflects the most recent
								// server call.
								if (coffee.isSuccess()) {
									validatedProducts = true;
									if (responseProducts != null && responseProducts.size() > 0) {

										for (int i = 0; i < responseProducts.size(); i++) {
											Product responseProduct = responseProducts.get(i);

											List<Product> uniqOrderList = coffee.getCurrentAreaUniqOrderList();

											if (uniqOrderList != null && uniqOrderList.size() > 0)
												for (int j = 0; j < uniqOrderList.size(); j++) {
													Product storedProduct = uniqOrderList.get(j);
													if (responseProduct.equals(storedProduct)) {
														validateProducts(responseProduct, storedProduct);
													}
												}
										}

										// Still true only if validateProducts found no issue for
										// any returned product.
										if (validatedProducts) {
											// Marks every order entry online with a zero offline
											// count, so the next pass finds nothing left to
											// freeze.
											createOnlineCarts(coffee.getCurrentAreaOrderList());

											if (needAddToBasket)
												addToBasket();
											else
												getDataFromServer();
										} else {
											// When an issue was found, the pending add is dropped.
											// The header count and session are re-synced with the
											// patched order list, and the product is reloaded.
											if (coffee.getCurrentAreaOrderList().size() > 0) {
												((HomeActivity) getActivity()).setMenuCount(coffee.getCurrentAreaOrderList().size(), coffee.getCurrentAreaNumber());
												((HomeActivity) getActivity()).setCartTotal("" + coffee.getCurrentAreaOrderList().size());
												((HomeActivity) getActivity()).startTheSession();
											} else
												((HomeActivity) getActivity()).clearTheSession();

											getDataFromServer();
										}
									}
								}
							}
						});

					}
				}).start();
			} else {
				if (needAddToBasket)
					addToBasket();
				else
					getDataFromServer();
			}
		} else if (needAddToBasket) {
			addToBasket();
		}
	}

	/**
	 * Compares one product returned by the batch freeze with its matching cart entry. The response
	 * is written to the database first, and then the first matching issue string is handled by the
	 * helper that patches the entry and the order list. getIssue() must not be null, and an
	 * unknown value matches no case. Example for the last branch: max 5 with 7 frozen gives
	 * remaining -2, so the daily limit counts as exceeded.
	 */
	private void validateProducts(Product responseProduct, Product storedProduct) {
		String maxProductsPerDay = responseProduct.getMaxProductsPerDay();
		String freezedProductsPerDay = responseProduct.getFreezedProductsPerDay();

		int iMaxProductsPerDay = 0;
		int iFreezedProductsPerDay = 0;
		if (!TextUtils.isEmpty(maxProductsPerDay))
			iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
		if (!TextUtils.isEmpty(freezedProductsPerDay))
			iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);

		// A negative frozen count counts as 0, so the remaining amount is never more than the
		// maximum.
		if (iFreezedProductsPerDay < 0)
			iFreezedProductsPerDay = 0;
		int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;

		// The database gets the server's product data whether or not an issue follows.
		coffee.getMySQLiteHelper(getActivity()).updateProduct(responseProduct);

		// An expired product is removed from the cart entirely, after its stock is released on the
		// server if it was an online entry.
		if (responseProduct.getIssue().equalsIgnoreCase("expiry_date")) {
			clearCartWithReleaseStock(storedProduct);
			if (validatedProducts)
				CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null, getActivity());
			validatedProducts = false;
		} else if (responseProduct.getIssue().equalsIgnoreCase("delivery_time")) {
			doDeliveryTimeIssue(responseProduct, storedProduct);
			if (validatedProducts)
				CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null, getActivity());
			validatedProducts = false;
		} else if (responseProduct.getIssue().equalsIgnoreCase("stock")) {
			doStockIssue(responseProduct, storedProduct);
			if (validatedProducts)
				CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null, getActivity());
			validatedProducts = false;
		} else if (responseProduct.getIssue().equalsIgnoreCase("price")) {
			doPriceIssue(responseProduct, storedProduct);
			if (validatedProducts)
				CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null, getActivity());
			validatedProducts = false;
		} else if (responseProduct.getIssue().equalsIgnoreCase("product_name")) {
			doProductNameIssue(responseProduct, storedProduct);
			if (validatedProducts)
				CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null, getActivity());
			validatedProducts = false;
		} else if (responseProduct.getIssue().equalsIgnoreCase("product_option_values")) {
			doProductOptionValuesIssues(responseProduct, storedProduct);
			if (validatedProducts)
				CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null, getActivity());
			validatedProducts = false;
		} else if (responseProduct.getIssue().equalsIgnoreCase("option_not_available")) {
			doOptionNotAvailableIssue(responseProduct, storedProduct);
			if (validatedProducts)
				CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null, getActivity());
			validatedProducts = false;
		} else if (responseProduct.getIssue().equalsIgnoreCase("vat_changed")) {
			doVatChangesIssue(responseProduct, storedProduct);
			if (validatedProducts)
				CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null, getActivity());
			validatedProducts = false;
		} else if (iMaxProductsPerDay > 0 && iRemainingProductsPerDay < 0) {
			doMaxPurchaseReachedIssue(responseProduct, storedProduct);
			if (validatedProducts)
				CommonUtil.showDialog(getString(R.string.we_are_sorry), getString(R.string.ordering_limit_for_this_product_has_Excedded), "OK", null, getActivity());
			validatedProducts = false;
			// These two refresh the icons from the displayed product field, not from the response.
			setInfoStatus();
			setAddToBasketStatus();
		}
	}

	/**
	 * Runs on a background thread. Online entries release their orderCount units on the server and
	 * are removed only if the release reports success. Offline entries are removed at once.
	 */
	private void clearCartWithReleaseStock(final Product storedProduct) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (storedProduct.isOnlineCart()) {
					boolean success = NIFServer.releaseStock(coffee, storedProduct, storedProduct.getOrderCount());
					if (success)
						removeFromCurrentAreaOrderList(storedProduct);
				} else
					removeFromCurrentAreaOrderList(storedProduct);
			}
		}).start();
	}

	/**
	 * removeAll with a singleton drops every entry equal to the given product, that is, every unit
	 * of it, not just one. The removal is posted so that it runs on the handler's thread.
	 */
	private void removeFromCurrentAreaOrderList(final Product storedProduct) {
		mhHandler.post(new Runnable() {
			@Override
			public void run() {
				if (coffee.getCurrentAreaOrderList() != null)
					coffee.getCurrentAreaOrderList().removeAll(Collections.singleton(storedProduct));
			}
		});
	}

	private void getDeviceResolution() {
		if (getActivity() != null) {
			DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
			deviceWidth = displayMetrics.widthPixels;
			deviceHeight = displayMetrics.heightPixels;
		}
	}

	/**
	 * Requires a non-null product. It sets the slot count and then caps availableStock at the
	 * remaining daily limit. Example: stock 20, max 10, frozen 4 gives remaining 6, so positions 0
	 * to 5 are enabled, 6 and up are greyed, and tapping position 3 sets orderCount to 4.
	 */
	private void setUpCircularMenu(View rootView) {
		wheelView = (WheelView) rootView.findViewById(R.id.wheelview);
		// Must run before the entries are built, because it sets ITEM_COUNT.
		setItemCountFromAvailableProductStock(product);

		// MaterialAdapter.getDrawable draws from the position alone, so these random colour
		// entries only decide how many slots the wheel has.
		final List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(ITEM_COUNT);
		for (int i = 0; i < ITEM_COUNT; ++i) {
			Map.Entry<String, Integer> entry = MaterialColor.random(getActivity(), "\\D*_500$");
			entries.add(entry);
		}

		// Same remaining-limit arithmetic as in addToBasket and
		// setItemCountFromAvailableProductStock, with a negative result clamped to 0.
		String maxProductsPerDay = product.getMaxProductsPerDay();
		String freezedProductsPerDay = product.getFreezedProductsPerDay();

		int iMaxProductPerDay = 0;
		int iFreezedProductsPerDay = 0;
		if (!TextUtils.isEmpty(maxProductsPerDay))
			iMaxProductPerDay = Integer.parseInt(maxProductsPerDay);

		if (!TextUtils.isEmpty(freezedProductsPerDay))
			iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);

		if (iFreezedProductsPerDay < 0)
			iFreezedProductsPerDay = 0;

		int remainingStock = iMaxProductPerDay - iFreezedProductsPerDay;

		if (remainingStock < 0)
			remainingStock = 0;

		if (iMaxProductPerDay > 0) {
			// This is the field set by updateUI. Capping it again on a later long-press has no
			// further effect once it is already at or below the remaining limit.
			if (availableStock > remainingStock)
				availableStock = remainingStock;
		}

		// The adapter keeps its own copy of the cap, taken at this moment.
		wheelView.setAdapter(new MaterialAdapter(entries, getActivity(), availableStock));
		wheelView.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
			@Override
			public void onWheelItemClick(WheelView parent, int position, boolean isSelected) {
				// Greyed positions are beyond availableStock, so tapping them changes nothing.
				if (position < availableStock) {
					orderCount = position + 1;
					selectedOrderCount = orderCount;
					resetCircularMenuText(parent, position, true);
				}
			}
		});
	}

	/**
	 * The highlight lives in static fields of CircleDrawable and TextDrawable, shared by every
	 * instance. With true, the given slot is marked as selected and its label copied; with false,
	 * the selection is cleared to -1 and an empty label. wheelView and its adapter must already
	 * exist. Callers pass orderCount - 1, which is 0 when nothing was picked.
	 */
	private void resetCircularMenuText(WheelView parent, int position, boolean setTextColor) {
		LayerDrawable layerDrawable = (LayerDrawable) ((MaterialAdapter) parent.getAdapter()).getDrawable(position);
		TextDrawable txtDrawable = (TextDrawable) layerDrawable.getDrawable(1);
		CircleDrawable drawable = (CircleDrawable) layerDrawable.getDrawable(0);
		// The highlight colours are static too, so they are set on every call.
		TextDrawable.txtColor = getResources().getColor(R.color.red_vermilion);
		CircleDrawable.ringColor = getResources().getColor(R.color.red_vermilion);

		if (setTextColor) {
			CircleDrawable.selectedPosition = position;
			TextDrawable.tempText = txtDrawable.getText();
		} else {
			CircleDrawable.selectedPosition = -1;
			TextDrawable.tempText = "";
		}

		// Layer 1 is the text and layer 0 is the circle, matching the order built in
		// MaterialAdapter.getDrawable.
		layerDrawable.invalidateDrawable(txtDrawable);
	}

	/**
	 * Only runs with an attached activity and a network connection. It fetches the product on a
	 * background thread and then, on the UI thread, stores it, patches matching cart entries and
	 * redraws from the database.
	 */
	private void getDataFromServer() {
		if (getActivity() != null && CommonUtil.isNetworkConnected(getActivity()))
			new Thread(new Runnable() {

				@Override
				public void run() {
					final Product serverProduct = NIFServer.getProduct(coffee, categoryId, areaId, productId, "", getActivity());
					final Activity activity = getActivity();
					if (activity == null)
						return;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// If the server returned null, the field becomes null. updateUI still
							// re-reads the stored copy, so the screen shows the last saved data.
							product = serverProduct;
							if (product != null) {
								// The fragment's own area and category name are restored onto the
								// server copy before it is saved.
								if (areaId != null)
									product.setAreaId(areaId);
								if (categoryName != null)
									product.setCategoryName(categoryName);

								// Written before updateUI, because updateUI reads only the
								// database.
								coffee.getMySQLiteHelper(getActivity()).updateProduct(product);
								doProductChangesIfAny();
							}
							updateUI();
						}
					});
				}
			}).start();
	}

	/**
	 * Chooses the slot count from the remaining daily limit when a maximum exists, otherwise from
	 * the stock, and clamps it to 8..50. Examples: max 30 with 10 frozen gives 20 slots; no limit
	 * with stock 120 gives 50; remaining 3 gives 8 slots, and slots 4 to 8 are greyed through
	 * availableStock. An empty stock leaves ITEM_COUNT unchanged. The local availableStock here
	 * hides the field.
	 */
	private void setItemCountFromAvailableProductStock(Product product) {
		if (product != null && !TextUtils.isEmpty(product.getStock())) {
			long availableStock = Long.parseLong(product.getStock());

			String maxProductsPerDay = product.getMaxProductsPerDay();
			String freezedProductsPerDay = product.getFreezedProductsPerDay();

			int iMaxProductPerDay = 0;
			int iFreezedProductsPerDay = 0;
			if (!TextUtils.isEmpty(maxProductsPerDay))
				iMaxProductPerDay = Integer.parseInt(maxProductsPerDay);

			if (!TextUtils.isEmpty(freezedProductsPerDay))
				iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);

			if (iFreezedProductsPerDay < 0)
				iFreezedProductsPerDay = 0;

			int iRemainingProductsPerDay = iMaxProductPerDay - iFreezedProductsPerDay;

			if (iRemainingProductsPerDay < 0)
				iRemainingProductsPerDay = 0;

			// A maximum greater than 0 means a daily limit applies. Values of 8 or less still get
			// the minimum of 8 slots.
			if (iMaxProductPerDay > 0) {
				if (iRemainingProductsPerDay >= 0 && iRemainingProductsPerDay <= 8)
					ITEM_COUNT = 8;
				else if (iRemainingProductsPerDay > 8 && iRemainingProductsPerDay <= 50)
					ITEM_COUNT = iRemainingProductsPerDay;
				else
					ITEM_COUNT = 50;
			} else {
				// Without a daily limit, the raw stock decides the slot count.
				if (availableStock <= 8)
					ITEM_COUNT = 8;
				else if (availableStock > 8 && availableStock <= 50)
					ITEM_COUNT = (int) availableStock;
				else
					ITEM_COUNT = 50;
			}
		}
	}

	/**
	 * Reads the product from the local database, not from the field. All view changes are posted
	 * with runOnUiThread.
	 */
	private void updateUI() {
		// A missing row, or one without an id, leads to the else branch at the end, which pops
		// this fragment.
		product = coffee.getMySQLiteHelper(getActivity()).fetchProduct(productId);
		if (product != null && product.getId() != null) {
			// The stock must be numeric here. This parse is outside the try block below, so a bad
			// value throws out of updateUI.
			availableStock = Long.parseLong(product.getStock());

			// Reset before the UI runnable runs, so a selection from the previous product cannot
			// leak in.
			selectedOptionIds = new ArrayList<String>();
			product.setAreaId(areaId);
			product.setCategoryId(categoryId);
			product.setId(productId);
			product.setCategoryName(categoryName);

			// The runnable reads the product field when it runs, which may be after a later
			// assignment.
			if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (product != null) {
								txtNodata.setVisibility(View.GONE);
								if (!product.getImageURL().equalsIgnoreCase("")) {
									AQuery aQuery = new AQuery(getActivity());
									ImageOptions options = new ImageOptions();
									options.fileCache = true;
									options.memCache = false;
									options.ratio = 1;
									options.anchor = 0;
									aQuery.id(imgCover).image(product.getImageURL(), false, true, Constants.SCREEN_WIDTH, 0, null, 0, 1.0f);
								}

								txtTitle.setText(product.getName());

								if (!TextUtils.isEmpty(product.getDescription().trim())) {
									rlDescription.setVisibility(View.VISIBLE);
									txtDesc.setText(product.getDescription().trim());
								} else
									rlDescription.setVisibility(View.GONE);

								if (!TextUtils.isEmpty(product.getSelectedOptions())) {
									// More than one id gives a fixed-size list from Arrays.asList,
									// with untrimmed parts. A single id is trimmed and added. Only
									// contains is used on the list afterwards.
									if (product.getSelectedOptions().contains(",")) {
										String[] selectedOptionIdArray = product.getSelectedOptions().split(",");
										selectedOptionIds = Arrays.asList(selectedOptionIdArray);
									} else
										selectedOptionIds.add(product.getSelectedOptions().trim());
								}

								if (getActivity() != null) {
									LayoutInflater inflater = getActivity().getLayoutInflater();
									lnrOptions.removeAllViews();
									// No options hides the dropdown. If every option is inactive,
									// it is hidden by the check after the loop.
									if (product.getProductOptions().size() == 0)
										relDropDown.setVisibility(View.GONE);
									else {
										relDropDown.setVisibility(View.VISIBLE);
										for (int i = 0; i < product.getProductOptions().size(); i++) {
											final ProductOption option = product.getProductOptions().get(i);
											// Only active options get a row. The getSelected...
											// methods and setNewPrice treat row i as
											// product.getProductOptions().get(i).
											if (option.isActive()) {
												View view = inflater.inflate(R.layout.row_product_option, null);
												((TextView) view.findViewById(R.id.txtTitleOption)).setText(option.getNameWithCommaChange());

												String vatPercent = product.getVatPercentage();
												String optionPrice = option.getPrice();
												// Option prices are shown with VAT. Example: 8 with
												// 25 percent VAT gives 10, formatted "10.00" and
												// shown as "10". A price of 12.5 shows as "12.50".
												// The option price must parse as a double.
												double dOptionPrice = Double.parseDouble(optionPrice);
												if (!TextUtils.isEmpty(vatPercent)) {
													double dVatPercent = Double.parseDouble(product.getVatPercentage());
													dOptionPrice = dOptionPrice + (dOptionPrice * dVatPercent / 100);
													optionPrice = String.format(Locale.US, "%.2f", dOptionPrice);

													if (optionPrice.endsWith(".00"))
														optionPrice = optionPrice.replace(".00", "");

													if (optionPrice.endsWith(".0"))
														optionPrice = optionPrice.replace(".0", "");
												}

												((TextView) view.findViewById(R.id.txtPriceOption)).setText(optionPrice + " " + getResources().getString(R.string.currency_symbol));

												CheckBox checkBox = ((CheckBox) view.findViewById(R.id.checkMark));
												// The listener is attached before the pre-check
												// below, so pre-checking a row already recalculates
												// the price over the rows added so far.
												checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

													@Override
													public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
														setNewPrice();
													}
												});

												// Marks options that were already selected on the
												// stored product.
												if (selectedOptionIds.contains(option.getId()))
													checkBox.setChecked(true);

												// The checkbox is kept as the row's tag, so a tap
												// anywhere on the row toggles it.
												view.setTag(checkBox);
												lnrOptions.addView(view);
												view.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View v) {
														CheckBox checkBox = (CheckBox) v.getTag();

														if (checkBox.isChecked())
															checkBox.setChecked(false);
														else
															checkBox.setChecked(true);
													}
												});
											}
										}

										// Catches the case where every option was inactive and no
										// row was added.
										if (lnrOptions != null && lnrOptions.getChildCount() > 0)
											relDropDown.setVisibility(View.VISIBLE);
										else
											relDropDown.setVisibility(View.GONE);
									}
								}
								// The price is recalculated after all rows exist, then the info
								// icon, favourite icon and basket button are refreshed from the
								// same product.
								setNewPrice();
								setInfoStatus();
								updateFavoriteStatus();
								setAddToBasketStatus();
							} else
								txtNodata.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		} else if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Only pops the back stack while this fragment is the one that onResume marked
					// as selected.
					if (coffee.getSelectedFragment().equalsIgnoreCase("ProductDetailFragment"))
						getActivity().getSupportFragmentManager().popBackStackImmediate();
				}
			});
	}

	/**
	 * Dispatches the taps registered in setClickEvents and setAddToBasketStatus.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMenu:
			((HomeActivity) getActivity()).getSlidingMenu().showMenu();
			break;

		case R.id.imgFavorite:
			onFavoriteClick();
			break;

		// A plain tap adds the current orderCount, which is 1 unless a wheel item was picked,
		// after offline entries have been re-validated.
		case R.id.imgAddToBasketMain:
			freezeCurrentAreaSavedOfflineStock(true);
			break;

		// Toggles the option list and flips the arrow icon to match.
		case R.id.relDropDown:
			if (lnrOptions.getVisibility() == View.VISIBLE) {
				lnrOptions.setVisibility(View.GONE);
				imgOptionArrow.setImageResource(R.drawable.arrow_down);
			} else {
				lnrOptions.setVisibility(View.VISIBLE);
				imgOptionArrow.setImageResource(R.drawable.arrow_up);
			}
			break;

		// Closes the wheel. When the zoom-out ends, onAnimationEnd adds the picked quantity, if
		// one was picked.
		case R.id.imgAddToBasketTemp:
			animatedFrame.startAnimation(animZoomOut);
			animatedFrame.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Requires the product to be unexpired, deliverable and in stock, with stock capped at the
	 * remaining daily limit. Then either orderCount units are added, or a dialog offers the
	 * smaller available amount. Online, a deep copy goes to freezeStock. Offline, the frozen count
	 * and stock change locally and the copy is appended to the order list. Example: stock 3 with
	 * orderCount 5 opens the "only 3" dialog.
	 */
	private void addToBasket() {

		if (product != null) {
			// getting stock adjusting with the daily limit of products set for a customer
			long availableStock = 0;
			if (!TextUtils.isEmpty(product.getStock()))
				availableStock = Long.parseLong(product.getStock());
			String maxProductsPerDay = product.getMaxProductsPerDay();
			String freezedProductsPerDay = product.getFreezedProductsPerDay();

			int iMaxProductPerDay = 0;
			int iFreezedProductsPerDay = 0;

			if (!TextUtils.isEmpty(maxProductsPerDay))
				iMaxProductPerDay = Integer.parseInt(maxProductsPerDay);
			if (!TextUtils.isEmpty(freezedProductsPerDay))
				iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);

			if (iFreezedProductsPerDay < 0)
				iFreezedProductsPerDay = 0;

			// Example: max 10 with 7 frozen leaves 3, so a stock of 20 is treated as 3. With max
			// 0, the raw stock is used.
			int remainingStock = iMaxProductPerDay - iFreezedProductsPerDay;

			if (remainingStock < 0)
				remainingStock = 0;

			if (iMaxProductPerDay > 0) {
				if (availableStock > remainingStock)
					availableStock = remainingStock;
			}

			// When the product cannot be ordered, only the wheel selection is cleared, with no
			// message.
			if (!product.isExpired() && availableStock > 0 && product.isDeliverable()) {
				if (availableStock >= orderCount) {

					// The copy is the cart entry, so later changes to the displayed product do not
					// affect it. It is null if serialization fails.
					Product newProduct = makeObjectCopy();
					newProduct.setSelectedOptions(getSelectedOptions());
					newProduct.setSelectedOptionsSet(getSelectedOptionsSet());
					newProduct.setSelectedOptionNames(getSelectedOptionsNames());
					newProduct.setSelectedOptionsPrices(getSelectedOptionsPrices());
					// The cart total is taken from the price label with the currency suffix
					// stripped, so setNewPrice's format decides this string.
					newProduct.setTotalPrice(txtPrice.getText().toString().replace(" " + getResources().getString(R.string.currency_symbol), ""));
					newProduct.setOrderCount(orderCount);

					initializeAnimation();

					// Starts the fly-to-cart animation before any server call, so it plays whether
					// the add succeeds or not.
					if (CommonUtil.isNetworkConnected(getActivity()))
						freezeStock(newProduct);
					else {
						// Switches the current area to the product's area if they differ, so the
						// entries join the right area's list.
						if (!newProduct.getAreaId().equalsIgnoreCase(coffee.getAreas().get(coffee.getCurrentAreaNumber()).getId())) {
							coffee.setCurrentAreaNumber(coffee.getCurrentAreaNumberById(newProduct.getAreaId()));
						}

						// Offline bookkeeping: the units count as frozen and are taken off the
						// local stock, then saved. Example: frozen 2, stock 9, adding 3 gives
						// frozen 5 and stock 6.
						iFreezedProductsPerDay = iFreezedProductsPerDay + orderCount;
						product.setFreezedProductsPerDay("" + iFreezedProductsPerDay);
						if (!TextUtils.isEmpty(product.getStock())) {
							availableStock = Long.parseLong(product.getStock());
							product.setStock("" + (availableStock - orderCount));
						}

						coffee.getMySQLiteHelper(getActivity()).updateProduct(product);

						// The same copy object is appended orderCount times, each time marked
						// offline with count 1. checkCurrentAreaUniqOrderList later merges these
						// references through equals.
						if (newProduct != null && newProduct.getOrderCount() > 0) {
							int order_count = newProduct.getOrderCount();
							for (int i = 0; i < order_count; i++) {
								newProduct.setFreezedProductsPerDay("" + iFreezedProductsPerDay);
								newProduct.setOnlineCart(false);
								newProduct.setOrderCount(1);
								newProduct.setOfflineCartCount(1);

								coffee.getCurrentAreaOrderList().add(newProduct);
							}
						}

						// The header count and session follow the list size.
						if (coffee.getCurrentAreaOrderList().size() > 0) {
							((HomeActivity) getActivity()).startTheSession();
							((HomeActivity) getActivity()).setMenuCount(coffee.getCurrentAreaOrderList().size(), coffee.getCurrentAreaNumber());
						} else
							((HomeActivity) getActivity()).clearTheSession();

						resetCircularMenuText(wheelView, orderCount - 1, false);
						orderCount = 1;
						selectedOrderCount = 0;

						// With no daily limit the maximum is 0, so this is true on every offline
						// add and the icons are refreshed.
						if (iFreezedProductsPerDay >= iMaxProductPerDay) {
							setInfoStatus();
							setAddToBasketStatus();
						}
					}
				} else if (getActivity() != null && availableStock > 0) {
					showFreezeAlertDialog(getString(R.string.there_is_only) + " " + product.getStock() + " " + product.getName() + " " + getString(R.string.available_want_to_add_them_to_your_shoping_cart), null, getActivity());
				}
			} else {
				// Not orderable, so the selection is reset without adding.
				resetCircularMenuText(wheelView, orderCount - 1, false);
				orderCount = 1;
				selectedOrderCount = 0;
			}
		}
	}

	/**
	 * Deep copy through Java serialization, so Product and everything it references must be
	 * Serializable. On any exception the stack trace is printed and null is returned. A successful
	 * copy is always a distinct object, so the first log line is never reached.
	 */
	private Product makeObjectCopy() {
		Product newProduct = null;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos); // serialize and pass
			// the object
			oos.writeObject(product);
			oos.flush();
			oos.close();
			bos.close();
			byte[] byteData = bos.toByteArray();
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			newProduct = (Product) new ObjectInputStream(bais).readObject();

			if (newProduct == product)
				Log.e("Product Detail", "Objects are same.");

			else
				Log.e("Product Detail", "Objects are not same.");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newProduct;
	}

	/**
	 * Public and called by name. Offline, the no-internet dialog receives this method through
	 * reflection, so renaming it makes getMethod fail with NoSuchMethodException, which is caught
	 * and printed.
	 */
	public void onFavoriteClick() {
		if (CommonUtil.isNetworkConnected(getActivity())) {
			if (product != null)
				addRemoveFavorites(!product.isFavorite() ? true : false);
		} else {
			try {
				// The method handle is passed with this fragment as the receiver, presumably so
				// the dialog can call it again.
				Method method = getClass().getMethod("onFavoriteClick");
				CommonUtil.showNoInternetDialog(method, this, getActivity());
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the loader while the server releases the stock and hides it afterwards. The result of
	 * the release is not used.
	 */
	private void releaseStock(final Product product, final int count) {
		loadingLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				NIFServer.releaseStock(coffee, product, count);

				if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingLayout.setVisibility(View.GONE);
						}
					});
			}
		}).start();
	}

	/**
	 * A long press opens the quantity wheel, rebuilt from the current stock and limits, at
	 * position 0, with a zoom-in.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.imgAddToBasketMain:
			animatedFrame.setVisibility(View.VISIBLE);
			setUpCircularMenu(rootView);
			wheelView.setPosition(0);
			wheelView.invalidate();
			animatedFrame.startAnimation(animZoomIn);
			break;
		}
		// Returning true consumes the long press, so the plain tap handler does not also add.
		return true;
	}

	/**
	 * Marks every entry as already frozen online, so none of them is sent again as offline.
	 */
	private void createOnlineCarts(List<Product> carts) {
		if (carts != null && carts.size() > 0) {
			for (int i = 0; i < carts.size(); i++) {
				carts.get(i).setOnlineCart(true);
				carts.get(i).setOfflineCartCount(0);
				carts.get(i).setOrderCount(1);
			}
		}
	}

	/**
	 * Freezes stock for the new entry on a background thread, then on the UI thread handles the
	 * issue the server reports for the first returned product. Unlike validateProducts, every
	 * issue here shows its own dialog. With no issue, the entry is appended once per unit, marked
	 * online. If the server reports failure, only the selection is reset.
	 */
	private void freezeStock(final Product newProduct) {

		loadingLayout.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {

				if (getActivity() != null) {
					// orderCount is read on this background thread. It equals the copy's count as
					// long as nothing resets it first.
					final List<Product> products = NIFServer.freezeStock(coffee.getUserId_2(), coffee, newProduct, orderCount);

					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingLayout.setVisibility(View.GONE);
							// A successful call with an empty product list only hides the loader.
							if (coffee.isSuccess()) {
								if (products != null && products.size() > 0) {
									// Only the first returned product is examined.
									Product responseProduct = products.get(0);

									String maxProductsPerDay = responseProduct.getMaxProductsPerDay();
									String freezedProductsPerDay = responseProduct.getFreezedProductsPerDay();

									int iMaxProductsPerDay = 0;
									int iFreezedProductsPerDay = 0;
									if (!TextUtils.isEmpty(maxProductsPerDay))
										iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);

									if (!TextUtils.isEmpty(freezedProductsPerDay))
										iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);

									if (iFreezedProductsPerDay < 0)
										iFreezedProductsPerDay = 0;

									int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;

									coffee.getMySQLiteHelper(getActivity()).updateProduct(responseProduct);

									// The server copy is saved before branching, as in
									// validateProducts.
									if (responseProduct.getIssue().equalsIgnoreCase("expiry_date")) {
										// If units of this product are already in the cart, they
										// are counted by id, all entries equal to it are removed,
										// and that many units are released on the server. Example:
										// 3 entries with the same id leads to a release of 3.
										if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().contains(newProduct)) {
											int allOrderCount = 0;
											for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
												Product orderProduct = coffee.getCurrentAreaOrderList().get(i);
												if (orderProduct.getId().equalsIgnoreCase(newProduct.getId()))
													allOrderCount++;
											}

											// removeAll matches through equals, while the count
											// above matches ids ignoring case.
											coffee.getCurrentAreaOrderList().removeAll(Collections.singleton(newProduct));
											newProduct.setOrderCount(allOrderCount);
											new Thread(new Runnable() {

												@Override
												public void run() {
													NIFServer.releaseStock(coffee, newProduct, newProduct.getOrderCount());

												}
											}).start();
										}

										CommonUtil.showDialog(getString(R.string.we_are_sorry), getString(R.string.the_deadline_for_ordering_this_product_has_expired), "OK", null, getActivity());
									} else if (responseProduct.getIssue().equalsIgnoreCase("delivery_time")) {
										// These helpers patch both the new entry and any existing
										// cart entries. The new entry itself is not appended on
										// any issue branch.
										doDeliveryTimeIssue(responseProduct, newProduct);
										CommonUtil.showDialog(getActivity().getResources().getString(R.string.we_are_sorry), "Betalingen for produktet er utgått!", "OK", null, getActivity());
									} else if (responseProduct.getIssue().equalsIgnoreCase("stock")) {
										doStockIssue(responseProduct, newProduct);
										CommonUtil.showDialog(getString(R.string.we_are_sorry), getString(R.string.the_product_is_out_of_stock), "OK", null, getActivity());
									} else if (responseProduct.getIssue().equalsIgnoreCase("price")) {
										doPriceIssue(responseProduct, newProduct);
										CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null, getActivity());
									} else if (responseProduct.getIssue().equalsIgnoreCase("product_name")) {
										doProductNameIssue(responseProduct, newProduct);
										CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null, getActivity());
									} else if (responseProduct.getIssue().equalsIgnoreCase("product_option_values")) {
										doProductOptionValuesIssues(responseProduct, newProduct);
										CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null, getActivity());
									} else if (responseProduct.getIssue().equalsIgnoreCase("option_not_available")) {
										doOptionNotAvailableIssue(responseProduct, newProduct);
										CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null, getActivity());
									} else if (responseProduct.getIssue().equalsIgnoreCase("vat_changed")) {
										doVatChangesIssue(responseProduct, newProduct);
										CommonUtil.showDialog(getString(R.string.sorry), responseProduct.getName() + " " + getString(R.string.has_been_changed_by_administrator_click_ok_to_update), "OK", null, getActivity());
									} else if (iMaxProductsPerDay > 0 && iRemainingProductsPerDay < 0) {
										doMaxPurchaseReachedIssue(responseProduct, newProduct);
										CommonUtil.showDialog(getString(R.string.we_are_sorry), getString(R.string.ordering_limit_for_this_product_has_Excedded), "OK", null, getActivity());
										setInfoStatus();
										setAddToBasketStatus();
									} else {
										// Copies the server's limits onto the new entry and any
										// matching cart entries before the entry is appended.
										updateMaxPurchaseReached(responseProduct, newProduct);

										if (!newProduct.getAreaId().equalsIgnoreCase(coffee.getAreas().get(coffee.getCurrentAreaNumber()).getId())) {
											coffee.setCurrentAreaNumber(coffee.getCurrentAreaNumberById(newProduct.getAreaId()));
											Log.d("current area number id from product detail fragment", String.valueOf(coffee.getCurrentAreaNumberById(newProduct.getAreaId())));
										}

										// The same object is appended once per unit, as in the
										// offline path, but marked online.
										if (newProduct != null && newProduct.getOrderCount() > 0) {
											int order_count = newProduct.getOrderCount();
											for (int i = 0; i < order_count; i++) {
												newProduct.setOnlineCart(true);

												coffee.getCurrentAreaOrderList().add(newProduct);
											}
										}

										((HomeActivity) getActivity()).startTheSession();
									}

									// Runs after every branch, so the header count follows
									// whatever the branch did to the list.
									if (coffee.getCurrentAreaOrderList().size() > 0)
										((HomeActivity) getActivity()).setMenuCount(coffee.getCurrentAreaOrderList().size(), coffee.getCurrentAreaNumber());
									else
										((HomeActivity) getActivity()).hideMenuCount(coffee.getCurrentAreaNumber());

									// This Handler is created inside the UI runnable, so the
									// delayed reset runs on the UI thread. It hides the count
									// bubble, clears the selection and reloads the product with
									// its new stock.
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											txtAnimationCount.setVisibility(View.GONE);
											refreshCart();
											resetCircularMenuText(wheelView, orderCount - 1, false);
											orderCount = 1;
											selectedOrderCount = 0;
											getDataFromServer();
										}
									}, 500);

								}
							} else {
								// The server reported failure: the selection is cleared without
								// any dialog.
								txtAnimationCount.setVisibility(View.GONE);
								resetCircularMenuText(wheelView, orderCount - 1, false);
								orderCount = 1;
								selectedOrderCount = 0;
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Pushes the freshly fetched product into the order list. Entries with the same id get its
	 * price, name, VAT, limits and flags. Then, for each server option, every entry's
	 * selected-option strings are rewritten where an id matches, the total is recomputed, and the
	 * entry's option list is updated. This option pass runs for every entry, matching by option id
	 * only.
	 */
	private void doProductChangesIfAny() {

		if (coffee.getCurrentAreaOrderList() != null) {
			for (int j = 0; j < coffee.getCurrentAreaOrderList().size(); j++) {
				if (product != null) {
					Product storedProduct = coffee.getCurrentAreaOrderList().get(j);

					if (storedProduct.getId().equalsIgnoreCase(product.getId())) {
						storedProduct.setPrice(product.getPrice());
						storedProduct.setName(product.getName());
						storedProduct.setVatPercentage(product.getVatPercentage());
						storedProduct.setFreezedProductsPerDay(product.getFreezedProductsPerDay());
						storedProduct.setMaxProductsPerDay(product.getMaxProductsPerDay());
						storedProduct.setDeliverable(product.isDeliverable());
						storedProduct.setExpired(product.isExpired());
					}

					// Runs for each server option, so each entry's strings and total are rebuilt
					// once per option.
					List<ProductOption> serverProductOptionList = product.getProductOptions();
					if (serverProductOptionList != null && serverProductOptionList.size() > 0) {
						for (int l = 0; l < serverProductOptionList.size(); l++) {
							ProductOption serverProductOption = serverProductOptionList.get(l);

							String optionIDs = storedProduct.getSelectedOptions();
							String optionPrices = storedProduct.getSelectedOptionsPrices();
							String optionNames = storedProduct.getSelectedOptionNames();
							if (!TextUtils.isEmpty(optionIDs)) {

								String[] optionIDsArray = optionIDs.split(",");
								String[] optionPricesArray = null;
								if (optionPrices != null)
									optionPricesArray = optionPrices.split(",");
								String[] optionNamesArray = null;
								if (optionNames != null)
									optionNamesArray = optionNames.split(",");

								HashSet<String> optionIdsSet = (HashSet<String>) storedProduct.getSelectedOptionsSet();

								Double dPrice = 0.0;
								if (optionIDsArray != null && optionIDsArray.length > 0) {
									String selectedNewOptionIds = "";
									String selectedNewOptionPrice = "";
									String selectedNewOptionName = "";

									for (int k = 0; k < optionIDsArray.length; k++) {

										// These are the parallel comma lists of ids, prices and
										// names. Position k in one belongs to position k in the
										// others.
										String id = "";
										String price = "";
										String name = "";

										if (optionIDsArray[k] != null) {
											id = optionIDsArray[k];
											selectedNewOptionIds = selectedNewOptionIds + optionIDsArray[k] + ",";

											if (optionIdsSet != null) {
												if (!optionIdsSet.contains(optionIDsArray[k])) {
													optionIdsSet.remove(optionIDsArray[k]);
												}
											}
										}

										// A position beyond the price list is skipped, so the
										// total then covers only the positions that have a price.
										if (optionPricesArray != null && k < optionPricesArray.length) {
											if (serverProductOption.getId().equalsIgnoreCase(id)) {
												optionPricesArray[k] = serverProductOption.getPrice();
											}

											price = optionPricesArray[k];

											if (!TextUtils.isEmpty(price))
												dPrice = dPrice + Double.parseDouble(price);

											selectedNewOptionPrice = selectedNewOptionPrice + optionPricesArray[k] + ",";
										}

										if (optionNamesArray != null && k < optionNamesArray.length) {
											if (serverProductOption.getId().equalsIgnoreCase(id)) {
												optionNamesArray[k] = serverProductOption.getName();
											}
											name = optionNamesArray[k];
											selectedNewOptionName = selectedNewOptionName + optionNamesArray[k] + ",";
										}

										// id, price and name start as empty strings and are never
										// null, so the database update runs for every selected id,
										// with empty strings where a list is shorter.
										if (id != null && price != null && name != null) {
											coffee.getMySQLiteHelper(getActivity()).updateOptionData(id, price, name, "Active");
										}
									}

									// Removes the trailing comma that the loop appended.
									if (selectedNewOptionIds != null && selectedNewOptionIds.trim().endsWith(","))
										selectedNewOptionIds = selectedNewOptionIds.substring(0, selectedNewOptionIds.length() - 1);

									if (selectedNewOptionPrice != null && selectedNewOptionPrice.trim().endsWith(","))
										selectedNewOptionPrice = selectedNewOptionPrice.substring(0, selectedNewOptionPrice.length() - 1);

									if (selectedNewOptionName != null && selectedNewOptionName.trim().endsWith(","))
										selectedNewOptionName = selectedNewOptionName.substring(0, selectedNewOptionName.length() - 1);

									storedProduct.setSelectedOptions(selectedNewOptionIds);
									storedProduct.setSelectedOptionsPrices(selectedNewOptionPrice);
									storedProduct.setSelectedOptionNames(selectedNewOptionName);
									if (optionIdsSet != null)
										storedProduct.setSelectedOptionsSet(optionIdsSet);

									// The total is the base price plus the option prices, with VAT
									// applied to the sum. Example: base 20, options "5,3" and VAT
									// 25 give (20 + 8) * 1.25 = 35, stored as "35.00". The base
									// price must parse.
									Double dTotalPrice = dPrice + Double.parseDouble(storedProduct.getPrice());
									String vatPercent = storedProduct.getVatPercentage();
									if (!TextUtils.isEmpty(vatPercent)) {
										double dVatPercent = Double.parseDouble(vatPercent);
										dTotalPrice = dTotalPrice + (dTotalPrice * dVatPercent / 100);
									}

									String newTotalPrice = String.format(Locale.US, "%.2f", dTotalPrice);
									storedProduct.setTotalPrice(newTotalPrice);
								}
							}

							List<ProductOption> productOptionList = storedProduct.getProductOptions();
							if (productOptionList != null && productOptionList.size() > 0) {
								for (int m = 0; m < productOptionList.size(); m++) {
									ProductOption option = productOptionList.get(m);
									if (option != null && option.getId() != null && option.getId().equalsIgnoreCase(serverProductOption.getId())) {
										option.setName(serverProductOption.getName());
										option.setPrice(serverProductOption.getPrice());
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
	 * Does nothing unless the entry is in the unique list under equals. Otherwise it copies the
	 * server's non-null delivery date, time and date string onto the entry, its unique-list twin
	 * and every order entry with the same id, and marks them all undeliverable.
	 */
	private void doDeliveryTimeIssue(Product responseProduct, Product newProduct) {

		if (coffee.getCurrentAreaUniqOrderList() != null && coffee.getCurrentAreaUniqOrderList().contains(newProduct)) {
			int index = coffee.getCurrentAreaUniqOrderList().indexOf(newProduct);

			if (responseProduct.getDeliveryDateString() != null) {
				newProduct.setDeliveryDateString(responseProduct.getDeliveryDateString());
				coffee.getCurrentAreaUniqOrderList().get(index).setDeliveryDateString(responseProduct.getDeliveryDateString());
			}
			if (responseProduct.getDeliveryDate() != null) {
				newProduct.setDeliveryDate(responseProduct.getDeliveryDate());
				coffee.getCurrentAreaUniqOrderList().get(index).setDeliveryDate(responseProduct.getDeliveryDate());
			}
			if (responseProduct.getDeliveryTime() != null) {
				newProduct.setDeliveryTime(responseProduct.getDeliveryTime());
				coffee.getCurrentAreaUniqOrderList().get(index).setDeliveryTime(responseProduct.getDeliveryTime());
			}

			// Always marked undeliverable, even if the server sent no new delivery fields.
			newProduct.setDeliverable(false);
			coffee.getCurrentAreaUniqOrderList().get(index).setDeliverable(false);

			for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
				if (coffee.getCurrentAreaOrderList().get(i).getId().toString().equalsIgnoreCase(newProduct.getId().toString())) {
					if (responseProduct.getDeliveryDateString() != null) {
						coffee.getCurrentAreaOrderList().get(i).setDeliveryDateString(responseProduct.getDeliveryDateString());
					}
					if (responseProduct.getDeliveryDate() != null) {
						coffee.getCurrentAreaOrderList().get(i).setDeliveryDate(responseProduct.getDeliveryDate());
					}
					if (responseProduct.getDeliveryTime() != null) {
						coffee.getCurrentAreaOrderList().get(i).setDeliveryTime(responseProduct.getDeliveryTime());
					}
					coffee.getCurrentAreaOrderList().get(i).setDeliverable(false);
				}
			}
		}
	}

	/**
	 * An empty stock from the server leaves everything unchanged. Otherwise the new stock is
	 * copied to the entry and to every order entry with the same id.
	 */
	private void doStockIssue(Product responseProduct, Product newProduct) {
		if (!TextUtils.isEmpty(responseProduct.getStock())) {
			newProduct.setStock(responseProduct.getStock());
			if (coffee.getCurrentAreaOrderList() != null) {
				for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
					if (coffee.getCurrentAreaOrderList().get(i).getId().toString().equalsIgnoreCase(newProduct.getId().toString())) {
						coffee.getCurrentAreaOrderList().get(i).setStock(responseProduct.getStock());
					}
				}
			}
		}
	}

	/**
	 * Swaps the VAT-inclusive base price inside the stored total and leaves the option part as it
	 * was. Example: old 20, new 24, VAT 25, total 35 gives 35 - 25 + 30 = 40, stored as "40.00".
	 * Each order entry is recomputed with its own VAT and total.
	 */
	private void doPriceIssue(Product responseProduct, Product newProduct) {
		String oldPrice = newProduct.getPrice();
		String newPrice = responseProduct.getPrice();
		String oldTotalPrice = newProduct.getTotalPrice();

		Double dOldPrice = 0.0, dNewPrice = 0.0, dOldTotalPrice = 0.0, dNewTotalPrice = 0.0;

		// An empty old price, new price or total counts as 0 in the difference.
		if (!TextUtils.isEmpty(oldPrice)) {
			dOldPrice = Double.parseDouble(oldPrice);
			String vatPercent = newProduct.getVatPercentage();
			if (!TextUtils.isEmpty(vatPercent)) {
				double dVatPercent = Double.parseDouble(newProduct.getVatPercentage());
				dOldPrice = dOldPrice + (dOldPrice * dVatPercent / 100);
			}
		}

		if (!TextUtils.isEmpty(newPrice)) {
			dNewPrice = Double.parseDouble(newPrice);
			String vatPercent = newProduct.getVatPercentage();
			if (!TextUtils.isEmpty(vatPercent)) {
				double dVatPercent = Double.parseDouble(newProduct.getVatPercentage());
				dNewPrice = dNewPrice + (dNewPrice * dVatPercent / 100);
			}
		}

		if (!TextUtils.isEmpty(oldTotalPrice))
			dOldTotalPrice = Double.parseDouble(oldTotalPrice);

		dNewTotalPrice = dOldTotalPrice - dOldPrice + dNewPrice;
		String newTotalPrice = String.format(Locale.US, "%.2f", dNewTotalPrice);

		newProduct.setPrice(newPrice);
		newProduct.setTotalPrice(newTotalPrice);
		// Order entries are matched on the response's id, case-insensitively.
		if (coffee.getCurrentAreaOrderList() != null) {
			for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
				if (coffee.getCurrentAreaOrderList().get(i).getId().toString().equalsIgnoreCase(responseProduct.getId().toString())) {
					Product storedProduct = coffee.getCurrentAreaOrderList().get(i);

					oldPrice = storedProduct.getPrice();
					newPrice = responseProduct.getPrice();
					oldTotalPrice = storedProduct.getTotalPrice();
					dOldPrice = 0.0; 
					dNewPrice = 0.0;
					dOldTotalPrice = 0.0;
					dNewTotalPrice = 0.0;

					if (!TextUtils.isEmpty(oldPrice)) {
						dOldPrice = Double.parseDouble(oldPrice);
						String vatPercent = storedProduct.getVatPercentage();
						if (!TextUtils.isEmpty(vatPercent)) {
							double dVatPercent = Double.parseDouble(storedProduct.getVatPercentage());
							dOldPrice = dOldPrice + (dOldPrice * dVatPercent / 100);
						}
					}

					if (!TextUtils.isEmpty(newPrice)) {
						dNewPrice = Double.parseDouble(newPrice);
						String vatPercent = storedProduct.getVatPercentage();
						if (!TextUtils.isEmpty(vatPercent)) {
							double dVatPercent = Double.parseDouble(storedProduct.getVatPercentage());
							dNewPrice = dNewPrice + (dNewPrice * dVatPercent / 100);
						}
					}

					if (!TextUtils.isEmpty(oldTotalPrice))
						dOldTotalPrice = Double.parseDouble(oldTotalPrice);

					dNewTotalPrice = dOldTotalPrice - dOldPrice + dNewPrice;
					newTotalPrice = String.format(Locale.US, "%.2f", dNewTotalPrice);

					coffee.getCurrentAreaOrderList().get(i).setPrice(responseProduct.getPrice());
					coffee.getCurrentAreaOrderList().get(i).setTotalPrice(newTotalPrice);
				}
			}
		}
	}

	/**
	 * The order list is updated only when it holds an entry equal to the new one. The new entry's
	 * name is set either way.
	 */
	private void doProductNameIssue(Product responseProduct, Product newProduct) {
		newProduct.setName(responseProduct.getName());

		if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().contains(newProduct)) {
			for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
				if (coffee.getCurrentAreaOrderList().get(i).getId().toString().equalsIgnoreCase(newProduct.getId()))
					coffee.getCurrentAreaOrderList().get(i).setName(responseProduct.getName());
			}
		}
	}

	/**
	 * Uses the response's parallel id, price and name lists. For each id that has all three
	 * values, it updates the database, rewrites that option's price and name in every order
	 * entry's selected strings and option list, recomputes each total, and mirrors the result onto
	 * the new entry when the ids match. Example: an entry with base 20, no VAT and option price
	 * "3" that becomes "4" gets a total of "24.00".
	 */
	private void doProductOptionValuesIssues(Product responseProduct, Product newProduct) {
		String optionIDs = responseProduct.getSelectedOptions();
		String optionPrices = responseProduct.getSelectedOptionsPrices();
		String optionNames = responseProduct.getSelectedOptionNames();

		// Without option ids in the response, nothing changes.
		if (!TextUtils.isEmpty(optionIDs)) {
			String[] optionIDsArray = optionIDs.split(",");
			String[] optionPricesArray = null;
			if (!TextUtils.isEmpty(optionPrices))
				optionPricesArray = optionPrices.split(",");
			String[] optionNamesArray = null;
			if (!TextUtils.isEmpty(optionNames))
				optionNamesArray = optionNames.split(",");

			if (optionIDsArray != null && optionIDsArray.length > 0) {
				for (int k = 0; k < optionIDsArray.length; k++) {
					String price = null;
					String name = null;
					String id = optionIDsArray[k];
					if (optionPricesArray != null && k < optionPricesArray.length)
						price = optionPricesArray[k];
					if (optionNamesArray != null && k < optionNamesArray.length)
						name = optionNamesArray[k];

					// Ids missing a price or a name are skipped entirely, in the database as well.
					if (id != null && price != null && name != null) {
						coffee.getMySQLiteHelper(getActivity()).updateOptionData(id, price, name, "Active");

						// Every order entry is examined, not just the ones for this product,
						// because the option is matched by id.
						if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {
							for (int j = 0; j < coffee.getCurrentAreaOrderList().size(); j++) {
								Product storedProduct = coffee.getCurrentAreaOrderList().get(j);
								HashSet<String> optionIdsSet = (HashSet<String>) storedProduct.getSelectedOptionsSet();

								List<ProductOption> productOptionList = storedProduct.getProductOptions();

								String storedProductOptionIDs = storedProduct.getSelectedOptions();
								String storedProductOptionPrices = storedProduct.getSelectedOptionsPrices();
								String storedProductOptionNames = storedProduct.getSelectedOptionNames();

								if (!TextUtils.isEmpty(storedProductOptionIDs)) {
									String[] storedProductOptionIDsArray = storedProductOptionIDs.split(",");
									String[] storedProductOptionPricesArray = null;
									if (optionPrices != null)
										storedProductOptionPricesArray = storedProductOptionPrices.split(",");

									String[] storedProductOptionNamesArray = null;
									if (optionNames != null)
										storedProductOptionNamesArray = storedProductOptionNames.split(",");

									if (storedProductOptionIDsArray != null && storedProductOptionIDsArray.length > 0) {
										Double storedSelectedProductOptionPrices = 0.0;
										String selectedNewOptionIds = "";
										String selectedNewOptionPrice = "";
										String selectedNewOptionName = "";

										// The id list is rebuilt unchanged, while the matching
										// position gets the new price and name.
										for (int m = 0; m < storedProductOptionIDsArray.length; m++) {
											selectedNewOptionIds = selectedNewOptionIds + storedProductOptionIDsArray[m] + ",";

											if (storedProductOptionIDsArray[m].equalsIgnoreCase(id)) {
												if (storedProductOptionPricesArray != null && storedProductOptionPricesArray.length > m)
													storedProductOptionPricesArray[m] = price;
												if (storedProductOptionNamesArray != null && storedProductOptionNamesArray.length > m)
													storedProductOptionNamesArray[m] = name;
											}

											if (storedProductOptionPricesArray != null && m < storedProductOptionPricesArray.length && !TextUtils.isEmpty(storedProductOptionPricesArray[m])) {
												storedSelectedProductOptionPrices = storedSelectedProductOptionPrices + Double.parseDouble(storedProductOptionPricesArray[m]);
											}

											if (storedProductOptionPricesArray != null && m < storedProductOptionPricesArray.length)
												selectedNewOptionPrice = selectedNewOptionPrice + storedProductOptionPricesArray[m] + ",";
											if (storedProductOptionNamesArray != null && m < storedProductOptionNamesArray.length)
												selectedNewOptionName = selectedNewOptionName + storedProductOptionNamesArray[m] + ",";
										}

										if (selectedNewOptionIds != null && selectedNewOptionIds.trim().endsWith(","))
											selectedNewOptionIds = selectedNewOptionIds.substring(0, selectedNewOptionIds.length() - 1);
										if (selectedNewOptionPrice != null && selectedNewOptionPrice.trim().endsWith(","))
											selectedNewOptionPrice = selectedNewOptionPrice.substring(0, selectedNewOptionPrice.length() - 1);
										if (selectedNewOptionName != null && selectedNewOptionName.trim().endsWith(","))
											selectedNewOptionName = selectedNewOptionName.substring(0, selectedNewOptionName.length() - 1);

										storedProduct.setSelectedOptions(selectedNewOptionIds);
										storedProduct.setSelectedOptionsPrices(selectedNewOptionPrice);
										storedProduct.setSelectedOptionNames(selectedNewOptionName);

										// The base price plus every stored option price, with VAT
										// applied to the sum, as in doProductChangesIfAny.
										Double dTotalPrice = storedSelectedProductOptionPrices + Double.parseDouble(storedProduct.getPrice());
										String vatPercent = storedProduct.getVatPercentage();
										if (!TextUtils.isEmpty(vatPercent)) {
											double dVatPercent = Double.parseDouble(storedProduct.getVatPercentage());
											dTotalPrice = dTotalPrice + (dTotalPrice * dVatPercent / 100);
										}
										String newTotalPrice = String.format(Locale.US, "%.2f", dTotalPrice);
										storedProduct.setTotalPrice(newTotalPrice);

										if (storedProduct.getId().toString().equalsIgnoreCase(newProduct.getId().toString())) {
											newProduct.setTotalPrice(newTotalPrice);
											newProduct.setSelectedOptions(selectedNewOptionIds);
											newProduct.setSelectedOptionsPrices(selectedNewOptionPrice);
											newProduct.setSelectedOptionNames(selectedNewOptionName);
										}
									}
								}

								// Option objects with this id take the new name and price in the
								// entry's full option list.
								if (productOptionList != null && productOptionList.size() > 0) {
									for (int m = 0; m < productOptionList.size(); m++) {
										ProductOption option = productOptionList.get(m);
										if (option != null && option.getId() != null && option.getId().equalsIgnoreCase(id)) {
											option.setName(name);
											option.setPrice(price);
										}
									}
									storedProduct.setProductOptions(productOptionList);

									if (storedProduct.getId().toString().equalsIgnoreCase(newProduct.getId().toString())) {
										newProduct.setProductOptions(productOptionList);
									}
								}

								if (optionIdsSet != null) {
									if (!optionIdsSet.contains(id)) {
										optionIdsSet.remove(id);
										storedProduct.setSelectedOptionsSet(optionIdsSet);

										if (storedProduct.getId().toString().equalsIgnoreCase(newProduct.getId().toString())) {
											newProduct.setSelectedOptionsSet(optionIdsSet);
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
	 * Each unavailable option is disabled in the database for the response's product and removed from every
	 * cart entry's selection. Each entry's total is recomputed from its remaining options.
	 */
	private void doOptionNotAvailableIssue(Product responseProduct, Product newProduct) {
		// The unavailable ids arrive as one comma-separated string. An empty string changes
		// nothing.
		String removeOptiondIds = responseProduct.getOptionNotAvailableIds();
		if (!TextUtils.isEmpty(removeOptiondIds)) {
			String[] removeOptionIdsArray = removeOptiondIds.split(",");

			if (removeOptionIdsArray != null && removeOptionIdsArray.length > 0) {
				for (int i = 0; i < removeOptionIdsArray.length; i++) {
					String removeOptionId = removeOptionIdsArray[i];

					// The option is disabled in the database for the response's product before any
					// cart entry is changed.
					coffee.getMySQLiteHelper(getActivity()).updateProductOptionStatus(responseProduct.getId(), removeOptionId, "Disable");

					// Every order entry is scanned, since any of them may have selected this
					// option id.
					if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().size() > 0) {
						for (int j = 0; j < coffee.getCurrentAreaOrderList().size(); j++) {
							Product storedProduct = coffee.getCurrentAreaOrderList().get(j);

							String storedOptionIDs = storedProduct.getSelectedOptions();
							String storedOptionPrices = storedProduct.getSelectedOptionsPrices();
							String storedOptionNames = storedProduct.getSelectedOptionNames();
							if (!TextUtils.isEmpty(storedOptionIDs)) {
								String[] storedOptionIDsArray = storedOptionIDs.split(",");
								String[] storedOptionPricesArray = null;
								if (storedOptionPrices != null)
									storedOptionPricesArray = storedOptionPrices.split(",");
								String[] storedOptionNamesArray = null;
								if (storedOptionNames != null)
									storedOptionNamesArray = storedOptionNames.split(",");

								HashSet<String> optionIdsSet = (HashSet<String>) storedProduct.getSelectedOptionsSet();

								if (storedOptionIDsArray != null && storedOptionIDsArray.length > 0) {
									Double dSelectedOptionsPrice = 0.0;
									String selectedNewOptionIds = "";
									String selectedNewOptionPrice = "";
									String selectedNewOptionName = "";

									// The three parallel lists are rebuilt without the removed id,
									// and only the kept prices are summed.
									for (int k = 0; k < storedOptionIDsArray.length; k++) {
										if (!storedOptionIDsArray[k].equalsIgnoreCase(removeOptionId)) {
											String storedOptionId = storedOptionIDsArray[k];

											selectedNewOptionIds = selectedNewOptionIds + storedOptionIDsArray[k] + ",";

											if (storedOptionPricesArray != null && k < storedOptionPricesArray.length) {
												String price = storedOptionPricesArray[k];
												if (!TextUtils.isEmpty(price))
													dSelectedOptionsPrice = dSelectedOptionsPrice + Double.parseDouble(price);

												selectedNewOptionPrice = selectedNewOptionPrice + storedOptionPricesArray[k] + ",";
											}

											if (storedOptionNamesArray != null && k < storedOptionNamesArray.length) {
												String storedOptionName = storedOptionNamesArray[k];
												selectedNewOptionName = selectedNewOptionName + storedOptionNamesArray[k] + ",";
											}
										} else {
											// The removed id is also dropped from the entry's
											// option-id set.
											if (optionIdsSet != null && optionIdsSet.contains(removeOptionId))
												optionIdsSet.remove(removeOptionId);
										}
									}

									// Example: selected "4,7" with prices "5,3", option 7 removed,
									// base 20 and VAT 25 gives (20 + 5) * 1.25 = 31.25.
									Double dTotalPrice = dSelectedOptionsPrice + Double.parseDouble(storedProduct.getPrice());
									String vatPercent = storedProduct.getVatPercentage();
									if (!TextUtils.isEmpty(vatPercent)) {
										double dVatPercent = Double.parseDouble(storedProduct.getVatPercentage());
										dTotalPrice = dTotalPrice + (dTotalPrice * dVatPercent / 100);
									}
									String newTotalPrice = String.format(Locale.US, "%.2f", dTotalPrice);
									storedProduct.setTotalPrice(newTotalPrice);

									// Trailing commas are trimmed after the total is computed.
									// Only the id, price and name strings carry them.
									if (selectedNewOptionIds != null && selectedNewOptionIds.trim().endsWith(","))
										selectedNewOptionIds = selectedNewOptionIds.substring(0, selectedNewOptionIds.length() - 1);
									if (selectedNewOptionPrice != null && selectedNewOptionPrice.trim().endsWith(","))
										selectedNewOptionPrice = selectedNewOptionPrice.substring(0, selectedNewOptionPrice.length() - 1);
									if (selectedNewOptionName != null && selectedNewOptionName.trim().endsWith(","))
										selectedNewOptionName = selectedNewOptionName.substring(0, selectedNewOptionName.length() - 1);

									storedProduct.setSelectedOptions(selectedNewOptionIds);
									storedProduct.setSelectedOptionsPrices(selectedNewOptionPrice);
									storedProduct.setSelectedOptionNames(selectedNewOptionName);
									if (optionIdsSet != null)
										storedProduct.setSelectedOptionsSet(optionIdsSet);

									if (storedProduct.getId().toString().equalsIgnoreCase(newProduct.getId().toString())) {
										newProduct.setTotalPrice(newTotalPrice);
										newProduct.setSelectedOptions(selectedNewOptionIds);
										newProduct.setSelectedOptionsPrices(selectedNewOptionPrice);
										newProduct.setSelectedOptionNames(selectedNewOptionName);
										if (optionIdsSet != null)
											newProduct.setSelectedOptionsSet(optionIdsSet);
									}
								}
							}

							// The removed option also leaves the entry's full option list.
							List<ProductOption> productOptionList = storedProduct.getProductOptions();
							if (productOptionList != null && productOptionList.size() > 0) {
								for (int m = 0; m < productOptionList.size(); m++) {
									ProductOption option = productOptionList.get(m);
									if (option != null && option.getId() != null && option.getId().equalsIgnoreCase(removeOptionId)) {
										productOptionList.remove(option);
									}
								}
								storedProduct.setProductOptions(productOptionList);

								// This mirror uses equals, while the selection mirror above
								// compares ids.
								if (storedProduct.equals(newProduct))
									newProduct.setProductOptions(productOptionList);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the new VAT percentage and amount. The cart entries change only when the new entry is
	 * in the unique list. Stored totals are not recomputed here.
	 */
	private void doVatChangesIssue(Product responseProduct, Product newProduct) {
		newProduct.setVatPercentage(responseProduct.getVatPercentage());
		newProduct.setVatAmount(responseProduct.getVatAmount());

		if (coffee.getCurrentAreaUniqOrderList() != null && coffee.getCurrentAreaUniqOrderList().contains(newProduct)) {
			int index = coffee.getCurrentAreaUniqOrderList().indexOf(newProduct);
			coffee.getCurrentAreaUniqOrderList().get(index).setVatPercentage(responseProduct.getVatPercentage());
			coffee.getCurrentAreaUniqOrderList().get(index).setVatAmount(responseProduct.getVatAmount());

			if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().contains(newProduct)) {
				for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
					if (coffee.getCurrentAreaOrderList().get(i).getId().equalsIgnoreCase(newProduct.getId())) {
						coffee.getCurrentAreaOrderList().get(i).setVatPercentage(responseProduct.getVatPercentage());
						coffee.getCurrentAreaOrderList().get(i).setVatAmount(responseProduct.getVatAmount());
					}
				}
			}
		}
	}

	/**
	 * Sets both the frozen count and the maximum to the server's maximum, so the remaining amount
	 * computes to 0 locally. Then it releases the new entry's units. Both callers reach this only
	 * when the remaining amount is negative, so the release always happens from them. Example: max
	 * 5 with 7 frozen stores 5 and 5 and releases orderCount units.
	 */
	private void doMaxPurchaseReachedIssue(Product responseProduct, Product newProduct) {
		String maxProductsPerDay = responseProduct.getMaxProductsPerDay();
		String freezedProductsPerDay = responseProduct.getFreezedProductsPerDay();

		int iMaxProductsPerDay = 0;
		int iFreezedProductsPerDay = 0;
		if (!TextUtils.isEmpty(maxProductsPerDay))
			iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
		if (!TextUtils.isEmpty(freezedProductsPerDay))
			iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);
		if (iFreezedProductsPerDay < 0)
			iFreezedProductsPerDay = 0;

		int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;

		// The frozen count is set to the maximum on purpose, so later checks see the limit as
		// exactly reached.
		newProduct.setFreezedProductsPerDay(iMaxProductsPerDay + "");
		newProduct.setMaxProductsPerDay(iMaxProductsPerDay + "");

		if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().contains(newProduct)) {
			for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
				if (coffee.getCurrentAreaOrderList().get(i).getId().toString().equalsIgnoreCase(newProduct.getId().toString())) {
					coffee.getCurrentAreaOrderList().get(i).setFreezedProductsPerDay(iMaxProductsPerDay + "");
					coffee.getCurrentAreaOrderList().get(i).setMaxProductsPerDay(iMaxProductsPerDay + "");

				}
			}
		}
		// The release runs on its own thread and shows the loader meanwhile.
		if (iRemainingProductsPerDay < 0)
			releaseStock(newProduct, newProduct.getOrderCount());
	}

	/**
	 * Copies the server's maximum and frozen counts onto the new entry, and onto matching order
	 * entries only when the list holds an entry equal to it.
	 */
	private void updateMaxPurchaseReached(Product responseProduct, Product newProduct) {
		String maxProductsPerDay = responseProduct.getMaxProductsPerDay();
		String freezedProductsPerDay = responseProduct.getFreezedProductsPerDay();

		int iMaxProductsPerDay = 0;
		int iFreezedProductsPerDay = 0;

		if (!TextUtils.isEmpty(maxProductsPerDay))
			iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);

		if (!TextUtils.isEmpty(freezedProductsPerDay))
			iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);

		if (iFreezedProductsPerDay < 0)
			iFreezedProductsPerDay = 0;

		int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;

		// A negative server count has already been clamped to 0 here.
		newProduct.setFreezedProductsPerDay(iFreezedProductsPerDay + "");
		newProduct.setMaxProductsPerDay(iMaxProductsPerDay + "");

		if (coffee.getCurrentAreaOrderList() != null && coffee.getCurrentAreaOrderList().contains(newProduct)) {
			for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
				if (coffee.getCurrentAreaOrderList().get(i).getId().toString().equalsIgnoreCase(newProduct.getId().toString())) {
					coffee.getCurrentAreaOrderList().get(i).setFreezedProductsPerDay(iFreezedProductsPerDay + "");
					coffee.getCurrentAreaOrderList().get(i).setMaxProductsPerDay(iMaxProductsPerDay + "");

				}
			}
		}
	}

	/**
	 * Sends the current option selection with the add-or-remove request. On success, the local
	 * favourite flag flips, is saved under the area, id and selection, and the icon is redrawn. On
	 * failure, the server's message is shown.
	 */
	private void addRemoveFavorites(final boolean add) {
		loadingLayout.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// getSelectedOptions reads the checkbox states at the moment this thread calls it.
				final boolean success = NIFServer.addRemoveFavorites(productId, getSelectedOptions(), add, coffee);

				if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingLayout.setVisibility(View.GONE);

							// add only chooses the success message. The flag is flipped rather
							// than set, so it relies on add matching the previous state.
							if (success) {
								if (add) {
									Mint.logEvent("Added to favorite");
									CommonUtil.showDialog(getString(R.string.yeah_succeeded),
											product.getName() + " " + getString(R.string.is_now_added_to_your_favorites), getString(R.string.okay_super_nice), null, getActivity());

								} else {
									CommonUtil.showDialog(getString(R.string.yeah_succeeded),
											product.getName() + " " + getString(R.string.is_now_removed_to_your_favorites), getString(R.string.okay_super_nice), null, getActivity());

								}
								// Flipped only after the server confirms, so the icon never shows
								// a change that failed.
								product.setFavorite(!product.isFavorite());
								coffee.getMySQLiteHelper(getActivity()).setProductFavorite(product.getAreaId(), product.getId(), product.isFavorite(), getSelectedOptions());
								updateFavoriteStatus();

							} else
								CommonUtil.showDialog(getActivity().getString(R.string.app_name), coffee.getMessage(), "OK", null, getActivity());
						}
					});
			}
		}).start();

	}

	/**
	 * Joins the ids of checked rows with commas, treating row i as option i of the product.
	 * Example: rows 0 and 2 checked give "id0,id2". A row that throws is skipped after its stack
	 * trace is printed.
	 */
	private String getSelectedOptions() {
		String selectedOptions = "";

		// The rows are the option views that updateUI added in order.
		for (int i = 0; i < lnrOptions.getChildCount(); i++) {
			try {
				if (((CheckBox) lnrOptions.getChildAt(i).findViewById(R.id.checkMark)).isChecked()) {
					if (selectedOptions.trim().equalsIgnoreCase(""))
						selectedOptions = selectedOptions + product.getProductOptions().get(i).getId();
					else
						selectedOptions = selectedOptions + "," + product.getProductOptions().get(i).getId();
				}
			} catch (Exception e) {
				// A cast or index failure skips only this row.
				e.printStackTrace();
			}
		}

		return selectedOptions;
	}

	private String getSelectedOptionsNames() {
		String selectedOptionsNames = "";

		for (int i = 0; i < lnrOptions.getChildCount(); i++) {
			try {
				if (((CheckBox) lnrOptions.getChildAt(i).findViewById(R.id.checkMark)).isChecked()) {
					if (selectedOptionsNames.trim().equalsIgnoreCase(""))
						selectedOptionsNames = selectedOptionsNames + product.getProductOptions().get(i).getName();
					else
						selectedOptionsNames = selectedOptionsNames + "," + product.getProductOptions().get(i).getName();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return selectedOptionsNames;
	}

	private String getSelectedOptionsPrices() {
		String selectedOptionsPrices = "";

		for (int i = 0; i < lnrOptions.getChildCount(); i++) {
			try {
				if (((CheckBox) lnrOptions.getChildAt(i).findViewById(R.id.checkMark)).isChecked()) {
					if (selectedOptionsPrices.trim().equalsIgnoreCase(""))
						selectedOptionsPrices = selectedOptionsPrices + product.getProductOptions().get(i).getPrice();
					else
						selectedOptionsPrices = selectedOptionsPrices + "," + product.getProductOptions().get(i).getPrice();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return selectedOptionsPrices;
	}

	/**
	 * Same row-to-option rule as getSelectedOptions, returned as a set for the cart entry.
	 */
	private Set<String> getSelectedOptionsSet() {

		Set<String> selectedOptions = new HashSet<String>();

		for (int i = 0; i < lnrOptions.getChildCount(); i++) {
			try {
				if (((CheckBox) lnrOptions.getChildAt(i).findViewById(R.id.checkMark)).isChecked()) {
					selectedOptions.add(product.getProductOptions().get(i).getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return selectedOptions;
	}

	/**
	 * Price label = (base price + checked option prices) * (1 + VAT / 100), using float
	 * arithmetic. Example: base 20, one option of 5 and VAT 25 give 31.25; base 16 with VAT 25
	 * gives "20.00", which is shown as "20". The base price must parse.
	 */
	private void setNewPrice() {
		float price = Float.parseFloat(product.getPrice());

		// A row whose option price fails to parse is left out of the sum.
		for (int i = 0; i < lnrOptions.getChildCount(); i++) {
			try {
				if (((CheckBox) lnrOptions.getChildAt(i).findViewById(R.id.checkMark)).isChecked()) {
					price = price + Float.parseFloat(product.getProductOptions().get(i).getPrice());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// An empty VAT leaves the price without VAT.
		String vatPercent = product.getVatPercentage();
		if (!TextUtils.isEmpty(vatPercent)) {
			float fVatPercent = Float.parseFloat(product.getVatPercentage());
			price = price + (price * fVatPercent / 100);
		}

		// ".00" is stripped first and ".0" second, so whole amounts show without decimals.
		String strPrice = String.format(Locale.US, "%.2f", price);
		if (strPrice.endsWith(".00"))
			strPrice = strPrice.replace(".00", "");
		if (strPrice.endsWith(".0"))
			strPrice = strPrice.replace(".0", "");

		// addToBasket parses this label back into the cart total, so this format and suffix must
		// stay compatible with that.
		txtPrice.setText(strPrice + " " + getResources().getString(R.string.currency_symbol));
	}

	/**
	 * Chooses the filled or grey star from the product's favourite flag.
	 */
	private void updateFavoriteStatus() {
		if (product.isFavorite())
			imgfavorite.setImageResource(R.drawable.favorite_yellow);
		else
			imgfavorite.setImageResource(R.drawable.btn_favotites_gry);
	}

	/**
	 * The button works only for an unexpired, deliverable product with stock above 0 and, when a
	 * daily maximum exists, something left today. When disabled, both listeners are removed, so
	 * neither a tap nor a long press reaches the fragment. Stock must be numeric here, unlike
	 * setInfoStatus, which treats an empty stock as 0.
	 */
	private void setAddToBasketStatus() {
		long stock = Long.parseLong(product.getStock());

		String maxProductsPerDay = product.getMaxProductsPerDay();
		String freezedProductsPerDay = product.getFreezedProductsPerDay();

		int iMaxProductsPerDay = 0;
		int iFreezedProductsPerDay = 0;
		if (!TextUtils.isEmpty(maxProductsPerDay))
			iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
		if (!TextUtils.isEmpty(freezedProductsPerDay))
			iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);

		if (iFreezedProductsPerDay < 0)
			iFreezedProductsPerDay = 0;
		int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;

		// Example: stock 4, max 3, frozen 3 gives remaining 0, so the button is disabled.
		if (!product.isExpired() && stock > 0 && product.isDeliverable()) {
			// A maximum of 0 means no daily limit.
			if (iMaxProductsPerDay > 0 && iRemainingProductsPerDay <= 0) {
				imgAddToBasketMain.setImageResource(R.drawable.add_to_basket_disable);
				imgAddToBasketMain.setOnClickListener(null);
				imgAddToBasketMain.setOnLongClickListener(null);
			} else {
				imgAddToBasketMain.setImageResource(R.drawable.add_to_basket);
				imgAddToBasketMain.setOnClickListener(this);
				imgAddToBasketMain.setOnLongClickListener(this);
			}
		} else {
			imgAddToBasketMain.setImageResource(R.drawable.add_to_basket_disable);
			imgAddToBasketMain.setOnLongClickListener(null);
			imgAddToBasketMain.setOnClickListener(null);
		}
	}

	/**
	 * Picks one message for the info dialog by priority: out of stock; an active product with both
	 * date strings shows the ordering deadline; expired; an expiry string; undeliverable; a
	 * delivery date; a delivery date string; limit reached. If nothing matches, an empty message
	 * appears under the apology headline.
	 */
	OnClickListener infoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			String message = "";
			String headline = getResources().getString(R.string.we_are_sorry);

			long stock = 0;
			if (!TextUtils.isEmpty(product.getStock()))
				stock = Long.parseLong(product.getStock());

			boolean isExpired = product.isExpired();
			boolean isDeliverable = product.isDeliverable();
			String productExpireDate = product.getExpireDateOnly();
			String productExpireTime = product.getExpireTimeOnly();
			String productExpireDateTime = product.getExpireDateString();
			String productDeliveryDate = product.getDeliveryDate();
			String productDeliveryTime = product.getDeliveryTime();
			String productDeliveryDateTime = product.getDeliveryDateString();
			String maxProductsPerDay = product.getMaxProductsPerDay();
			String freezedProductsPerDay = product.getFreezedProductsPerDay();

			int iMaxProductsPerDay = 0;
			int iFreezedProductsPerDay = 0;
			if (!TextUtils.isEmpty(maxProductsPerDay))
				iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
			if (!TextUtils.isEmpty(freezedProductsPerDay))
				iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);

			if (iFreezedProductsPerDay < 0)
				iFreezedProductsPerDay = 0;
			int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;

			if (productExpireDate != null)
				productExpireDate = productExpireDate.trim();

			if (productExpireTime != null)
				productExpireTime = productExpireTime.trim();

			if (productExpireDateTime != null)
				productExpireDateTime = productExpireDateTime.trim();
			else
				productExpireDateTime = "";

			if (productDeliveryDate != null)
				productDeliveryDate = productDeliveryDate.trim();
			else
				productDeliveryDate = "";

			if (productDeliveryTime != null)
				productDeliveryTime = productDeliveryTime.trim();

			if (productDeliveryDateTime != null)
				productDeliveryDateTime = productDeliveryDateTime.trim();
			else
				productDeliveryDateTime = "";

			String appName = getActivity().getResources().getString(R.string.app_name);

			// An empty stock counts as 0, so it reports out of stock first.
			if (stock <= 0)
				message = getActivity().getResources().getString(R.string.the_product_is_out_of_stock);
			else if (!isExpired && isDeliverable && !TextUtils.isEmpty(productDeliveryDateTime) && !TextUtils.isEmpty(productExpireDateTime)) {
				headline = appName;
				if (!TextUtils.isEmpty(productExpireDateTime))
					message = getActivity().getResources().getString(R.string.ordering_deadline_for_the_product) + " \n" + productExpireDateTime;
				else if (!TextUtils.isEmpty(productDeliveryDateTime))
					message = getActivity().getResources().getString(R.string.the_product_must_be_picked_up) + " " + productDeliveryDateTime;

			} else if (isExpired)
				message = getActivity().getResources().getString(R.string.ordering_deadline_for_this_product_is_expired);
			else if (!isExpired && !TextUtils.isEmpty(productExpireDateTime)) {
				headline = appName;
				message = getActivity().getResources().getString(R.string.this_product_must_be_ordered_before) + " \n" + productExpireDateTime;
			} else if (!isDeliverable)
				message = getActivity().getResources().getString(R.string.pickup_time_for_this_product_is_exceeded);
			else if (isDeliverable && !TextUtils.isEmpty(productDeliveryDate)) {
				headline = appName;
				message = getActivity().getResources().getString(R.string.the_product_must_be_picked_up) + " " + productDeliveryDateTime;
			} else if (isDeliverable && !TextUtils.isEmpty(productDeliveryDateTime) ) {

				headline = appName;
				// When the string contains both the literal "00-00-00" and a "|", only the part
				// before the first "|" is shown.
				if(productDeliveryDateTime.contains("00-00-00") && productDeliveryDateTime.contains("|"))
				{
					message = getActivity().getResources().getString(R.string.the_product_must_be_picked_up) + " "
							+ productDeliveryDateTime.substring(0, productDeliveryDateTime.indexOf("|"));
				}
				else
				{
					message = getActivity().getResources().getString(R.string.the_product_must_be_picked_up) + " "
							+ productDeliveryDateTime;
				}
			} else if (iMaxProductsPerDay > 0 && iRemainingProductsPerDay <= 0) {
				// Reached only when no date string and no other condition applied.
				message = getActivity().getResources().getString(R.string.ordering_limit_for_this_product_has_Excedded);
			}

			CommonUtil.showInfoDialog(headline, message, getActivity());

		}

	};

	OnClickListener infoClickListenerOld = new OnClickListener() {

		@Override
		public void onClick(View v) {

			String message = "";
			String headline = ProductDetailFragment.this.getResources().getString(R.string.we_are_sorry);
			long stock = Long.parseLong(product.getStock());
			String productExpireDate = product.getExpireDateOnly();
			String productDeliveryDate = product.getDeliveryDate();

			if (productExpireDate != null)
				productExpireDate = productExpireDate.trim();
			else
				productExpireDate = "";

			if (productDeliveryDate != null)
				productDeliveryDate = productDeliveryDate.trim();
			else
				productDeliveryDate = "";

			String appName = ProductDetailFragment.this.getActivity().getResources().getString(R.string.app_name);

			if (product.isExpired()) {
				message = getActivity().getResources().getString(R.string.ordering_deadline_for_this_product_is_expired);
			} else if (stock <= 0) {
				message = getActivity().getResources().getString(R.string.the_product_is_out_of_stock);
			} else if (!product.isDeliverable()) {
				headline = appName;
				message = getActivity().getResources().getString(R.string.pickup_time_for_this_product_is_exceeded);
			} else if (!productDeliveryDate.equalsIgnoreCase("00-00-00") && !productDeliveryDate.equalsIgnoreCase("")) {
				headline = appName;
				message = message + "\n" + getActivity().getResources().getString(R.string.the_product_must_be_picked_up) + " " + product.getDeliveryDate() + "\n";

				if (!productExpireDate.equalsIgnoreCase("0000-00-00") && !productExpireDate.equalsIgnoreCase(""))
					message = message + "\n" + ProductDetailFragment.this.getActivity().getResources().getString(R.string.ordering_deadline_for_the_product) + " " + product.getExpireDateString() + "\n";
			} else if (!productExpireDate.equalsIgnoreCase("0000-00-00") && !productExpireDate.equalsIgnoreCase("") && !product.isExpired()) {
				headline = appName;
				message = ProductDetailFragment.this.getActivity().getResources().getString(R.string.ordering_deadline_for_the_product) + " " + product.getExpireDateString();
			}

			CommonUtil.showInfoDialog(headline, message, getActivity());

		}

	};

	private void setInfoStatusOld() {
		long stock = Long.parseLong(product.getStock());
		String productExpireDate = product.getExpireDateOnly();
		String productDeliveryDate = product.getDeliveryDate();

		if (productExpireDate != null)
			productExpireDate = productExpireDate.trim();
		else
			productExpireDate = "";

		if (productDeliveryDate != null)
			productDeliveryDate = productDeliveryDate.trim();
		else
			productDeliveryDate = "";

		if (product.isExpired() || stock <= 0 || !(productDeliveryDate.equalsIgnoreCase("00-00-00") || productDeliveryDate.equalsIgnoreCase("")) || !(productExpireDate.equalsIgnoreCase("0000-00-00") || productExpireDate.equalsIgnoreCase("")) || !product.isDeliverable()) {
			imgInfo.setVisibility(View.VISIBLE);
			imgInfo.setOnClickListener(infoClickListener);
		} else {
			imgInfo.setVisibility(View.GONE);
			txtPrice.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the info icon with infoClickListener when there is anything to explain: expired, no
	 * stock, undeliverable, any delivery or expiry string, or a reached daily limit. Otherwise the
	 * icon is hidden and the price shown.
	 */
	private void setInfoStatus() {
		long stock = 0;
		if (!TextUtils.isEmpty(product.getStock()))
			stock = Long.parseLong(product.getStock());

		boolean isExpired = product.isExpired();
		boolean isDeliverable = product.isDeliverable();
		String productExpireDate = product.getExpireDateOnly();
		String productExpireTime = product.getExpireTimeOnly();
		String productExpireDateTime = product.getExpireDateString();
		String productDeliveryDate = product.getDeliveryDate();
		String productDeliveryTime = product.getDeliveryTime();
		String productDeliveryDateTime = product.getDeliveryDateString();

		String maxProductsPerDay = product.getMaxProductsPerDay();
		String freezedProductsPerDay = product.getFreezedProductsPerDay();

		int iMaxProductsPerDay = 0;
		int iFreezedProductsPerDay = 0;
		if (!TextUtils.isEmpty(maxProductsPerDay))
			iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
		if (!TextUtils.isEmpty(freezedProductsPerDay))
			iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);

		if (iFreezedProductsPerDay < 0)
			iFreezedProductsPerDay = 0;
		int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;

		if (productExpireDate != null)
			productExpireDate = productExpireDate.trim();
		if (productExpireTime != null)
			productExpireTime = productExpireTime.trim();
		if (productExpireDateTime != null)
			productExpireDateTime = productExpireDateTime.trim();
		else
			productExpireDateTime = "";

		if (productDeliveryDate != null)
			productDeliveryDate = productDeliveryDate.trim();

		if (productDeliveryTime != null)
			productDeliveryTime = productDeliveryTime.trim();

		if (productDeliveryDateTime != null)
			productDeliveryDateTime = productDeliveryDateTime.trim();
		else
			productDeliveryDateTime = "";

		// Any non-empty delivery or expiry string is enough to show the icon, even for an
		// orderable product.
		if (isExpired || stock <= 0 || !isDeliverable || !productDeliveryDateTime.equalsIgnoreCase("") || !productExpireDateTime.equalsIgnoreCase("")) {
			imgInfo.setVisibility(View.VISIBLE);
			imgInfo.setOnClickListener(infoClickListener);
		} else {
			// Example: max 3 with 3 frozen leaves 0, so the icon explains the limit.
			if (iMaxProductsPerDay > 0 && iRemainingProductsPerDay <= 0) {
				imgInfo.setVisibility(View.VISIBLE);
				imgInfo.setOnClickListener(infoClickListener);
			} else {
				imgInfo.setVisibility(View.GONE);
				txtPrice.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The base fragment's refresh hook. It reloads the product from the server.
	 */
	@Override
	public void update() {
		Log.e(TAG, "update()");
		getDataFromServer();
	}

	/**
	 * Area numbers 0, 1 and 2 map to the three cart lists. Any other number, including the one for
	 * an unknown areaId, leaves no list, and the cart is hidden.
	 */
	private void refreshCart() {
		List<Product> cartProducts = null;

		// The area comes from the fragment's areaId, not from coffee's current area number.
		switch (coffee.getCurrentAreaNumberById(areaId)) {
		case 0:
			cartProducts = coffee.getCartArea1();
			break;

		case 1:
			cartProducts = coffee.getCartArea2();
			break;

		case 2:
			cartProducts = coffee.getCartArea3();
			break;

		default:
			break;

		}

		// The cart shows with its size only when that area's list is non-empty.
		if (getActivity() != null) {
			if (cartProducts != null && cartProducts.size() > 0) {
				((HomeActivity) getActivity()).showCart();
				((HomeActivity) getActivity()).setCartTotal(cartProducts.size() + "");
			} else
				((HomeActivity) getActivity()).hideCart();
		}
	}

	/**
	 * Receives the "OnOrderFragmentEnter" broadcast and closes an open wheel without adding
	 * anything.
	 */
	class OnCartClickEnterOrderFragment extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Posted through mhHandler, so the view work runs on the handler's thread.
			mhHandler.post(new Runnable() {

				@Override
				public void run() {
					// The selection is cleared before the zoom-out starts, so onAnimationEnd sees
					// selectedOrderCount 0 and does not add.
					if (animatedFrame.getVisibility() == View.VISIBLE) {
						resetCircularMenuText(wheelView, orderCount - 1, false);
						orderCount = 1;
						selectedOrderCount =0;
						animatedFrame.startAnimation(animZoomOut);
						animatedFrame.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Marks this fragment as the one on screen, which updateUI checks before popping, and checks
	 * whether the area is still open.
	 */
	@Override
	public void onResume() {
		super.onResume();
		coffee.setSelectedFragment("ProductDetailFragment");
		checkForAreaStatus();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Clears the wheel highlight, which lives in static drawable fields and would otherwise still
	 * be set the next time a wheel is drawn. wheelView must already exist.
	 */
	@Override
	public void onStop() {
		super.onStop();
		resetCircularMenuText(wheelView, orderCount - 1, false);
	}

	/**
	 * Matches the registration in initialSetUp. The receiver goes away with the view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getActivity() != null && onCartClickReceiver != null) {
			getActivity().unregisterReceiver(onCartClickReceiver);
		}
	}

	/**
	 * Clears the on-screen marker, so a later updateUI from elsewhere will not pop the back stack.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		coffee.setSelectedFragment("");
	}

	/**
	 * Asks the server for the status of the area and category on a background thread. Any status
	 * other than "Active", ignoring case, shows the area-unavailable dialog unless one is already
	 * open. The current product is also saved again.
	 */
	private void checkForAreaStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && CommonUtil.isNetworkConnected(getActivity())) {
					Log.e(TAG, "checkForAreaStatus() getProductsResumeStatus");
					// Only called with an attached activity and a network connection.
					final String statusAfterResume = NIFServer.getProductsResumeStatus(coffee, categoryId, areaId, "", getActivity());
					if (getActivity() != null)
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (product != null && product.getId() != null) {
									coffee.getMySQLiteHelper(getActivity()).updateProduct(product);
								}

								// The status string must not be null here.
								if (!statusAfterResume.equalsIgnoreCase("Active"))
									if (!coffee.isAreaInActiveDialogOpen())
										StaticUtils.showAreaUnAvailableDialog(getActivity());
							}
						});
				}
			}
		}).start();
	}

	/**
	 * Wheel adapter that draws each slot as a circle with its 1-based number. Slots at or beyond
	 * the orderable quantity are tinted grey.
	 */
	static class MaterialAdapter extends WheelArrayAdapter<Map.Entry<String, Integer>> {
		private Context mContext;
		/**
		 * The orderable quantity at the time the adapter was built. A value of -1 greys every
		 * slot.
		 */
		private long disableAfter;

		MaterialAdapter(List<Map.Entry<String, Integer>> entries, Context context, long availableStock) {
			super(entries);

			mContext = context;
			disableAfter = availableStock;
		}

		/**
		 * Example: disableAfter 3 draws slots 0 to 2 white, labelled 1 to 3, and slot 3 onward
		 * grey.
		 */
		@Override
		public Drawable getDrawable(int position) {
			int color = Color.WHITE;

			// position > disableAfter - 1 is the same as position >= disableAfter.
			if (position > disableAfter - 1)
				color = mContext.getResources().getColor(R.color.transparent_40_grey);

			// Layer 0 is the circle and layer 1 the text. resetCircularMenuText relies on this
			// order.
			Drawable[] drawable = { new CircleDrawable(new OvalShape(), color, position), new TextDrawable(String.valueOf(position + 1), Color.BLACK, mContext) };
			return new LayerDrawable(drawable);
		}
	}

	/*
	 * Animation
	 */
	private void initializeAnimation() {
		// Moves the count bubble along a curve that starts at the basket button's screen position
		// and ends at the same x with y at 25.
		AnimatorPath path = new AnimatorPath();
		int addToBasketPosition[] = new int[2];
		imgAddToBasketMain.getLocationOnScreen(addToBasketPosition);

		path.moveTo(addToBasketPosition[0], addToBasketPosition[1]);
		path.curveTo(addToBasketPosition[0], addToBasketPosition[1], (addToBasketPosition[0]) / 2, (addToBasketPosition[1]) / 2, addToBasketPosition[0], 25);
		// ObjectAnimator sets the property "buttonLoc" by calling setButtonLoc, so the name and
		// that method must stay in step. The path's points are the values it animates between.
		anim = ObjectAnimator.ofObject(this, "buttonLoc", new PathEvaluator(), path.getPoints().toArray());
		anim.setDuration(1000);
		drawTextCountPerfect();
		txtAnimationCount.setText(orderCount + "");
		txtAnimationCount.setVisibility(View.VISIBLE);

		anim.start();

		// Added after start, which still works because the end event comes later. Offline, the
		// bubble is hidden here. Online, freezeStock's delayed runnable hides it.
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Only the offline path finishes its cart refresh here, and only once the loader
				// is no longer showing.
				if (getActivity() != null && !CommonUtil.isNetworkConnected(getActivity())) {
					txtAnimationCount.setVisibility(View.GONE);
					((HomeActivity) getActivity()).showCart();
					if (loadingLayout.getVisibility() != View.VISIBLE)
						refreshCart();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * Pads the count bubble by the number of digits, with larger padding on wider displays. Counts
	 * of 100 or more keep the previous padding.
	 */
	private void drawTextCountPerfect() {
		if (deviceWidth < 1070) {
			if (orderCount < 10)
				txtAnimationCount.setPadding(10, 0, 10, 0);
			else if (orderCount > 9 && orderCount < 100)
				txtAnimationCount.setPadding(5, 3, 5, 3);
		} else {
			if (orderCount < 10)
				txtAnimationCount.setPadding(15, 0, 15, 0);
			else if (orderCount > 9 && orderCount < 100)
				txtAnimationCount.setPadding(6, 3, 6, 3);

		}
	}

	/**
	 * Called by the animator for each frame. It moves the bubble to the path point.
	 */
	public void setButtonLoc(PathPoint newLoc) {
		txtAnimationCount.setTranslationX(newLoc.mX);
		txtAnimationCount.setTranslationY(newLoc.mY);
	}

	// prevent fragment from enter and exit animation
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// When the shared flag is set, an empty animation of zero length replaces the fragment
		// transition.
		Animation animation;
		if (FragmentUtils.sDisableFragmentAnimations) {
			animation = new Animation() {
			};
			animation.setDuration(0);
		} else {
			animation = super.onCreateAnimation(transit, enter, nextAnim);
		}
		return animation;
	}

	/**
	 * Non-cancellable dialog offering the whole stock. OK sets orderCount to the product's stock
	 * and restarts the add through re-validation. The other button clears the selection. focusView
	 * is not read.
	 */
	public void showFreezeAlertDialog(String message, View focusView, final Context context) {

		final Dialog alertDialog = new Dialog(context, R.style.AlertDialogCustom);
		// The user must pick one of the two buttons.
		alertDialog.setCancelable(false);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.layout_alert);

		TextView txtAlertTitle = (TextView) alertDialog.findViewById(R.id.txtTitle);
		TextView txtMessage = (TextView) alertDialog.findViewById(R.id.txtMessage);

		alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		txtMessage.setText(message);

		TextView btnOK = (TextView) alertDialog.findViewById(R.id.btnOK);
		btnOK.setText("OK");

		// OK retries with the full stock as the quantity. Example: stock 3 sets orderCount and
		// selectedOrderCount to 3 and runs the add again.
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				// The stock must parse as an int.
				orderCount = Integer.parseInt(product.getStock());
				selectedOrderCount = orderCount;
				freezeCurrentAreaSavedOfflineStock(true);
			}
		});

		TextView btnCancel = (TextView) alertDialog.findViewById(R.id.btnCancel);
		btnCancel.setText("Prøv igen");
		// Clears the highlight only when a slot other than the first was selected, then resets the
		// counts.
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderCount > 1)
					resetCircularMenuText(wheelView, orderCount - 1, false);

				orderCount = 1;
				selectedOrderCount = 0;
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Both the temporary basket tap and the broadcast receiver start this animation. The
		// receiver clears the selection first.
		if (animation == animZoomOut) {
			if (selectedOrderCount > 0)
				freezeCurrentAreaSavedOfflineStock(true);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Adds up (base price + option prices) * offline count for each product, without VAT,
	 * formatted with two decimals for the batch freeze. Example: base 20, options "5,3", offline
	 * count 2 gives 56; adding a 10 item with count 0 gives "66.00".
	 */
	private String getTotalForOfflineUniqProductsWithoutVat(List<Product> products) {
		float total = 0;

		if (products != null && products.size() > 0) {
			for (int i = 0; i < products.size(); i++) {
				Product product = products.get(i);

				float productTotal = Float.parseFloat(product.getPrice());
				Log.e("getTotalForOfflineUniqProductsWithoutVat", "productTotal " + productTotal);

				// The option price string must not be null. An empty string skips the loop, and
				// each part must parse as a float.
				if (!product.getSelectedOptionsPrices().equalsIgnoreCase("")) {
					String[] priceArray = product.getSelectedOptionsPrices().split(",");
					Log.e("getTotalForOfflineUniqProductsWithoutVat", "priceArray " + priceArray.toString());
					for (int j = 0; j < priceArray.length; j++) {
						float price = Float.parseFloat(priceArray[j]);
						productTotal += price;
					}
				}

				// A count of 0 or less leaves the single-unit total unmultiplied.
				if (product.getOfflineCartCount() > 0)
					productTotal = productTotal * product.getOfflineCartCount();

				total += productTotal;
				Log.e("getTotalForOfflineUniqProductsWithoutVat", "total " + total);
			}
		}

		Log.e("getTotalForOfflineUniqProductsWithoutVat", "final total " + total);

		// "%.02f" formats with two decimals, the same as "%.2f", using the US locale's dot
		// separator.
		return String.format(Locale.US, "%.02f", total);
	}
}
