/*
 * Binds the cart rows of an OrderFragment from a list of Product entries, showing quantity,
 * options, a VAT-inclusive total, the pickup date and images, and wiring the plus, minus and
 * delete buttons. Plus reserves one unit on the server on a worker thread. Back on the UI thread
 * it either applies the issue the server reports to the order lists kept by Coffee, or appends the
 * product to the current area order list and raises its order count. Minus and delete release
 * units on the server, then manageReleasedStock removes matching entries, lowers the count and
 * drops the row at zero. Server results are applied only while the fragment still has an activity,
 * after which the activity's menu count, cart total and session are updated and the fragment
 * refreshes its total.
 */
package com.hb.nif.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.hb.coffee.customviews.RoundedImageView;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOption;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.HomeActivity;
import com.hb.nif.OrderFragment;
import com.hb.nif.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Rows come straight from the list reference given to the constructor. manageReleasedStock removes
 * a product from that same list when its order count reaches zero, so the caller's list shrinks
 * too.
 */
public class OrderAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	OrderFragment context;
	List<Product> products;
	AQuery aQuery;
	ImageOptions options;
	/**
	 * Chooses whether getView shows the add-to-basket icon on each row; when false the icon is set
	 * to GONE.
	 */
	boolean showAddToBasket;
	Coffee coffee;
	/**
	 * Only stored and returned through getOpenPosition and setOpenPosition; getView reads
	 * Product.isOpened instead.
	 */
	private int openPosition = -1;
	/**
	 * Used only when a product has no delivery date string: true hides the pickup label, false
	 * shows today's date.
	 */
	private boolean isPickUpTimeSetForArea = false;
	/**
	 * Caches the row's child views on the row itself through setTag, so recycled rows skip the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		LinearLayout llVatLayout;
		TextView txtVatPercentage;
		TextView txtProductName, txtOptions, txtTotalPrice;
		TextView txtPickUpTime;
		ImageView imgAdd;
		ImageView imgPlus, imgMinus, imgDelete;
		RoundedImageView imgProduct,imgProduct2;
		ImageView imgProductBG,imgProductBG2;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param products
	 * @param _showAddToBasket
	 * @param coffee
	 * @param isPickUpTimeSetForArea
	 */
	public OrderAdapter(OrderFragment context, List<Product> products,
			boolean _showAddToBasket, Coffee coffee,boolean isPickUpTimeSetForArea) {
		// A fragment with no activity makes the constructor return before any field is set,
		// leaving the inflater, list and AQuery null; getView and getCount would then fail.
		if (context.getActivity() == null)
			return;
		this.context = context;
		this.products = products;
		this.mInflater = (LayoutInflater) context.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.aQuery = new AQuery(context.getActivity());
		this.showAddToBasket = _showAddToBasket;

		// Image options with file and memory caching, square ratio and a 200 pixel target width;
		// the image calls in getView pass their own arguments.
		options = new ImageOptions();
		options.fileCache = true;
		options.memCache = true;
		options.ratio = 1;
		options.anchor = 0;
		options.targetWidth = 200;

		this.coffee = coffee;
		this.isPickUpTimeSetForArea  = isPickUpTimeSetForArea;
	}

	/**
	 * Callback for clicks on a row of this adapter
	 */

	public interface onRowClicked {

		/**
		 * Row is being clicked
		 * 
		 * @param pos
		 *            denotes position in arraylist
		 */

		public void onRowItemClicked(int pos, View view);
	}

	/* Row click callback */
	onRowClicked mRowClicked;

	/**
	 * Sets the row click callback
	 */

	public void setCallBackRowItem(onRowClicked mClick) {
		// May be null; rowItemClick checks for null before forwarding a click.
		this.mRowClicked = mClick;
	}

	/**
	 * A recycled row keeps whatever its previous product set, so every branch below sets
	 * visibility, text, alpha and listeners both ways rather than only in the non-default case.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Inflated without a parent, so the row's root layout parameters come from the list when
		// it is attached.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.row_order, null);
			holder = new ViewHolder();
			holder.llVatLayout = (LinearLayout) convertView.findViewById(R.id.llVat);
			holder.txtVatPercentage = (TextView) convertView.findViewById(R.id.txtVatPercent);
			holder.txtProductName = (TextView) convertView.findViewById(R.id.txtProductName);
			holder.txtOptions = (TextView) convertView.findViewById(R.id.txtOptions);
			holder.txtTotalPrice = (TextView) convertView.findViewById(R.id.txtTotalPrice);
			holder.txtPickUpTime = (TextView) convertView.findViewById(R.id.txtPickUpTime);
			holder.imgAdd = (ImageView) convertView.findViewById(R.id.imgAdd);
			holder.imgPlus = (ImageView) convertView.findViewById(R.id.imgPlus);
			holder.imgMinus = (ImageView) convertView.findViewById(R.id.imgMinus);
			holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
			holder.imgProduct = (RoundedImageView) convertView.findViewById(R.id.imgProduct);
			holder.imgProduct2 = (RoundedImageView) convertView.findViewById(R.id.imgProduct2);
			
			holder.imgProductBG = (ImageView) convertView.findViewById(R.id.imgProductBG);
			holder.imgProductBG2 = (ImageView) convertView.findViewById(R.id.imgProductBG2);
			// The holder is stored on the row so the else branch can recover it when the list
			// hands the row back as convertView.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getItem returns null for an empty list; the row is then returned without any binding.
		final Product product = (Product) getItem(position);

		if (product != null) {
			// The listener captures this position and view; a later bind of the recycled row
			// replaces it with a new one.
			convertView.setOnClickListener(new rowItemClick(position,
					convertView));

			// The product keeps a reference to the row view it was last bound to.
			product.setView(convertView);
			
			// Today's date in the same dd-MM-yy form as the delivery string, used both as a
			// replacement and as a default.
			SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yy");
		    String currentDateandTime=sdf.format(new Date());
			
			
			// A non-empty delivery date string is always shown, prefixed by the pickup label.
			if(!product.getDeliveryDateString().equalsIgnoreCase("")){
				holder.txtPickUpTime.setVisibility(View.VISIBLE);
				// The part 00-00-00 in the delivery string is replaced with today's date; for
				// example "00-00-00 10:30" on 5 March 2024 shows as "05-03-24 10:30".
				if(product.getDeliveryDateString().contains("00-00-00")){
					holder.txtPickUpTime.setText(context.getResources().getString(R.string.pickup_) + " "
							+ product.getDeliveryDateString().replace("00-00-00", currentDateandTime.trim()));
				}else{
					holder.txtPickUpTime.setText(context.getResources().getString(R.string.pickup_) + " "
							+ product.getDeliveryDateString());
				}	
			}else{
				// Without a delivery date, the label falls back to today's date only when the area
				// has no pickup time of its own.
				if(!isPickUpTimeSetForArea){
					holder.txtPickUpTime.setVisibility(View.VISIBLE);
					holder.txtPickUpTime.setText(context.getResources().getString(R.string.pickup_) + " "
							+ currentDateandTime);
				}else{
					holder.txtPickUpTime.setVisibility(View.GONE);
				}
				
			}

			// Shown as count, then " x ", then the name, for example "2 x Latte".
			holder.txtProductName.setText(product.getOrderCount() + " x "
					+ product.getName());
			
			String selectedOptions = product.getSelectedOptionNameWithoutCommaText();
			// A product with no selected options shows "-" so a recycled row does not keep the
			// previous product's options.
			if(selectedOptions.equalsIgnoreCase("")){
				holder.txtOptions.setText("-");
			}else{
				holder.txtOptions.setText(selectedOptions);
			}
		
			
			// The add and remove panel is shown only for rows whose product is marked open.
			if(product.isOpened()){
				convertView.findViewById(R.id.relAddRemove).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.relAddRemove).setVisibility(View.GONE);
			}

			// Unit price is the base price plus each comma-separated option price; all must parse
			// as floats or parseFloat throws. For example price "10" with options "2,3" gives 15.
			float totalPrice = Float.parseFloat(product.getPrice());
			if (!product.getSelectedOptionsPrices().equalsIgnoreCase("")) {
				String[] priceArray = product.getSelectedOptionsPrices().split(
						",");
				for (int i = 0; i < priceArray.length; i++) {
					float price = Float.parseFloat(priceArray[i]);
					totalPrice += price;
				}
			}
			
			String vatPercent = product.getVatPercentage();
			// VAT is added to the unit price before it is multiplied by the count. Continuing the
			// example, 25 percent VAT turns 15 into 18.75. A recycled row keeps its old VAT label
			// when this product has none.
			if(!TextUtils.isEmpty(vatPercent)){
				holder.txtVatPercentage.setText(vatPercent+" %");
				totalPrice += (totalPrice*Float.parseFloat(vatPercent)/100);
			}
			
			// The line total is count times the VAT-inclusive unit price with two decimals, so 2 x
			// 18.75 gives "37.50". An exact total such as "10.00" is shown as "10".
			String amount = String.format(Locale.US, "%.2f", product.getOrderCount()
			 * totalPrice);
			if(amount.endsWith(".00")){
				amount = amount.replace(".00", "");
			}else if(amount.endsWith(".0")){
				amount = amount.replace(".0", "");
			}
			holder.txtTotalPrice.setText(amount
					+ " "
					+ context.getResources().getString(R.string.currency_symbol));

			// The drawable's intrinsic size is read only for the log line below; the background
			// views are sized to a fixed 80 dp square.
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.rounded_image_box);

			
				int height = drawable.getIntrinsicHeight();
				int width = drawable.getIntrinsicWidth();
				Log.e("Width-Height", width + "-" + height);
				holder.imgProductBG
						.setLayoutParams(new RelativeLayout.LayoutParams(
								CommonUtil.dpToPx(context.getActivity(), 80),
								CommonUtil.dpToPx(context.getActivity(), 80)));

				// After both background squares are sized, both product images load the same URL
				// with file caching, no memory cache and a target width of 80 dp. Each callback
				// resizes its view to 80 dp before setting the bitmap.
				holder.imgProductBG2
						.setLayoutParams(new RelativeLayout.LayoutParams(
								CommonUtil.dpToPx(context.getActivity(), 80),
								CommonUtil.dpToPx(context.getActivity(), 80)));
		
			
				 ((AQuery)
				 aQuery.id(holder.imgProduct)).image(product.getImageURL(),false,true,CommonUtil.dpToPx(context.getActivity(),
				 80), 0,new BitmapAjaxCallback(){ @SuppressLint("NewApi") @Override
				 public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus
				 status) { iv.setLayoutParams(new
				 RelativeLayout.LayoutParams(CommonUtil.dpToPx(context.getActivity(), 80),
				 CommonUtil.dpToPx(context.getActivity(), 80))); if ( bm == null ) {
				 // A failed load with no bitmap shows the no_img_cover placeholder instead of
				 // leaving the previous row's image.
				 iv.setImageResource(R.drawable.no_img_cover); }
				 else if(bm.getWidth()<=0) {
				 // A bitmap of zero width also falls back to the placeholder.
				 iv.setImageResource(R.drawable.no_img_cover);
				 }else{ iv.setImageDrawable(new BitmapDrawable(bm)); } } });
				 
				 ((AQuery)
						 aQuery.id(holder.imgProduct2)).image(product.getImageURL(),false,true,CommonUtil.dpToPx(context.getActivity(),
						 80), 0,new BitmapAjaxCallback(){ @SuppressLint("NewApi") @Override
						 public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus
						 status) { iv.setLayoutParams(new
						 RelativeLayout.LayoutParams(CommonUtil.dpToPx(context.getActivity(), 80),
						 CommonUtil.dpToPx(context.getActivity(), 80))); if ( bm == null ) {
						 // Same fallback for the second image view as for the first.
						 iv.setImageResource(R.drawable.no_img_cover); }
						 else if(bm.getWidth()<=0) {
						 iv.setImageResource(R.drawable.no_img_cover);
						 }else{ iv.setImageDrawable(new BitmapDrawable(bm)); } } });

			// The add icon shows as enabled only when the product is not expired, has positive
			// stock and is deliverable; otherwise the disabled icon is used.
			if (showAddToBasket) {
				holder.imgAdd.setVisibility(View.VISIBLE);
				// Stock must be a numeric string; Long.parseLong throws on an empty or non-numeric
				// value.
				long stock = Long.parseLong(product.getStock());
				if(!product.isExpired() && stock > 0 && product.isDeliverable()){
					holder.imgAdd.setImageResource(R.drawable.add_to_basket);
				}else{
					holder.imgAdd
							.setImageResource(R.drawable.add_to_basket_disable);
				}
			} else {
				holder.imgAdd.setVisibility(View.GONE);
			}

			// Both product images share the 80 dp layout parameters just given to the first
			// background view.
			holder.imgProduct.setLayoutParams(holder.imgProductBG
					.getLayoutParams());
			holder.imgProduct2.setLayoutParams(holder.imgProductBG
					.getLayoutParams());
			// The plus, minus and delete listeners are shared fields, so the product tagged on
			// each button is how they know which row was tapped.
			holder.imgPlus.setTag(product);
			holder.imgMinus.setTag(product);
			holder.imgDelete.setTag(product);
			
			// Empty daily limit strings count as 0, and a maximum of 0 means no daily limit is
			// enforced below.
			String maxProductsPerDay = product.getMaxProductsPerDay();
			String freezedProductsPerDay = product.getFreezedProductsPerDay();
			int iMaxProductsPerDay = 0;
			int iFreezedProductsPerDay = 0;
			
			if(!TextUtils.isEmpty(maxProductsPerDay)){
				iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
			}
			
			if(!TextUtils.isEmpty(freezedProductsPerDay)){
				iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);
			}
			
			// A negative frozen count is treated as 0 so it cannot raise the remaining amount
			// above the maximum.
			if(iFreezedProductsPerDay < 0){
				iFreezedProductsPerDay = 0;
			}
			// Remaining units for the day, for example a maximum of 5 with 3 frozen leaves 2.
			int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;

			// The plus button is dimmed to 0.4 alpha and its listener removed when the product
			// cannot be ordered at all.
			long stock = Long.parseLong(product.getStock());
			if(product.isExpired() || stock <= 0 || !product.isDeliverable()){
				holder.imgPlus.setAlpha(0.4f);
				holder.imgPlus.setOnClickListener(null);
			}else if(iMaxProductsPerDay > 0 && iRemainingProductsPerDay <= 0){
				holder.imgPlus.setAlpha(0.4f);
				holder.imgPlus.setOnClickListener(null);
			}else{
				holder.imgPlus.setAlpha(1.0f);
				holder.imgPlus.setOnClickListener(plusOnClickListener);
			}
			

			// Minus and delete stay active for any bound product whatever its stock or limit.
			holder.imgMinus.setOnClickListener(minusOnClickListener);
			holder.imgDelete.setOnClickListener(deleteOnClickListener);
		}
		return convertView;
	}

	/**
	 * Returns -1 until setOpenPosition is called.
	 */
	public int getOpenPosition() {
		return openPosition;
	}

	public void setOpenPosition(int openPosition) {
		this.openPosition = openPosition;
	}

	/* Row Item click listener class */
	public class rowItemClick implements View.OnClickListener {

		/**
		 * Row position and view captured at bind time and passed unchanged to the callback.
		 */
		private int pos;
		private View mView;

		public rowItemClick(int pos, View mView) {
			this.pos = pos;
			this.mView = mView;
		}

		/**
		 * Does nothing when no row callback has been set.
		 */
		@Override
		public void onClick(View v) {
			if (mRowClicked != null)
				mRowClicked.onRowItemClicked(pos, mView);
		}

	}

	/**
	 * Throws if the constructor returned early and left products null.
	 */
	@Override
	public int getCount() {

		return products.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null for an empty list; a position outside the list still throws from List.get.
		if (products != null && products.size() > 0 && products != null) {
			return products.get(position);
		} else {
			return null;
		}
	}

	/**
	 * The id is the index of the first entry equal to this item, so two equal products share the
	 * lower index as id.
	 */
	@Override
	public long getItemId(int position) {
		return products.indexOf(getItem(position));
	}
	
	/**
	 * Shows the loading layout, then asks the server on a worker thread to freeze one unit of
	 * newProduct. The result is handled on the UI thread, and the loading layout stays up if the
	 * fragment loses its activity first.
	 */
	private void freezeStock(final Product newProduct) {
		context.showLoadinglayout();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The quantity frozen per tap is fixed at 1.
				final List<Product> products = NIFServer.freezeStock(coffee.getUserId_2(), coffee, newProduct, 1);

				// A detached fragment drops the result without touching any list or view.
				if (context.getActivity() == null) {
					return;
				} else {
					context.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							context.hideLoadinglayout();
							// Nothing is changed unless Coffee reports success and the server
							// returned at least one product; the loading layout is hidden in every
							// case.
							if (coffee.isSuccess()
									&& products != null
									&& products.size() > 0) {
								// Only the first returned product is examined; its issue field
								// selects which handler runs.
								Product responseProduct = products.get(0);
								
								String maxProductsPerDay = responseProduct.getMaxProductsPerDay();
								String freezedProductsPerDay = responseProduct.getFreezedProductsPerDay();
								int iMaxProductsPerDay = 0;
								int iFreezedProductsPerDay = 0;
								
								if(!TextUtils.isEmpty(maxProductsPerDay)){
									iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
								}
								
								if(!TextUtils.isEmpty(freezedProductsPerDay)){
									iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);
								}
								int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;
								
								
								boolean isIssue = true;
								
								// The stored product for this id is updated with the server's
								// stock before any issue is handled, and the response stock must
								// be numeric.
								Product stockProduct = coffee.getMySQLiteHelper((HomeActivity)context.getActivity()).fetchProduct(responseProduct.getId());
								stockProduct.setStock(""+Long.parseLong(responseProduct.getStock()));
								coffee.getMySQLiteHelper((HomeActivity)context.getActivity()).updateProduct(stockProduct);
								
								// Issue names are matched ignoring case, and only the first match
								// runs; the daily-limit check is reached only when none of the
								// named issues apply.
								if(responseProduct.getIssue().equalsIgnoreCase("expiry_date")){
									doExpiryDateIssue(responseProduct,newProduct);
									CommonUtil.showDialog(context.getActivity().getResources().getString(R.string.we_are_sorry),context.getString(R.string.the_deadline_for_ordering_this_product_has_expired),"OK",null,context.getActivity());
								}else if(responseProduct.getIssue().equalsIgnoreCase("delivery_time")){
									doDeliveryTimeIssue(responseProduct, newProduct);
									CommonUtil.showDialog(context.getActivity().getResources().getString(R.string.we_are_sorry),"Betalingen for produktet er utgått!","OK",null,context.getActivity());
								}else if(responseProduct.getIssue().equalsIgnoreCase("stock")){
									doStockIssue(responseProduct, newProduct);
									CommonUtil.showDialog(context.getActivity().getResources().getString(R.string.we_are_sorry),context.getString(R.string.the_product_is_out_of_stock),"OK",null,context.getActivity());
								}else if(responseProduct.getIssue().equalsIgnoreCase("price")){
									doPriceIssue(responseProduct,newProduct);
									CommonUtil.showDialog(context.getActivity().getResources().getString(R.string.sorry),responseProduct.getName()+" "+context.getActivity().getString(R.string.has_been_changed_by_administrator_click_ok_to_update),"OK",null,context.getActivity());
								}else if(responseProduct.getIssue().equalsIgnoreCase("product_name")){
									doProductNameIssue(responseProduct,newProduct);
									CommonUtil.showDialog(context.getActivity().getResources().getString(R.string.sorry),responseProduct.getName()+" "+context.getActivity().getString(R.string.has_been_changed_by_administrator_click_ok_to_update),"OK",null,context.getActivity());
								}else if(responseProduct.getIssue().equalsIgnoreCase("product_option_values")){
									doProductOptionValuesIssues(responseProduct,newProduct);
									CommonUtil.showDialog(context.getActivity().getResources().getString(R.string.sorry),responseProduct.getName()+" "+context.getActivity().getString(R.string.has_been_changed_by_administrator_click_ok_to_update),"OK",null,context.getActivity());
								}else if(responseProduct.getIssue().equalsIgnoreCase("option_not_available")){
									doOptionNotAvailableIssue(responseProduct,newProduct);
									CommonUtil.showDialog(context.getActivity().getResources().getString(R.string.sorry),responseProduct.getName()+" "+context.getActivity().getString(R.string.has_been_changed_by_administrator_click_ok_to_update),"OK",null,context.getActivity());
								}else if(responseProduct.getIssue().equalsIgnoreCase("vat_changed")){
									doVatChangesIssue(responseProduct,newProduct);
									CommonUtil.showDialog(context.getActivity().getResources().getString(R.string.sorry),responseProduct.getName()+" "+context.getActivity().getString(R.string.has_been_changed_by_administrator_click_ok_to_update),"OK",null,context.getActivity());
								}else if(iMaxProductsPerDay > 0 && iRemainingProductsPerDay < 0){
									doMaxPurchaseReachedIssue(responseProduct,newProduct);
									CommonUtil.showDialog(context.getActivity().getResources().getString(R.string.sorry),responseProduct.getName()+" "+context.getActivity().getString(R.string.has_been_changed_by_administrator_click_ok_to_update),"OK",null,context.getActivity());
									notifyDataSetChanged();
								}else{
									// This is the only path that adds a unit to the cart; every
									// issue branch leaves the order count unchanged.
									isIssue = false;
									updateMaxPurchaseReached(responseProduct,newProduct);
									// The flag is set on newProduct itself before it is appended,
									// marking the entry as online when the product has no offline
									// cart units.
									if(newProduct.getOfflineCartCount() <= 0){
										newProduct.setOnlineCart(true);
									}else{
										newProduct.setOnlineCart(false);
									}
									
									// The order list holds one entry per unit, so its size is the
									// cart total shown by the activity below.
									coffee.getCurrentAreaOrderList().add(
											newProduct);
									newProduct.setOrderCount(newProduct
											.getOrderCount() + 1);
								}

								// A non-empty list refreshes the menu count and cart total and
								// starts the session; an empty one clears the session.
								if (coffee.getCurrentAreaOrderList()
										.size() > 0) {
									((HomeActivity) context.getActivity())
											.setMenuCount(coffee
													.getCurrentAreaOrderList()
													.size(), coffee
													.getCurrentAreaNumber());
									((HomeActivity) context.getActivity())
											.setCartTotal(""
													+ coffee.getCurrentAreaOrderList()
															.size());
									((HomeActivity) context.getActivity())
											.startTheSession();
								} else {
									((HomeActivity) context.getActivity())
											.clearTheSession();
								}
								
								// After an issue the fragment rebuilds its list from the changed
								// data rather than relying only on notifyDataSetChanged.
								if(isIssue){
									context.setUpList();
								}
								
								context.refreshTotal();
								notifyDataSetChanged();
							} 
						}
					});
				}
			}
		}).start();
	}

	// Product name issue
	private void doProductNameIssue(Product responseProduct, Product newProduct) {
		// The new name is copied to newProduct and to every order entry whose id matches, compared
		// as strings ignoring case.
		newProduct.setName(responseProduct.getName());

		if (coffee.getCurrentAreaOrderList() != null
				&& coffee.getCurrentAreaOrderList().contains(newProduct)) {
			for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
				if (coffee.getCurrentAreaOrderList().get(i).getId().toString()
						.equalsIgnoreCase(newProduct.getId())) {
					coffee.getCurrentAreaOrderList().get(i)
							.setName(responseProduct.getName());
				}
			}
		}
	}
	
	// Vat Changes issue
		private void doVatChangesIssue(Product responseProduct, Product newProduct) {
			// VAT values are copied to newProduct first, then to the unique list entry and the
			// per-unit order entries only when the unique list contains it.
			newProduct.setVatPercentage(responseProduct.getVatPercentage());
			newProduct.setVatAmount(responseProduct.getVatAmount());

			if (coffee.getCurrentAreaUniqOrderList() != null
					&& coffee.getCurrentAreaUniqOrderList().contains(newProduct)) {
				// indexOf finds the first unique entry equal to newProduct, which the contains
				// check above guarantees exists.
				int index = coffee.getCurrentAreaUniqOrderList().indexOf(newProduct);
				coffee.getCurrentAreaUniqOrderList().get(index)
						.setVatPercentage(responseProduct.getVatPercentage());
				
				coffee.getCurrentAreaUniqOrderList().get(index)
				.setVatAmount(responseProduct.getVatAmount());
				
				// Every per-unit entry with the same id gets the new VAT, so the totals shown in
				// getView change for the whole line.
				if (coffee.getCurrentAreaOrderList() != null
						&& coffee.getCurrentAreaOrderList().contains(newProduct)) {
					for(int i = 0 ; i < coffee.getCurrentAreaOrderList().size();i++){
						if(coffee.getCurrentAreaOrderList().get(i).getId().equalsIgnoreCase(newProduct.getId())){
							coffee.getCurrentAreaOrderList().get(i).setVatPercentage(responseProduct.getVatPercentage());
							coffee.getCurrentAreaOrderList().get(i).setVatAmount(responseProduct.getVatAmount());
						}
					}
				}
				
			}
		}

	// Product option values issue
	private void doProductOptionValuesIssues(Product responseProduct,
			Product newProduct) {
		// Response options are three parallel comma lists of ids, prices and names matched by
		// position. For example ids "7" with prices "3" and names "Large" mean option 7 now costs
		// 3 and is named Large.
		String optionIDs = responseProduct.getSelectedOptions();
		String optionPrices = responseProduct.getSelectedOptionsPrices();
		String optionNames = responseProduct.getSelectedOptionNames();

		// With no option ids in the response nothing is changed, not even the local database.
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
					String id = null;
					String price = null;
					String name = null;

					id = optionIDsArray[k];
					// A missing price or name leaves it null, and that option is then skipped.
					// An empty price or name list leaves every option skipped.
					if(optionPricesArray!=null && k<optionPricesArray.length)
					price = optionPricesArray[k];
					if(optionNamesArray!=null && k<optionNamesArray.length)
					name = optionNamesArray[k];

					// For each complete option the local database row is set back to Active with
					// the new price and name, then every product in the order list is checked for
					// it.
					if (id != null && price!=null && name!=null) {
						coffee.getMySQLiteHelper(context.getActivity())
								.updateOptionData(id, price, name, "Active");

						if (coffee.getCurrentAreaOrderList() != null
								&& coffee.getCurrentAreaOrderList().size() > 0) {

							for (int j = 0; j < coffee.getCurrentAreaOrderList()
									.size(); j++) {
								Product orderProduct = coffee
										.getCurrentAreaOrderList().get(j);
								
								// The cast requires getSelectedOptionsSet to return a HashSet; any
								// other set type throws ClassCastException.
								HashSet<String>  optionIdsSet = (HashSet<String> )orderProduct.getSelectedOptionsSet();
								
								List<ProductOption> productOptionList = orderProduct.getProductOptions();

								String productOptionIDs = orderProduct.getSelectedOptions();
								String productOptionPrices = orderProduct.getSelectedOptionsPrices();
								String productOptionNames = orderProduct.getSelectedOptionNames();

								String selectedNewOptionIds = "";
								String selectedNewOptionPrice = "";
								String selectedNewOptionName = "";

								// A product with no selected options keeps its strings and total;
								// only its option objects below are updated.
								if (!TextUtils.isEmpty(productOptionIDs)) {
									String[] productOptionIDsArray = productOptionIDs.split(",");

									String[] productOptionPricesArray = null;

									if (optionPrices != null) {
										productOptionPricesArray = productOptionPrices
												.split(",");
									}

									String[] productOptionNamesArray = null;

									if (optionNames != null) {
										productOptionNamesArray = productOptionNames
												.split(",");
									}

									if (productOptionIDsArray != null
											&& productOptionIDsArray.length > 0) {
										Double selectedOptionPrices = 0.0;
										for (int m = 0; m < productOptionIDsArray.length; m++) {

											selectedNewOptionIds += productOptionIDsArray[m] + ",";
											
											// Replaces the price and name at the matching
											// position, then rebuilds the comma lists. The total
											// is the option prices plus the product's base price.
											if(productOptionIDsArray[m].equalsIgnoreCase(id)){
												if(productOptionPricesArray!=null && productOptionPricesArray.length>m)
												productOptionPricesArray[m] = price;
												if(productOptionNamesArray!=null && productOptionNamesArray.length>m)
												productOptionNamesArray[m] = name;
											}
											

											// Missing price entries add nothing to the total.
											if (productOptionPricesArray != null
													&& m < productOptionPricesArray.length
													&& !TextUtils
													.isEmpty(productOptionPricesArray[m])) {
												selectedOptionPrices += Double
														.parseDouble(productOptionPricesArray[m]);
											}

											if (productOptionPricesArray != null
													&& m < productOptionPricesArray.length) {
												selectedNewOptionPrice += productOptionPricesArray[m]
														+ ",";
											}

											if (productOptionNamesArray != null
													&& m < productOptionNamesArray.length) {
												selectedNewOptionName += productOptionNamesArray[m]
														+ ",";
											}
										}

										if (selectedNewOptionIds != null
												&& selectedNewOptionIds.trim().endsWith(",")) {
											selectedNewOptionIds = selectedNewOptionIds.substring(
													0, selectedNewOptionIds.length() - 1);
										}

										if (selectedNewOptionPrice != null
												&& selectedNewOptionPrice.trim().endsWith(",")) {
											selectedNewOptionPrice = selectedNewOptionPrice
													.substring(0,
															selectedNewOptionPrice.length() - 1);
										}

										if (selectedNewOptionName != null
												&& selectedNewOptionName.trim().endsWith(",")) {
											selectedNewOptionName = selectedNewOptionName
													.substring(0,
															selectedNewOptionName.length() - 1);
										}

										orderProduct
												.setSelectedOptions(selectedNewOptionIds);
										orderProduct
												.setSelectedOptionsPrices(selectedNewOptionPrice);
										orderProduct
												.setSelectedOptionNames(selectedNewOptionName);

										// The stored total is the base price plus option prices,
										// without VAT or count. For example options "4,7" priced
										// "1,2" with option 7 changed to 3 and base price 10
										// become "1,3" and "14.00".
										Double totalPrice = selectedOptionPrices
												+ Double.parseDouble(orderProduct
														.getPrice());

										String amount = String.format(Locale.US, "%.2f",
												totalPrice);

										orderProduct.setTotalPrice(amount);
									}
								}
								
								//Updating option list for product object 
								if(productOptionList!=null&&productOptionList.size()>0){
									// Every option object with the changed id takes the new name
									// and price, so later rebuilds of the option strings see the
									// same values.
									for(int m = 0 ; m < productOptionList.size();m++){
										ProductOption option = productOptionList.get(m);
										if(option!=null&&option.getId()!=null&&option.getId().equalsIgnoreCase(id)){
											option.setName(name);
											option.setPrice(price);
										}
									}
									
									orderProduct.setProductOptions(productOptionList);
								}
								
								if(optionIdsSet!=null && !optionIdsSet.contains(id)){
									optionIdsSet.remove(id);
									orderProduct.setSelectedOptionsSet(optionIdsSet);
								}
							}
						}
					}
				}
			}
		}

	}

	// Option not available issue
	private void doOptionNotAvailableIssue(Product responseProduct,
			Product newProduct) {
		// The response lists option ids that are no longer available, comma-separated; an empty
		// value changes nothing.
		String removeOptiondIds = responseProduct.getOptionNotAvailableIds();

		if (!TextUtils.isEmpty(removeOptiondIds)) {
			String[] removeOptionIdsArray = removeOptiondIds.split(",");

			if (removeOptionIdsArray != null && removeOptionIdsArray.length > 0) {
				for (int i = 0; i < removeOptionIdsArray.length; i++) {
					String removeOptionId = removeOptionIdsArray[i];

					// The option is disabled in the local database only for the response product's
					// id.
					coffee.getMySQLiteHelper(context.getActivity())
							.updateProductOptionStatus(responseProduct.getId(),
									removeOptionId, "Disable");

					if (coffee.getCurrentAreaOrderList() != null
							&& coffee.getCurrentAreaOrderList().size() > 0) {

						// Every product in the order list is stripped of the option, not only
						// entries with the response product's id.
						for (int j = 0; j < coffee.getCurrentAreaOrderList()
								.size(); j++) {
							Product orderProduct = coffee
									.getCurrentAreaOrderList().get(j);

							String selectedOptionIDs = orderProduct
									.getSelectedOptions();
							String selectedOptionPrices = orderProduct
									.getSelectedOptionsPrices();
							String selectedOptionNames = orderProduct
									.getSelectedOptionNames();

							if (!TextUtils.isEmpty(selectedOptionIDs)) {
								String[] selectedOptionIDsArray = selectedOptionIDs
										.split(",");

								String[] selectedOptionPricesArray = null;

								if (selectedOptionPrices != null) {
									selectedOptionPricesArray = selectedOptionPrices
											.split(",");
								}

								String[] selectedOptionNamesArray = null;

								if (selectedOptionNames != null) {
									selectedOptionNamesArray = selectedOptionNames
											.split(",");
								}
								
								HashSet<String>  optionIdsSet = (HashSet<String> )orderProduct.getSelectedOptionsSet();

								if (selectedOptionIDsArray != null
										&& selectedOptionIDsArray.length > 0) {
									Double selectedOptionsPrice = 0.0;
									
									String selectedNewOptionIds = "";
									String selectedNewOptionPrice = "";
									String selectedNewOptionName = "";

									// Ids, prices and names are rebuilt without the removed
									// option, keeping the remaining entries in their original
									// order.
									for (int k = 0; k < selectedOptionIDsArray.length; k++) {
										if (!selectedOptionIDsArray[k]
												.equalsIgnoreCase(removeOptionId)) {
											String optionId = selectedOptionIDsArray[k];

											selectedNewOptionIds += selectedOptionIDsArray[k] + ",";
											
											if (selectedOptionPricesArray != null
													&& k < selectedOptionPricesArray.length) {
												String price = selectedOptionPricesArray[k];

												if (!TextUtils.isEmpty(price)) {
													selectedOptionsPrice += Double
															.parseDouble(price);
												}
												
												selectedNewOptionPrice += selectedOptionPricesArray[k] + ",";

												
											}

											if (selectedOptionNamesArray != null
													&& k < selectedOptionNamesArray.length) {
												String optionName = selectedOptionNamesArray[k];
												
												selectedNewOptionName += selectedOptionNamesArray[k] + ",";
											}
										}else{
											// The removed id is also taken out of the product's
											// selected option set so the set matches the rebuilt
											// string.
											if(optionIdsSet!=null && optionIdsSet.contains(removeOptionId)){
												optionIdsSet.remove(removeOptionId);
												
											}
										}
									}

									// The total is recomputed from the remaining option prices
									// plus the base price. For example ids "4,7,9" priced "1,2,3"
									// with 7 removed and base price 10 give "4,9", "1,3" and
									// "14.00".
									Double totalPrice = selectedOptionsPrice
											+ Double.parseDouble(orderProduct
													.getPrice());

									String amount = String.format(Locale.US, "%.2f",
											totalPrice);
									orderProduct.setTotalPrice(amount);
									

									if (selectedNewOptionIds != null
											&& selectedNewOptionIds.trim().endsWith(",")) {
										selectedNewOptionIds = selectedNewOptionIds.substring(
												0, selectedNewOptionIds.length() - 1);
									}

									if (selectedNewOptionPrice != null
											&& selectedNewOptionPrice.trim().endsWith(",")) {
										selectedNewOptionPrice = selectedNewOptionPrice
												.substring(0,
														selectedNewOptionPrice.length() - 1);
									}

									if (selectedNewOptionName != null
											&& selectedNewOptionName.trim().endsWith(",")) {
										selectedNewOptionName = selectedNewOptionName
												.substring(0,
														selectedNewOptionName.length() - 1);
									}
									
									

									orderProduct
											.setSelectedOptions(selectedNewOptionIds);
									orderProduct
											.setSelectedOptionsPrices(selectedNewOptionPrice);
									orderProduct
											.setSelectedOptionNames(selectedNewOptionName);
									
									// The set was changed in place; setting it back keeps the
									// product's reference explicit.
									if(optionIdsSet!=null)
									orderProduct.setSelectedOptionsSet(optionIdsSet);
								}
							}
							
							//Remove unavailable option object from the actual product object
							List<ProductOption> productOptionList = orderProduct.getProductOptions();
							
							if(productOptionList!=null&&productOptionList.size()>0){
								// Option objects with the removed id are dropped from the
								// product's own option list as well as from the selected strings.
								for(int m = 0 ; m < productOptionList.size();m++){
									ProductOption option = productOptionList.get(m);
									if(option!=null&&option.getId()!=null&&option.getId().equalsIgnoreCase(removeOptionId)){
										productOptionList.remove(option);
									}
								}
								
								orderProduct.setProductOptions(productOptionList);
							}
						}
					}
				}
			}
		}
	}

	// Price changes issue
	private void doPriceIssue(Product responseProduct, Product newProduct) {
		// Each per-unit entry with the response product's id gets the new base price and a total
		// adjusted by the price difference.
		if (coffee.getCurrentAreaOrderList() != null) {
			for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {

				if (coffee.getCurrentAreaOrderList().get(i).getId().toString()
						.equalsIgnoreCase(responseProduct.getId().toString())) {
					Product oldProduct = coffee.getCurrentAreaOrderList()
							.get(i);
					String oldPrice = oldProduct.getPrice();
					String newPrice = responseProduct.getPrice();
					String oldTotalPrice = oldProduct.getTotalPrice();
					// Both the old and new price are grossed up with the old entry's VAT
					// percentage, so a VAT change is not applied here.
					Double dNewTotalPrice, dOldPrice = 0.0, dNewPrice = 0.0, dOldTotalPrice = 0.0, vat = 0.0;

					if (!TextUtils.isEmpty(oldPrice)) {
						dOldPrice = Double.parseDouble(oldPrice);
						
						String vatPercent = oldProduct.getVatPercentage();
						if(!TextUtils.isEmpty(vatPercent)){
							vat = Double.parseDouble(oldProduct.getVatPercentage());
							dOldPrice = dOldPrice + ((dOldPrice*vat)/100);
						}
						
						
					}

					if (!TextUtils.isEmpty(newPrice)) {
						dNewPrice = Double.parseDouble(newPrice);
						
						String vatPercent = oldProduct.getVatPercentage();
						if(!TextUtils.isEmpty(vatPercent)){
							vat = Double.parseDouble(oldProduct.getVatPercentage());
							dNewPrice = dNewPrice + ((dNewPrice*vat)/100);
						}
					}

					if (!TextUtils.isEmpty(oldTotalPrice)) {
						dOldTotalPrice = Double.parseDouble(oldTotalPrice);
					}

					// Swaps the old VAT-inclusive price for the new one in the stored total. For
					// example total 150, old price 100, new price 120 and VAT 25 give 150 - 125 +
					// 150 = 175.00.
					dNewTotalPrice = dOldTotalPrice - dOldPrice + dNewPrice;

					String newTotalPrice = String.format(Locale.US, "%.2f",
							dNewTotalPrice);

					// The stored price is the response's raw string, while the total keeps two
					// decimals.
					coffee.getCurrentAreaOrderList().get(i)
							.setPrice(responseProduct.getPrice());
					coffee.getCurrentAreaOrderList().get(i)
							.setTotalPrice(newTotalPrice);
				}
			}
		}
	}

	// Stock issue
	private void doStockIssue(Product responseProduct, Product newProduct) {
		// newProduct always takes the response stock; order entries take it only when it is not
		// null.
		newProduct.setStock(responseProduct.getStock());

		for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
			if (coffee.getCurrentAreaOrderList().get(i).getId().toString()
					.equalsIgnoreCase(newProduct.getId().toString())) {
				if (responseProduct.getStock() != null)
					coffee.getCurrentAreaOrderList().get(i)
							.setStock(responseProduct.getStock());
			}
		}
	}

	// Delivery time issue
	private void doDeliveryTimeIssue(Product responseProduct,
			Product newProduct) {
		// Nothing changes unless the unique order list contains newProduct, because its index is
		// needed for the updates below.
		if (coffee.getCurrentAreaUniqOrderList() != null
				&& coffee.getCurrentAreaUniqOrderList().contains(newProduct)) {
			int index = coffee.getCurrentAreaUniqOrderList()
					.indexOf(newProduct);

			if (responseProduct.getDeliveryDateString() != null) {
				newProduct.setDeliveryDateString(responseProduct
						.getDeliveryDateString());
				coffee.getCurrentAreaUniqOrderList()
						.get(index)
						.setDeliveryDateString(
								responseProduct.getDeliveryDateString());
			}

			if (responseProduct.getDeliveryDate() != null) {
				newProduct.setDeliveryDate(responseProduct.getDeliveryDate());
				coffee.getCurrentAreaUniqOrderList()
						.get(index)
						.setDeliveryDate(responseProduct.getDeliveryDate());
			}

			if (responseProduct.getDeliveryTime() != null) {
				newProduct.setDeliveryTime(responseProduct.getDeliveryTime());
				coffee.getCurrentAreaUniqOrderList()
						.get(index)
						.setDeliveryTime(responseProduct.getDeliveryTime());
			}

			// Marking the product undeliverable makes getView dim and disable its plus button.
			newProduct.setDeliverable(false);
			coffee.getCurrentAreaUniqOrderList().get(index)
					.setDeliverable(false);

			// Each per-unit entry with the same id gets the same non-null delivery fields and is
			// also marked undeliverable.
			for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
				if (coffee.getCurrentAreaOrderList().get(i).getId().toString()
						.equalsIgnoreCase(newProduct.getId().toString())) {
					if (responseProduct.getDeliveryDateString() != null) {
						coffee.getCurrentAreaOrderList()
								.get(i)
								.setDeliveryDateString(
										responseProduct.getDeliveryDateString());
					}

					if (responseProduct.getDeliveryDate() != null) {
						coffee.getCurrentAreaOrderList()
								.get(i)
								.setDeliveryDate(
										responseProduct.getDeliveryDate());
					}

					if (responseProduct.getDeliveryTime() != null) {
						coffee.getCurrentAreaOrderList()
								.get(i)
								.setDeliveryTime(
										responseProduct.getDeliveryTime());
					}

					coffee.getCurrentAreaOrderList().get(i)
							.setDeliverable(false);
				}
			}
		}
	}

	// Expiration date of the product issue
	private void doExpiryDateIssue(Product responseProduct, Product newProduct) {
		// Every entry equal to newProduct is removed from both the unique and the per-unit list
		// before its stock is released.
		if (coffee.getCurrentAreaUniqOrderList() != null
				&& coffee.getCurrentAreaUniqOrderList().contains(newProduct)) {
			coffee.getCurrentAreaUniqOrderList().removeAll(
					Collections.singleton(newProduct));
			coffee.getCurrentAreaOrderList().removeAll(
					Collections.singleton(newProduct));
			
			// Releases the product's whole order count through the path that also updates counts,
			// the session and the row list once the server succeeds.
			releaseStock(newProduct,newProduct.getOrderCount(),false);
		}
	}
	
	/**
	 * Handles a daily limit exceeded on freezing, clamping a negative frozen count to 0 as getView
	 * does.
	 */
	private void doMaxPurchaseReachedIssue(Product responseProduct,
			Product newProduct) {
		String maxProductsPerDay = responseProduct.getMaxProductsPerDay();
		String freezedProductsPerDay = responseProduct.getFreezedProductsPerDay();
		int iMaxProductsPerDay = 0;
		int iFreezedProductsPerDay = 0;
		
		if(!TextUtils.isEmpty(maxProductsPerDay)){
			iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
		}
		
		if(!TextUtils.isEmpty(freezedProductsPerDay)){
			iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);
		}
		
		if(iFreezedProductsPerDay < 0){
			iFreezedProductsPerDay = 0;
		}
		
		int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;
		
		// Writes the maximum into both the frozen and maximum fields, so getView computes
		// remaining = max - max = 0 and, for a positive maximum, disables plus.
		newProduct.setFreezedProductsPerDay(""+iMaxProductsPerDay);
		newProduct.setMaxProductsPerDay(""+iMaxProductsPerDay);
		
		if (coffee.getCurrentAreaOrderList() != null
				&& coffee.getCurrentAreaOrderList().contains(newProduct)) {
			for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
				if (coffee.getCurrentAreaOrderList().get(i).getId().toString()
						.equalsIgnoreCase(newProduct.getId().toString())) {
					coffee.getCurrentAreaOrderList().get(i).setFreezedProductsPerDay(""+iMaxProductsPerDay);
					coffee.getCurrentAreaOrderList().get(i).setMaxProductsPerDay(""+iMaxProductsPerDay);
				}
			}
		}
		
		// Remaining is negative when more units were frozen than allowed. For example maximum 3
		// with 4 frozen gives -1, so one unit is released on the server without changing the local
		// lists.
		if(iRemainingProductsPerDay < 0){
			releaseStock(newProduct, 1);
		}

	}
	
	/**
	 * Copies the response's clamped frozen count and raw maximum string to newProduct and its
	 * matching order entries after a freeze with no issue.
	 */
	private void updateMaxPurchaseReached(Product responseProduct,
			Product newProduct) {
		String maxProductsPerDay = responseProduct.getMaxProductsPerDay();
		String freezedProductsPerDay = responseProduct.getFreezedProductsPerDay();
		int iMaxProductsPerDay = 0;
		int iFreezedProductsPerDay = 0;
		
		if(!TextUtils.isEmpty(maxProductsPerDay)){
			iMaxProductsPerDay = Integer.parseInt(maxProductsPerDay);
		}
		
		if(!TextUtils.isEmpty(freezedProductsPerDay)){
			iFreezedProductsPerDay = Integer.parseInt(freezedProductsPerDay);
		}
		
		if(iFreezedProductsPerDay < 0){
			iFreezedProductsPerDay = 0;
		}
		
		int iRemainingProductsPerDay = iMaxProductsPerDay - iFreezedProductsPerDay;
		
		// The frozen count is stored clamped, so a negative response value is saved as "0".
		newProduct.setFreezedProductsPerDay(""+iFreezedProductsPerDay);
		newProduct.setMaxProductsPerDay(maxProductsPerDay);
		
		if (coffee.getCurrentAreaOrderList() != null
				&& coffee.getCurrentAreaOrderList().contains(newProduct)) {
			for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
				if (coffee.getCurrentAreaOrderList().get(i).getId().toString()
						.equalsIgnoreCase(newProduct.getId().toString())) {
					coffee.getCurrentAreaOrderList().get(i).setFreezedProductsPerDay(""+iFreezedProductsPerDay);
					coffee.getCurrentAreaOrderList().get(i).setMaxProductsPerDay(maxProductsPerDay);
				}
			}
		}
		
		// A positive limit that is now reached redraws the rows so the plus button is disabled at
		// once.
		if(iMaxProductsPerDay > 0 && iRemainingProductsPerDay <= 0){
			notifyDataSetChanged();
		}

	}
	
	/**
	 * Does nothing without a network, not even the loading layout. Server-side release only; the
	 * success result is not used to change any list or count.
	 */
	private void releaseStock(final Product product,final int count){	
		if (CommonUtil.isNetworkConnected(context.getActivity())) {
			context.showLoadinglayout();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Runs on the worker thread; count is sent unchanged to the server.
					final boolean success = NIFServer.releaseStock(coffee, product, count);
					
					if (context.getActivity() == null) {
						return;
					}else {
						context.getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										context.hideLoadinglayout();
										
										if (success) {

										}
									}
								});
						}
				}
			}).start();
		}
	}

	/**
	 * Full release used by minus, delete and the expiry issue. Offline units are accounted for
	 * first, and local lists and counts change only when the release succeeds.
	 */
	private void releaseStock(final Product product, final int count, final boolean isDeleteAll) {
		if (CommonUtil.isNetworkConnected(context.getActivity())) {
			context.showLoadinglayout();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Called on the worker thread because it may make a blocking server call.
					final boolean success = releaseOnlineCartedStock(product,count);
					
					if (context.getActivity() == null) {
						return;
					} else {
						context.getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								context.hideLoadinglayout();

								// On failure the loading layout is hidden and nothing else
								// changes, so the row keeps its count.
								if (success) {
									manageReleasedStock(product, count, isDeleteAll);
								}
							}
						});
					}
				}
			}).start();
		}
	}
	
	/**
	 * Returns false without a network. Units held in the offline cart need no server release, so
	 * only the part of count above the offline count goes to the server.
	 */
	private boolean releaseOnlineCartedStock(final Product product, int count){
		boolean success = false;
		if (CommonUtil.isNetworkConnected(context.getActivity())) {
			
			int offlineCartCount = product.getOfflineCartCount();

			// Offline 3 with count 2 succeeds with no server call; offline 2 with count 5 asks the
			// server to release 3.
			if (offlineCartCount > 0) {
				if (offlineCartCount >= count) {
					success = true;
				} else if (offlineCartCount < count) {
					success = NIFServer.releaseStock(coffee,product,(count - offlineCartCount));
				}
			} else {
				success = NIFServer.releaseStock(coffee,product,count);
			}
		}
		
		return success;
	}

	/**
	 * Applies a successful release locally: lowers the frozen count, removes per-unit entries,
	 * lowers the order count and refreshes the activity and fragment.
	 */
	private void manageReleasedStock(Product product, int count, boolean isDeleteAll) {
		
		String freezedProductsPerDay = product.getFreezedProductsPerDay();

		int iFreezedProductsPerDay = 0;

		if (!TextUtils.isEmpty(freezedProductsPerDay)) {
			iFreezedProductsPerDay = Integer
					.parseInt(freezedProductsPerDay);
		}

		if (iFreezedProductsPerDay < 0) {
			iFreezedProductsPerDay = 0;
		}

		// The frozen count is lowered by the released amount, so 4 frozen minus 1 stores "3".
		int iRemainingProductsPerDay = iFreezedProductsPerDay - count;

		product.setFreezedProductsPerDay("" + iRemainingProductsPerDay);

		if (coffee.getCurrentAreaOrderList() != null
				&& coffee.getCurrentAreaOrderList()
						.size() > 0) {
			// Delete removes count entries equal to the product; List.remove(Object) takes the
			// first equal entry each time whether it is online or offline.
			if (isDeleteAll) {
				for (int i = 0; i < count; i++) {
					coffee.getCurrentAreaOrderList()
							.remove(product);
				}
			} else {
				// Otherwise offline entries are removed before any others, matching the units that
				// releaseOnlineCartedStock did not send to the server.
				int offlineCartCount = product.getOfflineCartCount();

				if (offlineCartCount > 0) {
					if (offlineCartCount >= count) {
						int removedOffline = 0;
						for (int i = 0; i < coffee.getCurrentAreaOrderList().size() && removedOffline < count; i++) {
							// The whole list is scanned, and the matching offline entry at index i
							// is removed until count entries are gone.
							if (!coffee.getCurrentAreaOrderList()
									.get(i).isOnlineCart() && coffee.getCurrentAreaOrderList()
									.get(i).equals(product)) {
								coffee.getCurrentAreaOrderList()
										.remove(i--);
								removedOffline++;
							}
						}
					} else if (offlineCartCount < count) {
						// When offline units cannot cover the count, all offline ones go first and
						// the rest are removed by equality.
						int removedOffline = 0;
						for (int i = 0; i < coffee.getCurrentAreaOrderList().size() && removedOffline < offlineCartCount; i++) {
							if (!coffee.getCurrentAreaOrderList()
									.get(i).isOnlineCart() && coffee.getCurrentAreaOrderList()
									.get(i).equals(product)) {
								coffee.getCurrentAreaOrderList()
										.remove(i--);
								removedOffline++;
							}
						}
						// The remaining count minus the removed offline entries are taken as the
						// first equal entries left.
						for (int i = 0; i < count - removedOffline; i++) {
							coffee.getCurrentAreaOrderList()
									.remove(product);
						}
					}
				} else {
					// With no offline units, count entries equal to the product are removed.
					for (int i = 0; i < count; i++) {
						coffee.getCurrentAreaOrderList()
								.remove(product);
					}
				}
			}
		}

		// The order count drops by the released amount; the row disappears only when it reaches
		// exactly 0.
		product.setOrderCount(product
				.getOrderCount() - count);

		// Removes the row from the adapter's list, which is the list passed in by the fragment.
		if (product.getOrderCount() == 0) {
			products.remove(product);
		}

		// The session is restarted and badges updated even when the list is now empty; the block
		// below then clears the session.
		if (context.getActivity() != null) {

			((HomeActivity) context.getActivity())
					.startTheSession();
			((HomeActivity) context.getActivity())
					.setMenuCount(
							coffee.getCurrentAreaOrderList()
									.size(),
							coffee.getCurrentAreaNumber());
			((HomeActivity) context.getActivity())
					.setCartTotal(""
							+ coffee.getCurrentAreaOrderList()
									.size());
		}

		// An empty cart broadcasts update_data locally, clears the session and pops the fragment
		// back stack immediately.
		if (coffee.getCurrentAreaOrderList().size() == 0) {

			Intent intent = new Intent("update_data");

			if (context.getActivity() != null) {
				LocalBroadcastManager
						.getInstance(
								(HomeActivity) context
										.getActivity())
						.sendBroadcast(intent);
				
				((HomeActivity) context
						.getActivity()).clearTheSession();

				((HomeActivity) context
						.getActivity())
						.getSupportFragmentManager()
						.popBackStackImmediate();
			}

		}

		// Runs even after the back stack was popped, so the fragment's total and rows are
		// refreshed in both cases.
		context.refreshTotal();
		notifyDataSetChanged();
	
	}
	
	/**
	 * Plus needs a network before freezing one unit; offline it shows the no-internet alert and
	 * changes nothing.
	 */
	View.OnClickListener plusOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Product product = (Product) v.getTag();
			if (CommonUtil.isNetworkConnected(context.getActivity())) {
				freezeStock(product);
			} else {
				CommonUtil.showNoInternetAlert(context.getActivity());
			}
		}
	};

	/**
	 * Minus releases one unit through the full release path, which removes the row when its count
	 * reaches 0.
	 */
	View.OnClickListener minusOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Product product = (Product) v.getTag();
			if (CommonUtil.isNetworkConnected(context.getActivity())) {
				releaseStock(product, 1, false);
			} else {
				CommonUtil.showNoInternetAlert(context.getActivity());
			}
		}
	};

	/**
	 * Delete asks for confirmation first; only the dialog's confirm button triggers a release.
	 */
	View.OnClickListener deleteOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Product product = (Product) v.getTag();
			CommonUtil
					.showAlertDialog(
							"",
							context.getString(R.string.delete_product_from_cart),
							context.getString(R.string.delete),
							context.getResources().getColor(
									R.color.red_vermilion_light),
							context.getString(R.string.cancel),
							context.getResources().getColor(
									R.color.gray_boulder),
							true,
							(HomeActivity) context.getActivity(),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (CommonUtil.isNetworkConnected(context
											.getActivity())) {
										// Releases the whole order count with isDeleteAll true, so
										// entries are removed by equality without the
										// offline-first ordering.
										releaseStock(product,
												product.getOrderCount(), true);
									} else {
										CommonUtil
												.showNoInternetAlert(context
														.getActivity());
									}
								}
							});
		}
	};

}
