/*
 * Binds a list of product pairs to the rows of a product listing shown inside a fragment. Each
 * ProductDuo becomes one row: an ordinary pair fills two half-width tiles side by side, while a
 * pair flagged as branded fills one full-width tile with a label, and getItemViewType picks which
 * of the two recycled layouts is used. Images load through one shared AQuery instance and one
 * shared ImageOptions object whose ratio is reset on each bind. setInfoStatus decides for each
 * product whether to show a VAT-inclusive price or an info icon, whose click handler explains why
 * the product can't be ordered. Tapping a tile opens a detail fragment that carries the area,
 * category and product ids.
 */
package com.hb.nif.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductDuo;
import com.hb.coffee.utils.CommonUtil;
import com.hb.nif.ProductDetailFragment;
import com.hb.nif.ProductListingFragment;
import com.hb.nif.R;
import com.hb.nif.utils.Constants;

import java.util.List;
import java.util.Locale;

public class ProductAdapter extends BaseAdapter {
	
	/**
	 * Caches the row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated, not on each rebind.
	 */
	private class ViewHolder {
		TextView	txtProductName, txtProductName2, txtPrice, txtPrice2, txtLable;
		ImageView	imgProduct, imgProduct2, imgInfo, imgInfo2;
		RelativeLayout	rel2, rel1;
	}
	
	/**
	 * Host fragment; its activity supplies the inflater, resources and fragment manager, so it
	 * must be attached whenever rows are built or clicked.
	 */
	ProductListingFragment	context;
	List<ProductDuo>		productDuos;
	
	LayoutInflater			mInflater;
	
	int brandedCount = 0;
	
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_BRANDED = 1;
	/**
	 * Two view types, so ListView keeps separate recycle pools and a convert view always matches
	 * the layout of its position.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_BRANDED + 1;
	
	/**
	 * Shared by every image request; getView rewrites ratio before each load, so the value set in
	 * the constructor is only a starting value.
	 */
	ImageOptions options;
	AQuery listAq;
	String areaId;
	String categoryId;
	String categoryName;
	
