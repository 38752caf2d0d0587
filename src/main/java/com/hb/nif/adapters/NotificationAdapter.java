/*
 * Binds a list of push notifications to list-view rows, one row per notification. getCount and
 * getItem treat a null or empty list as having no items. getView inflates the row layout only when
 * no recycled view is given, and caches the row's child views in a ViewHolder stored as the view's
 * tag. It then fills the row with the order number, time and a reworded message, plus one inflated
 * child row per product. Each product row shows "quantity X name" and a status image chosen from
 * the notification type.
 */
package com.hb.nif.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.hb.coffee.model.PushNotification;
import com.hb.coffee.model.PushNotificationProduct;
import com.hb.coffee.utils.Log;
import com.hb.nif.R;

import java.util.List;

import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {
	List<PushNotification> pushNotifications;
	Context context;
	AQuery aQuery;
	ImageOptions options;
	LayoutInflater  mInflater;
	
	public NotificationAdapter(Context context, List<PushNotification> pushNotifications2) {
		this.context = context;
		pushNotifications = pushNotifications2;
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Returns 0 for both a null list and an empty one, so the list view never asks getItem for
		// an item in either case.
		return (pushNotifications != null && pushNotifications.size() > 0) ? pushNotifications.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (pushNotifications != null && pushNotifications.size() > 0) ? pushNotifications.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the notification
		// itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle; otherwise the holder saved with
		// setTag is read back, which avoids repeating the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_notification,
					null);
			viewHolder = new ViewHolder();
			viewHolder.txtArea = (TextView) convertView .findViewById(R.id.txtArea);
			viewHolder.txtOrderNo = (TextView) convertView .findViewById(R.id.txtOrderNo);
			viewHolder.txTimeAgo = (TextView) convertView .findViewById(R.id.textTimeAgo);
			viewHolder.txtMessage = (TextView) convertView .findViewById(R.id.txtDesc);
			viewHolder.lnrProducts = (LinearLayout) convertView.findViewById(R.id.lnrProducts);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		PushNotification pushNotification = (PushNotification) getItem(position);
		if(pushNotification!=null){
			
			// Shows the first product's area; an empty product list leaves the area blank.
			if (pushNotification.getProducts().isEmpty())
				viewHolder.txtArea.setText("");
			else
				viewHolder.txtArea.setText(pushNotification.getProducts().get(0).getArea());
			viewHolder.txtOrderNo.setText("Ordre nr."+ pushNotification.getOrderCode());
			viewHolder.txTimeAgo.setText(pushNotification.getTimeAgo());
			// Set text message: keep the part after the order number, prefixed with "Din ordre"
			String textMessage = pushNotification.getMessage();
			// Rewrites the "message" field of the data JSON by keeping the text from the second
			// space after "nr." onward. For example, "Ordre nr. 123 er klar" yields " er klar",
			// which becomes "Din ordre er klar". Any failure, such as bad JSON, a missing key or
			// an out-of-range index, is caught, and the plain getMessage() text is shown instead.
			try {
				Log.e("Notification Adapter","Position="+position);
				Log.e("Notification Adapter","tData="+pushNotification.getData());
				JSONObject oJSONObject = new JSONObject(pushNotification.getData());
				String message = oJSONObject.getString("message");
				int nrIndex = message.indexOf("nr.");
				int spaceIndex_1 = message.indexOf(" ", nrIndex);
				int spaceIndex_2 = message.indexOf(" ", spaceIndex_1 + 1);
				textMessage = message.substring(spaceIndex_2);
				textMessage = "Din ordre" +textMessage;
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewHolder.txtMessage.setText(textMessage);
			List<PushNotificationProduct> pushNotificationProducts =pushNotification.getProducts();
			// A recycled row still holds the previous notification's product views, so they are
			// removed before this notification's products are added.
			viewHolder.lnrProducts.removeAllViews();
			viewHolder.lnrProducts.setVisibility(View.VISIBLE);
			for (int i = 0; i < pushNotificationProducts.size(); i++) {
				View view = mInflater.inflate(R.layout.row_notification_product, null);
				TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
				StringBuilder builder = new StringBuilder();
				builder.append(pushNotificationProducts.get(i).getQuantity());
				builder.append(" X ");
				builder.append(pushNotificationProducts.get(i).getName());
				txtItem.setText(builder.toString());
				
				// A type equal to "Ready", ignoring case, selects the online image; any other type
				// selects the offline image.
				if(pushNotification.getType().equalsIgnoreCase("Ready") )
					((ImageView)view.findViewById(R.id.imgRound)).setImageResource(R.drawable.online);
				else
					((ImageView)view.findViewById(R.id.imgRound)).setImageResource(R.drawable.offline);
				
				viewHolder.lnrProducts.addView(view);
			}
		}

		return convertView;
	}
	
	/**
	 * Holds the cached child views of one row and is attached to that row as its tag.
	 */
	private class ViewHolder {
		TextView txtArea, txtOrderNo,txTimeAgo, txtMessage;
		LinearLayout lnrProducts;
	}
}
