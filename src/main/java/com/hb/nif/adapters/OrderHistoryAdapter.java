/*
 * Binds order history entries to list rows, optionally with an area header above chosen positions.
 * getView reuses rows through a tag-held holder and sets the order number and date. It then picks
 * one layout according to which part of the entry is non-null, checked in this order: ordered
 * products, subscription, automater, car charging. Each branch shows either the main section or
 * the subscription section and adds inflated product rows to the shared product container. Prices
 * show the currency string resource after the amount, with a trailing ".00" dropped.
 */
package com.hb.nif.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.coffee.model.OrderCarCharging;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.R;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderHistoryAdapter extends BaseAdapter {
	private List<OrderHistory> orderHistories;
	private LayoutInflater mInflater;
	private Coffee coffee;
	private Context mContext;
	/**
	 * Maps a list position to an index into coffee.getAreas(); only positions present in the map
	 * get an area header. The field stays null when the first constructor is used, so no row shows
	 * a header.
	 */
	Map<Integer, Integer> positionMap;
	
	/**
	 * Builds the adapter without a position map, so no row shows an area header.
	 */
	public OrderHistoryAdapter(Context context, Coffee coffee,
			List<OrderHistory> orderHistories, boolean isForAllArea) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mContext = context;
		this.coffee = coffee;
		this.orderHistories = orderHistories;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Same as the first constructor, but also keeps posMap so chosen rows show an area header.
	 */
	public OrderHistoryAdapter(Context context, Coffee coffee,
			List<OrderHistory> orderHistories,Map<Integer, Integer> posMap, boolean isForAllArea) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mContext = context;
		this.coffee = coffee;
		this.orderHistories = orderHistories;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		this.positionMap = posMap;
	}
	
	@Override
	public int getCount() {
		// orderHistories must be non-null here and in getItem, because neither method checks for
		// null.
		return orderHistories.size();
	}

	@Override
	public Object getItem(int position) {
		return orderHistories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("Position-Start", position + "");
		cachingHolder holder;
		// When a view is recycled, its holder is read back from the tag instead of looking up each
		// child view again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_order_history, null);
			holder = new cachingHolder();
			holder.txtOrderNo = (TextView) convertView.findViewById(R.id.txtOrderNo);
			holder.txtDateTime = (TextView) convertView.findViewById(R.id.txtDateTime);
			holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
			holder.txtDeliveryTime = (TextView) convertView.findViewById(R.id.txtDeliveryTime);
			
			holder.txtStartDate=(TextView) convertView.findViewById(R.id.txtStartDate);
			holder.txtEndDate=(TextView) convertView.findViewById(R.id.txtEndDate);
			
			holder.relHeader = (RelativeLayout) convertView.findViewById(R.id.relHeader);
			holder.relMain = (RelativeLayout) convertView.findViewById(R.id.relMain);
			holder.relSubscription = (RelativeLayout) convertView.findViewById(R.id.relSubscription);
			
			holder.lnrProducts = (LinearLayout) convertView.findViewById(R.id.lnrProducts);
			convertView.setTag(holder);
		} else {
			holder = (cachingHolder) convertView.getTag();
		}
		OrderHistory orderHistory = (OrderHistory) getItem(position);
		// With posMap {0→2, 5→3}, row 0 shows the name of area 2, row 5 shows area 3, and every
		// other row hides the header. The explicit GONE is needed because a recycled row may still
		// show a header.
		if(positionMap != null && positionMap.containsKey(position)){
			holder.relHeader.setVisibility(View.VISIBLE);
			holder.txtHeader.setText(coffee.getAreas().get(positionMap.get(position)).getName());
		}else{
			holder.relHeader.setVisibility(View.GONE);
		}
		
		holder.txtOrderNo.setText("Ordre nr. "+orderHistory.getOrderCode());
		holder.txtDateTime.setText(orderHistory.getOrderDate());
		
		List<OrderedProduct> orderedProducts =orderHistory.getOrderedProducts();
		// Recycled rows keep the product views of the previous entry, so they are cleared before
		// any branch adds new ones.
		holder.lnrProducts.removeAllViews();
		
		// A non-null product list selects this branch even when it is empty. An empty list clears
		// the delivery time and adds no product views.
		if(orderedProducts!=null){
			holder.relSubscription.setVisibility(View.GONE);
			holder.relMain.setVisibility(View.VISIBLE);
			// Cleared first, so an empty product list leaves no delivery time from a recycled row.
			holder.txtDeliveryTime.setText("");
			
			if (orderHistory.getOrderedProducts() != null
					&& orderHistory.getOrderedProducts().size() > 0) {
				// The pickup time comes from the first product only.
				holder.txtDeliveryTime.setText( mContext.getString(R.string.pickup_) +" "+ orderHistory.getOrderedProducts().get(0).getDeliveryTime2());
				holder.lnrProducts.setVisibility(View.VISIBLE);
				 
				for(int i=0;i<orderedProducts.size();i++){
					
					 View view = (View) mInflater.inflate(R.layout.row_order_history_product, null);  
					  TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
					  StringBuilder builder = new StringBuilder();
					  builder.append(orderedProducts.get(i).getQuantity());
					  builder.append(" X ");
					  builder.append(orderedProducts.get(i).getName());
					  txtItem.setText(builder.toString());
					  
                     //*************PRICE************** 
 					 String totalProductAmount = null;
 					try {
						// The line total is quantity × getTotal(), plus the VAT amount when one is
						// present. For example, quantity "2", total "12.5" and VAT "5" give 30.0,
						// which is formatted as "30.00" and trimmed to "30" before the currency
						// symbol. Locale.US keeps '.' as the decimal separator, so the ".00" check
						// can match.
						int productQty = Integer.valueOf(orderedProducts.get(i).getQuantity());
						float productPrice = Float.valueOf(orderedProducts.get(i).getTotal());
						double totalAmount = productPrice * productQty;
						
						String productVatAmount = orderedProducts.get(i).getVatAmount();
						if(!TextUtils.isEmpty(productVatAmount)){
							double vatPrice = Double.parseDouble(productVatAmount);
							totalAmount = totalAmount + vatPrice;
						}
						totalProductAmount = String.format(Locale.US, "%.02f", totalAmount)+" " +mContext.getResources().getString(R.string.currency_symbol) ;
						
						// replace removes every ".00" in the string, while a value such as "30.50"
						// is left unchanged.
						if(!TextUtils.isEmpty(totalProductAmount) && (totalProductAmount.contains(".00"))){
							totalProductAmount = totalProductAmount.replace(".00", "");
						}
					} catch (NumberFormatException e) {
						e.getMessage();
					}
 					
 					((TextView) view.findViewById(R.id.txtPrice)).setText(totalProductAmount);
 					((TextView) view.findViewById(R.id.txtLine)).setVisibility(View.GONE);
					  
					   holder.lnrProducts.addView(view);
					  
				 }
			}
		}else if(orderHistory.getOrderSubscription()!=null){
			holder.lnrProducts.setVisibility(View.VISIBLE);
			holder.relSubscription.setVisibility(View.VISIBLE);
			// INVISIBLE hides the main section but keeps its space in the layout, unlike the GONE
			// used in the other branches.
			holder.relMain.setVisibility(View.INVISIBLE);
			
			holder.txtStartDate.setText("Starter: "+orderHistory.getOrderSubscription().getStartDate());
			holder.txtEndDate.setText("Udløber: "+orderHistory.getOrderSubscription().getEndDate());
			
			View view = (View) mInflater.inflate(R.layout.row_order_history_product, null);  
			((TextView) view.findViewById(R.id.txtItem)).setText("1 X "+orderHistory.getOrderSubscription().getSubscription());
			
			// Drops the last three characters when the total ends in ".00", so "45.00" shows as
			// "45" and "45.50" is shown unchanged.
			if (orderHistory.getTotalAmount().endsWith(".00")) {
				String orderBill = orderHistory.getTotalAmount().substring(0,
						(orderHistory.getTotalAmount()).length() - 3);

				((TextView) view.findViewById(R.id.txtPrice))
						.setText(orderBill
								+ " "
								+ mContext.getResources().getString(R.string.currency_symbol));
			} else {
				((TextView) view.findViewById(R.id.txtPrice))
						.setText(orderHistory.getTotalAmount()
								+ " "
								+ mContext.getResources().getString(R.string.currency_symbol));
			}

			((TextView) view.findViewById(R.id.txtLine)).setVisibility(View.GONE);
			holder.lnrProducts.addView(view);
		}
		else if(orderHistory.getOrderAutomater() != null){
			holder.relSubscription.setVisibility(View.GONE);
			holder.relMain.setVisibility(View.VISIBLE);

			// The automater title takes the place of the pickup time.
			holder.txtDeliveryTime.setText(orderHistory.getOrderAutomater().getTitle());
			holder.lnrProducts.setVisibility(View.VISIBLE);

			View view = (View) mInflater.inflate(R.layout.row_order_history_product, null);
			((TextView) view.findViewById(R.id.txtItem)).setText("1 X Overføresle a");

			if (orderHistory.getTotalAmount().endsWith(".00")) {
				String orderBill = orderHistory.getTotalAmount().substring(0,
						(orderHistory.getTotalAmount()).length() - 3);

				((TextView) view.findViewById(R.id.txtPrice))
						.setText(orderBill
								+ " "
								+ mContext.getResources().getString(R.string.currency_symbol));
			} else {
				((TextView) view.findViewById(R.id.txtPrice))
						.setText(orderHistory.getTotalAmount()
								+ " "
								+ mContext.getResources().getString(R.string.currency_symbol));
			}

			((TextView) view.findViewById(R.id.txtLine)).setVisibility(View.GONE);
			holder.lnrProducts.addView(view);
		}
		else if(orderHistory.getOrderCarCharging() != null){
			OrderCarCharging carCharging = orderHistory.getOrderCarCharging();
			holder.relSubscription.setVisibility(View.GONE);
			holder.relMain.setVisibility(View.VISIBLE);

			// The charging end time is shown after the pickup label, in the same field that
			// product orders use for their delivery time.
			holder.txtDeliveryTime.setText(mContext.getString(R.string.pickup_) + " " + carCharging.getChargingEndTime());
			holder.lnrProducts.setVisibility(View.VISIBLE);

			View view = (View) mInflater.inflate(R.layout.row_order_history_product, null);
			((TextView) view.findViewById(R.id.txtItem)).setText("1 X " + carCharging.getChargerName());

			if (orderHistory.getTotalAmount().endsWith(".00")) {
				String orderBill = orderHistory.getTotalAmount().substring(0,
						(orderHistory.getTotalAmount()).length() - 3);

				((TextView) view.findViewById(R.id.txtPrice))
						.setText(orderBill
								+ " "
								+ mContext.getResources().getString(R.string.currency_symbol));
			} else {
				((TextView) view.findViewById(R.id.txtPrice))
						.setText(orderHistory.getTotalAmount()
								+ " "
								+ mContext.getResources().getString(R.string.currency_symbol));
			}

			((TextView) view.findViewById(R.id.txtLine)).setVisibility(View.GONE);
			holder.lnrProducts.addView(view);
		}
		
		return convertView;
	}
	
	
	/**
	 * Parses the price as a float and formats it with two decimals in US locale, so "3.5" becomes
	 * "3.50". Returns an empty string if parsing fails.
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
	 * Caches the child views of one history row and is stored as that row's tag.
	 */
	private class cachingHolder{
		TextView txtOrderNo, txtDateTime,txtHeader,txtDeliveryTime,txtStartDate,txtEndDate;
		RelativeLayout relHeader,relMain,relSubscription;
		LinearLayout lnrProducts;
	}
}