	/**
	 * State is set up only when the fragment is attached to an activity; otherwise every field
	 * keeps its default and the adapter has no list or inflater to work with.
	 */
	public ProductAdapter(ProductListingFragment context, List<ProductDuo> productDuos, int brandedCount,
	        String areaId, String categoryId, String categoryName){
		if (context.getActivity() != null) {
			this.context = context;
			this.productDuos = productDuos;
			this.brandedCount = brandedCount;
			this.areaId = areaId;
			this.categoryId = categoryId;
			this.categoryName = categoryName;
			if (context.getActivity() != null) {
				mInflater = (LayoutInflater) context.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			options = new ImageOptions();
			
			// These are static limits on AQuery's callback classes, so they apply to all AQuery
			// use in the process, not just this list.
			AjaxCallback.setNetworkLimit(25);
			BitmapAjaxCallback.setIconCacheLimit(100);
			BitmapAjaxCallback.setCacheLimit(100);
			listAq = new AQuery(context.getActivity());
			
			options.fileCache = true;
			options.memCache = true;
			options.ratio = 0.5f;
			options.anchor = 0.0f;
			
			// Target width for loaded images is a quarter of the screen width, e.g. 270 px on a
			// 1080 px wide screen.
			options.targetWidth = Constants.SCREEN_WIDTH / 4;
			
		}
		
	}
	
	/**
	 * Replaces the backing list and the ids, then notifyDataSetChanged makes the ListView rebind;
	 * later tile clicks read these fields, so they open products under the new area and category.
	 */
	public void setAdapterData(List<ProductDuo> productDuos, int brandedCount, String areaId, String categoryId,
	        String categoryName) {
		this.productDuos = productDuos;
		this.brandedCount = brandedCount;
		this.areaId = areaId;
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		notifyDataSetChanged();
	}
	
	/**
	 * Inflates a layout and caches a holder only for a new row, then binds the ProductDuo at this
	 * position according to its view type.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			switch (type) {
			case TYPE_NORMAL:
				convertView = mInflater.inflate(R.layout.row_product_listing, null);
				holder.txtProductName = (TextView) convertView.findViewById(R.id.txtName);
				holder.imgProduct = (ImageView) convertView.findViewById(R.id.imgProduct);
				holder.txtProductName2 = (TextView) convertView.findViewById(R.id.txtName2);
				holder.imgProduct2 = (ImageView) convertView.findViewById(R.id.imgProduct2);
				holder.rel2 = (RelativeLayout) convertView.findViewById(R.id.rel2);
				holder.rel1 = (RelativeLayout) convertView.findViewById(R.id.rel1);
				holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
				holder.imgInfo = (ImageView) convertView.findViewById(R.id.imgInfo);
				holder.txtPrice2 = (TextView) convertView.findViewById(R.id.txtPrice2);
				holder.imgInfo2 = (ImageView) convertView.findViewById(R.id.imgInfo2);
				holder.txtLable = (TextView) convertView.findViewById(R.id.txtLable);
				
				// Each normal tile image is a square half the screen wide, e.g. 540 x 540 on a
				// 1080 px screen.
				holder.imgProduct.setLayoutParams(new RelativeLayout.LayoutParams(Constants.SCREEN_WIDTH / 2,
				        Constants.SCREEN_WIDTH / 2));
				holder.imgProduct2.setLayoutParams(new RelativeLayout.LayoutParams(Constants.SCREEN_WIDTH / 2,
				        Constants.SCREEN_WIDTH / 2));
				break;
			case TYPE_BRANDED:
				convertView = mInflater.inflate(R.layout.row_product_listing_branded, null);
				holder.txtProductName = (TextView) convertView.findViewById(R.id.txtName);
				holder.imgProduct = (ImageView) convertView.findViewById(R.id.imgProduct);
				holder.txtProductName2 = (TextView) convertView.findViewById(R.id.txtName2);
				holder.imgProduct2 = (ImageView) convertView.findViewById(R.id.imgProduct2);
				holder.rel2 = (RelativeLayout) convertView.findViewById(R.id.rel2);
				holder.rel1 = (RelativeLayout) convertView.findViewById(R.id.rel1);
				holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
				holder.imgInfo = (ImageView) convertView.findViewById(R.id.imgInfo);
				holder.txtPrice2 = (TextView) convertView.findViewById(R.id.txtPrice2);
				holder.imgInfo2 = (ImageView) convertView.findViewById(R.id.imgInfo2);
				holder.txtLable = (TextView) convertView.findViewById(R.id.txtLable);
				// A branded tile spans the full width at half that height, e.g. 1080 x 540.
				holder.imgProduct.setLayoutParams(new RelativeLayout.LayoutParams(Constants.SCREEN_WIDTH, Constants.SCREEN_WIDTH / 2));
				holder.rel1.setLayoutParams(new LinearLayout.LayoutParams(Constants.SCREEN_WIDTH, Constants.SCREEN_WIDTH / 2));
				break;
			}
			// The tag lets a recycled row of the same type skip these lookups in the else branch.
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ProductDuo productDuo = (ProductDuo) getItem(position);
		
		switch (type) {
		case TYPE_NORMAL:
			
			// Rows are recycled, so rel2 is shown again in case a row bound earlier hid it.
			holder.rel2.setVisibility(View.VISIBLE);
			// get(0) requires every pair to hold at least one product.
			final Product product1 = (Product) productDuo.getProducts().get(0);
			holder.txtProductName.setText(product1.getName());
			holder.txtLable.setVisibility(View.GONE);
			// recycle ties the shared AQuery to this reused row before the image request is made.
			AQuery aq = listAq.recycle(convertView);
			// options is shared with branded rows, so branded rows set their own ratio again.
			options.ratio = 1.0f;
			
			((AQuery) aq.id(holder.imgProduct)).image(product1.getImageURL(), options);
			
			// An empty stock counts as 0, as in setInfoStatus.
			long stock1 = TextUtils.isEmpty(product1.getStock()) ? 0 : Long.parseLong(product1.getStock());
			
			setInfoStatus(holder.imgInfo, holder.txtPrice, product1);
			
			// The product goes in the tile's tag and the listener reads it back at click time, so
			// after recycling a click opens the product last bound, not the one first shown.
			holder.rel1.setTag(product1);
			holder.rel1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Product product = (Product) v.getTag();
					
					startProductDetail(product);
					
				}
			});
			
			// Only a complete pair has its second product read via get(1); otherwise rel2 goes
			// INVISIBLE, which unlike GONE still keeps its space.
			if (productDuo.isComplete()) {
				final Product product2 = (Product) productDuo.getProducts().get(1);
				holder.txtProductName2.setText(product2.getName());
				AQuery aq2 = listAq.recycle(convertView);
				((AQuery) aq2.id(holder.imgProduct2)).image(product2.getImageURL(), options);
				
				long stock2 = TextUtils.isEmpty(product2.getStock()) ? 0 : Long.parseLong(product2.getStock());
				
				setInfoStatus(holder.imgInfo2, holder.txtPrice2, product2);
				
				holder.rel2.setTag(product2);
				holder.rel2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Product product = (Product) v.getTag();
						
						startProductDetail(product);
					}
				});
				
			} else {
				holder.rel2.setVisibility(View.INVISIBLE);
			}
			
			break;
		case TYPE_BRANDED:
			
			// Branded rows show one product, so the second tile is removed from the layout
			// entirely.
			holder.rel2.setVisibility(View.GONE);
			final Product product = (Product) productDuo.getProducts().get(0);
			holder.txtProductName.setText(product.getName());
			// Branded images need a ratio of 0.5 because normal rows set 1.0 on the shared
			// options.
			options.ratio = 0.5f;
			((AQuery) listAq.id(holder.imgProduct)).image(product.getImageURL(), options);
			
			// The label is shown only in branded rows; normal rows hide it.
			holder.txtLable.setVisibility(View.VISIBLE);
			holder.txtLable.setText(product.getProductLable());
			
			long stock = TextUtils.isEmpty(product.getStock()) ? 0 : Long.parseLong(product.getStock());
			
			setInfoStatus(holder.imgInfo, holder.txtPrice, product);
			
			holder.rel1.setTag(product);
			holder.rel1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Product product = (Product) v.getTag();
					
					startProductDetail(product);
					
				}
			});
			
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Shows either the price or the info icon for one product: being expired, having stock of 0 or
	 * less, or not being deliverable each hides the price and makes the icon clickable. Stock text
	 * that isn't a whole number makes Long.parseLong throw NumberFormatException.
	 */
	private void setInfoStatus(ImageView imgInfo, TextView txtPrice, Product product) {
		long stock = 0;
		
		if (!TextUtils.isEmpty(product.getStock())) {
			stock = Long.parseLong(product.getStock());
		}
		boolean isExpired = product.isExpired();
		boolean isDeliverable = product.isDeliverable();
		
		String productExpireDate = product.getExpireDateOnly();
		String productExpireTime = product.getExpireTimeOnly();
		String productExpireDateTime = product.getExpireDateString();
		
		String productDeliveryDate = product.getDeliveryDate();
		String productDeliveryTime = product.getDeliveryTime();
		String productDeliveryDateTime = product.getDeliveryDateString();
		
		if (productExpireDate != null) {
			productExpireDate = productExpireDate.trim();
		}
		if (productExpireTime != null) {
			productExpireTime = productExpireTime.trim();
		}
		if (productExpireDateTime != null) {
			productExpireDateTime = productExpireDateTime.trim();
		}
		if (productDeliveryDate != null) {
			productDeliveryDate = productDeliveryDate.trim();
		}
		if (productDeliveryTime != null) {
			productDeliveryTime = productDeliveryTime.trim();
		}
		if (productDeliveryDateTime != null) {
			productDeliveryDateTime = productDeliveryDateTime.trim();
		}
		
		// The icon carries the product in its tag because infoClickListener reads it from the
		// clicked view.
		imgInfo.setTag(product);
		
		if (isExpired || stock <= 0 || (!isDeliverable)) {
			imgInfo.setVisibility(View.VISIBLE);
			
			imgInfo.setOnClickListener(infoClickListener);
			
			txtPrice.setVisibility(View.GONE);
			
		} else {
			imgInfo.setVisibility(View.GONE);
			// The listener is cleared because a recycled icon may still hold the one set for an
			// unavailable product.
			imgInfo.setOnClickListener(null);
			
			txtPrice.setVisibility(View.VISIBLE);
			
			// Locale.US gives a dot as the decimal separator; a zero fraction is then dropped,
			// e.g. 125.0 becomes "125.00" and then "125", while 11.25 stays "11.25".
			String price = String.format(Locale.US, "%.02f", getVatPrice(product));
			
			if (price.endsWith(".00")) {
				price = price.replace(".00", "");
			}
			if (price.endsWith(".0")) {
				price = price.replace(".0", "");
			}
			
			txtPrice.setText(price + " " + context.getResources().getString(R.string.currency_symbol));
			
		}
		
	}
	
	/**
	 * Adds VAT as a percentage of the base price, e.g. price 80 and VAT 25 give 80 + 80*25/100 =
	 * 100. An empty price yields 0 and an empty VAT leaves the price as is; text that isn't a
	 * number makes Float.parseFloat throw.
	 */
	private float getVatPrice(Product product) {
		float fPrice = 0;
		
		String price = product.getPrice();
		
		if (!TextUtils.isEmpty(price)) {
			fPrice = Float.parseFloat(product.getPrice());
			
			String vatPercent = product.getVatPercentage();
			
			if (!TextUtils.isEmpty(vatPercent)) {
				float fVatPercent = Float.parseFloat(product.getVatPercentage());
				fPrice = (fPrice + ((fPrice * fVatPercent) / 100));
			}
			
		}
		
		return fPrice;
	}
	
	/**
	 * Branded pairs get the full-width layout; every other pair gets the two-tile layout.
	 */
	@Override public int getItemViewType(int position) {
		ProductDuo productDuo = productDuos.get(position);
		boolean bContainBranded = productDuo.isContainsBranded();
		return bContainBranded ? TYPE_BRANDED : TYPE_NORMAL;
	}
	
	@Override public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	@Override public int getCount() {
		return productDuos.size();
	}
	
	@Override public Object getItem(int position) {
		return productDuos.get(position);
	}
	
	/**
	 * The id is the index of the first element equal to this item, so for distinct items it equals
	 * the position and equal items share the first one's id.
	 */
	@Override public long getItemId(int position) {
		return productDuos.indexOf(getItem(position));
	}
	
	/**
	 * Explains in a dialog why a product can't be ordered, or when to order or collect it.
	 * Branches are tried in order: out of stock first, then a product that is not expired, is
	 * deliverable and has both date strings, then expired, then an expiry string alone, then
	 * deliverable, and otherwise a pickup-exceeded message. E.g. a product with stock 5 that is
	 * not expired, is deliverable, has no expiry string and has a delivery date gets the pickup
	 * message.
	 */
	OnClickListener infoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Product product = (Product) v.getTag();
			
			// The tag is null if setInfoStatus never bound this icon, and then no dialog is shown.
			if (product != null) {
				String message = "";
				String headline = context.getActivity().getResources().getString(R.string.we_are_sorry);
				
				long stock = 0;
				
				if (!TextUtils.isEmpty(product.getStock())) {
					stock = Long.parseLong(product.getStock());
				}
				boolean isExpired = product.isExpired();
				
				boolean isDeliverable = product.isDeliverable();
				
				String productExpireDate = product.getExpireDateOnly();
				String productExpireTime = product.getExpireTimeOnly();
				String productExpireDateTime = product.getExpireDateString();
				
				String productDeliveryDate = product.getDeliveryDate();
				String productDeliveryTime = product.getDeliveryTime();
				String productDeliveryDateTime = product.getDeliveryDateString();
				
				if (productExpireDate != null) {
					productExpireDate = productExpireDate.trim();
				}
				if (productExpireTime != null) {
					productExpireTime = productExpireTime.trim();
				}
				// Missing strings become empty so the isEmpty checks and the concatenation below
				// treat null like empty.
				if (productExpireDateTime != null) {
					productExpireDateTime = productExpireDateTime.trim();
				} else {
					productExpireDateTime = "";
				}
				if (productDeliveryDate != null) {
					productDeliveryDate = productDeliveryDate.trim();
				} else {
					productDeliveryDate = "";
				}
				if (productDeliveryTime != null) {
					productDeliveryTime = productDeliveryTime.trim();
				}
				if (productDeliveryDateTime != null) {
					productDeliveryDateTime = productDeliveryDateTime.trim();
				} else {
					productDeliveryDateTime = "";
				}
				
				String appName = context.getActivity().getResources().getString(R.string.app_name);
				
				// Stock is checked first, so an out-of-stock product shows this message even if it
				// is also expired.
				if (stock <= 0) {
					headline = context.getActivity().getResources().getString(R.string.we_are_sorry);
					message = context.getActivity().getResources().getString(R.string.the_product_is_out_of_stock);
					
				} else if (!isExpired && isDeliverable && (!TextUtils.isEmpty(productDeliveryDateTime))
				        && (!TextUtils.isEmpty(productExpireDateTime))) {
					headline = appName;
					if (!TextUtils.isEmpty(productExpireDateTime)) {
						message = context.getActivity().getResources()
						        .getString(R.string.ordering_deadline_for_the_product) + " \n" + productExpireDateTime;// I18N
					} else if (!TextUtils.isEmpty(productDeliveryDateTime)) {
						message = context.getActivity().getResources()
						        .getString(R.string.the_product_must_be_picked_up)
						        + " " + productDeliveryDateTime;
					}
					
				} else if (isExpired) {
					headline = context.getActivity().getResources().getString(R.string.we_are_sorry);
					message = context.getActivity().getResources()
					        .getString(R.string.ordering_deadline_for_this_product_is_expired);// I18N
					
				} else if (!isExpired && (!TextUtils.isEmpty(productExpireDateTime))) {
					headline = appName;
					message = context.getActivity().getResources()
					        .getString(R.string.this_product_must_be_ordered_before)
					        + " \n" + productExpireDateTime;// I18N
					
				} else if (isDeliverable) {
					headline = appName;
					if (!TextUtils.isEmpty(productDeliveryDate)) {
						message = context.getActivity().getResources()
						        .getString(R.string.the_product_must_be_picked_up)
						        + " " + productDeliveryDateTime;
					} else if (!TextUtils.isEmpty(productDeliveryDateTime)) {
						
						// When the delivery text contains both "00-00-00" and "|", only the text
						// before the first "|" is appended.
						if (productDeliveryDateTime.contains("00-00-00") && productDeliveryDateTime.contains("|")) {
							message = context.getActivity().getResources()
							        .getString(R.string.the_product_must_be_picked_up)
							        + " "
							        + productDeliveryDateTime.substring(0, productDeliveryDateTime.indexOf("|"));// I18N
						} else {
							message = context.getActivity().getResources()
							        .getString(R.string.the_product_must_be_picked_up)
							        + " " + productDeliveryDateTime;// I18N
						}
						
					}
					
				} else {
					// Reached only for a product that is in stock, not expired, has no expiry
					// string and is not deliverable.
					headline = context.getActivity().getResources().getString(R.string.we_are_sorry);
					message = context.getActivity().getResources()
					        .getString(R.string.pickup_time_for_this_product_is_exceeded);// I18N
					
				}
				
				// If a deliverable product has no delivery text at all, the message is still empty
				// when the dialog opens.
				CommonUtil.showInfoDialog(headline, message, context.getActivity());
			}
		}
	};
	
	/**
	 * Opens the product's detail screen with ids taken from the adapter's current fields. The
	 * detail fragment is added on top of the listing in R.id.container rather than replacing it,
	 * and the back-stack entry lets Back pop it with the reverse slide animations.
	 */
	private void startProductDetail(Product product) {
		ProductDetailFragment productDetailFragment = new ProductDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("areaId", areaId);
		bundle.putString("categoryId", categoryId);
		bundle.putString("productId", product.getId());
		bundle.putString("categoryName",categoryName);
		productDetailFragment.setArguments(bundle);
		FragmentManager fm = context.getActivity().getSupportFragmentManager();
		fm.beginTransaction()
		        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
		                R.anim.exit_to_right)
		        .addToBackStack(ProductListingFragment.class.getSimpleName()).add(R.id.container, productDetailFragment)
		        .commit();
	}
}
