/*
 * Shows the user's subscriptions as one list section for a SubscriptionFragment and lets the user
 * subscribe to or terminate them. Each row shows a status header whenever its
 * getUserSubscribedStatus value differs from the row above. Each row also gets an action button
 * whose label, background and listener depend on getUserSubscribedStatus1. A button click stores
 * its subscription in clickedSubscription and calls onTilmeldClick or onOpsigClick. Those check
 * the network and open showAteaDialog, whose OK button either opens PaymentMethodFragment or runs
 * terminateSubscription on a background thread. When that call returns, the fragment's
 * loadingLayout is hidden, the list is reloaded through loadData on success, and the server's
 * message is shown.
 */
package com.hb.nif.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.coffee.customviews.headerlistview.SectionAdapter;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.Subscription;
import com.hb.coffee.model.WSResult;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.PaymentMethodFragment;
import com.hb.nif.R;
import com.hb.nif.SubscriptionDetailFragment;
import com.hb.nif.SubscriptionFragment;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

public class SubscriptionAdapter extends SectionAdapter {
	private SubscriptionFragment context;
	private LayoutInflater mInflater;
	private List<Subscription> subscriptions;
	private Coffee coffee;
	private List<Location> locations;
	/**
	 * Set by the row button listeners just before onTilmeldClick or onOpsigClick run, because
	 * those handlers take no arguments and read the subscription from here.
	 */
	private Subscription clickedSubscription;
	
	public SubscriptionAdapter(SubscriptionFragment context,
			List<Subscription> subscriptions, Coffee coffee) {
		this.context = context;
		this.subscriptions = subscriptions;
		this.coffee=coffee;
		// The inflater is only obtained while the fragment is attached to an activity, and
		// getRowView needs it to inflate new rows.
		if (context.getActivity() != null)
			mInflater = (LayoutInflater) context.getActivity()
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int numberOfSections() {
		// All subscriptions live in a single section; grouping by status is done with the in-row
		// header instead.
		return 1;
	}

	@Override
	public int numberOfRows(int section) {
		return subscriptions.size();
	}

	@Override
	public View getRowView(int section, int row, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
		// once per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_subscription, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtPrice = (TextView) convertView
					.findViewById(R.id.txtPrice);
			holder.txtStatus = (TextView) convertView
					.findViewById(R.id.txtStatus);
			holder.txtStartDate = (TextView) convertView
					.findViewById(R.id.txtStartDate);
			holder.txtEndDate = (TextView) convertView
					.findViewById(R.id.txtEndDate);
			holder.txtOrderNo = (TextView) convertView
					.findViewById(R.id.txtOrderNo);
			holder.txtMoreInfo = (TextView) convertView
					.findViewById(R.id.txtMoreInfo);
			holder.txtSubscribe = (TextView) convertView
					.findViewById(R.id.txtSubscribe);
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.txtStatusTitle);
			holder.relTitle = (RelativeLayout) convertView
					.findViewById(R.id.relTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Subscription subscription = subscriptions.get(row);
		// The header appears on the first row and wherever the status changes from the previous
		// row, compared case-insensitively. For statuses A, A, B, rows 0 and 2 show headers and
		// row 1 hides it. So the list must be ordered by status for each status to get a single
		// header.
		if (row == 0) {
			holder.relTitle.setVisibility(View.VISIBLE);
			holder.txtTitle.setText(subscription.getUserSubscribedStatus());
		} else {
			if (!subscription.getUserSubscribedStatus().equalsIgnoreCase(
					subscriptions.get(row - 1).getUserSubscribedStatus())) {
				holder.relTitle.setVisibility(View.VISIBLE);
				holder.txtTitle.setText(subscription.getUserSubscribedStatus());
			} else {
				// Hiding is explicit because a recycled row may still have its header visible.
				holder.relTitle.setVisibility(View.GONE);
			}
		}
		holder.txtName.setText(subscription.getName());
		// For a price of 99 this reads "99", then the currency_symbol string, then "pr/md".
		holder.txtPrice.setText(subscription.getPrice() + " "
				+ context.getResources().getString(R.string.currency_symbol)
				+ " pr/md");
		holder.txtStatus.setText(subscription.getUserSubscribedStatus1());
		holder.txtStartDate.setText(subscription.getStartDate());
		holder.txtEndDate.setText(subscription.getEndDate());
		// The order number row is hidden explicitly when there is no order code, since a recycled
		// row may have shown one.
		if (subscription.getOrderCode() != null) {
			holder.txtOrderNo.setVisibility(View.VISIBLE);
			holder.txtOrderNo.setText("Order.nr." + subscription.getOrderCode());
		} else {
			holder.txtOrderNo.setVisibility(View.GONE);
		}
		// Both buttons carry the row's subscription as their tag, and the listeners read it back
		// from the clicked view.
		holder.txtSubscribe.setTag(subscription);
		holder.txtMoreInfo.setTag(subscription);
		holder.txtMoreInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SubscriptionDetailFragment subscriptionDetailFragment = new SubscriptionDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("subscription",
						(Subscription) v.getTag());
				subscriptionDetailFragment.setArguments(bundle);
				// The detail fragment is added over the container, not replaced, and goes on the
				// back stack, so Back removes it and shows the list again.
				context.getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.enter_from_right,
								R.anim.exit_to_left, R.anim.enter_from_left,
								R.anim.exit_to_right)
						.addToBackStack(
								SubscriptionDetailFragment.class
										.getSimpleName())
						.add(R.id.container, subscriptionDetailFragment)
						.commit();

			}
		});
		// The action button is chosen case-insensitively from getUserSubscribedStatus1. "Ikke
		// tilmeldt" gives the register button leading to onTilmeldClick. "Tilmeldt" gives the
		// terminate button leading to onOpsigClick. "Opsagt" gives an information dialog.
		if (subscription.getUserSubscribedStatus1().equalsIgnoreCase(
				"Ikke tilmeldt")) {
			holder.txtSubscribe.setText(context.getResources().getString(
					R.string.register));
			holder.txtSubscribe
					.setBackgroundResource(R.drawable.red_rounded_rect_small);
			holder.txtSubscribe.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Subscription subscription = (Subscription) v.getTag();
					clickedSubscription = subscription;
					onTilmeldClick();
				}
			});
		} else if (subscription.getUserSubscribedStatus1().equalsIgnoreCase(
				"Tilmeldt")) {
			holder.txtSubscribe.setText(context.getResources().getString(
					R.string.terminate));
			holder.txtSubscribe
					.setBackgroundResource(R.drawable.grey_rounded_rect_small);
			holder.txtSubscribe.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Subscription subscription = (Subscription) v.getTag();
					clickedSubscription = subscription;
					onOpsigClick();
				}
			});
		}
		else if (subscription.getUserSubscribedStatus1()
				.equalsIgnoreCase("Opsagt")) {
			holder.txtSubscribe.setText(context.getResources().getString(
					R.string.terminated));
			holder.txtSubscribe
					.setBackgroundResource(R.drawable.red_rounded_rect_small);
			holder.txtSubscribe.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Subscription subscription = (Subscription) v.getTag();
					clickedSubscription = subscription;
					// The cancel text is empty and hideCancel is true, so only the OK button
					// shows. The dialog's OK handler matches neither status for "Opsagt" and only
					// dismisses.
					String title = "Rolig nu :)";
					String message = "Du har allerede afmeldt "
							+ subscription.getName() + " som slutter "
							+ subscription.getEndDate();
					String buttonText = context.getString(R.string.okay_we_just_had_to_make_sure);
					String cancelButtonText = "";
					showAteaDialog(title, message, buttonText,cancelButtonText,
							true, subscription);
				}
			});
		}

		// 15 dp of horizontal and 7 dp of vertical padding are converted to pixels and applied
		// after the background resource is set on every bind.
		holder.txtSubscribe.setPadding(
				CommonUtil.dpToPx(context.getActivity(), 15),
				CommonUtil.dpToPx(context.getActivity(), 7),
				CommonUtil.dpToPx(context.getActivity(), 15),
				CommonUtil.dpToPx(context.getActivity(), 7));

		return convertView;
	}

	private class ViewHolder {
		TextView txtName, txtPrice, txtStatus, txtStartDate, txtEndDate,
				txtOrderNo, txtTitle, txtMoreInfo, txtSubscribe;
		RelativeLayout relTitle;
	}

	@Override
	public Object getRowItem(int section, int row) {
		return null;
	}
	/**
	 * Does nothing when the fragment is detached or offline. Otherwise it shows loadingLayout and
	 * runs the NIFServer call on a new thread. The result is posted back with runOnUiThread,
	 * because views may only be changed on the UI thread.
	 */
	private void terminateSubscription(String subscriptionId) {
		if (context.getActivity() != null && CommonUtil.isNetworkConnected(context.getActivity())) {
			context.loadingLayout.setVisibility(View.VISIBLE);
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					final WSResult wsResult = NIFServer.terminateSubscription(coffee,subscriptionId);
					// Skips the UI update if the fragment was detached while the request was
					// running.
					if (context != null && context.getActivity() != null) {
						context.getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								context.loadingLayout.setVisibility(View.GONE);
								// Success reloads the list so the row shows its new status; both
								// outcomes hide the loading view and show the server's message.
								if (wsResult.isSuccess()) {
									context.loadData();
									CommonUtil.showAteaDialog(wsResult.getMessage(),-1,context.getActivity(),true);
								} else {
									context.loadingLayout.setVisibility(View.GONE);
									CommonUtil.showAteaDialog(wsResult.getMessage(),-1,context.getActivity(),true);
								}
							}
						});
					}
				}
			});
			thread.start();
		}
	}
	/**
	 * Public and argument-free so getMethod can find it in the offline branch; it expects
	 * clickedSubscription to be set.
	 */
	public void onOpsigClick() {
		if (CommonUtil.isNetworkConnected(context.getActivity())) {
			Subscription subscription = clickedSubscription;
			Date currentDate=new Date();
			// A start date later than now blocks termination with an information dialog. Otherwise
			// a confirmation dialog with both buttons is shown, and its OK runs
			// terminateSubscription.
			Date startDate=CommonUtil.getDateFromString(subscription.getStartDate());
			if(startDate.after(currentDate)){
				CommonUtil.showDialog2(
						context.getString(R.string.your_subscription_has_not_started_yet_therefore_can_not_be_terminated),
						null,
						context.getActivity());
			}
			else{
				String title = context.getString(R.string.you_should_just_confirm);
				String message = " Du er ved afmelde dig "
						+ subscription.getName() + " som slutter "
						+ subscription.getEndDate()+ " pr. md.";
				String buttonText =context.getString(R.string.yes_i_am_well_aware);
				String cancelButtonText = context.getString(R.string.no_it_was_a_mistake);
				showAteaDialog(title, message, buttonText, cancelButtonText,
						false, subscription);
			}
		} else {
			try {
				// getMethod only finds public methods. Renaming this handler or making it
				// non-public throws NoSuchMethodException, which is only printed, and no offline
				// dialog appears.
				Method m = getClass().getMethod("onOpsigClick");
				CommonUtil.showNoInternetDialog(m, this, context.getActivity());
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern as onOpsigClick, but with no date check. The confirmation message quotes the
	 * name and monthly price, and OK leads to the payment screen.
	 */
	public void onTilmeldClick() {
		if (CommonUtil.isNetworkConnected(context.getActivity())) {
			Subscription subscription = clickedSubscription;
			String title = context.getString(R.string.you_should_just_confirm);
			String message = "Du er ved tilmelde dig "+ subscription.getName()
					+" som koster " + subscription.getPrice()+" pr. md.";
			String buttonText =context.getString(R.string.yes_i_am_well_aware);
			String cancelButtonText = context.getString(R.string.no_it_was_a_mistake);
			showAteaDialog(title, message, buttonText, cancelButtonText,
					false, subscription);
		} else {
			try {
				Method m = getClass().getMethod("onTilmeldClick");
				CommonUtil.showNoInternetDialog(m, this, context.getActivity());
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a full-width custom dialog whose OK action depends on the subscription's status at
	 * click time. "Ikke tilmeldt" opens PaymentMethodFragment, "Tilmeldt" terminates, and any
	 * other status only closes the dialog.
	 */
	private void showAteaDialog(String title, String message,
			String okButtontext, String cancelButtonText, boolean hideCancel,final Subscription subscription) {
				final Dialog alertDialog = new Dialog(context.getActivity(),R.style.AlertDialogCustom);
				// Not cancelable, so Back and outside touches do nothing and only the two buttons
				// close it.
				alertDialog.setCancelable(false);
				// Android requires window features to be requested before setContentView.
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
				alertDialog.setContentView(R.layout.layout_alert_subscription);

				TextView txtTitle = (TextView) alertDialog
						.findViewById(R.id.txtTitle);
				TextView txtMessage = (TextView) alertDialog
						.findViewById(R.id.txtMessage);

				alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
          Window window = alertDialog.getWindow();
          // Copies the current window attributes so that only width and height change.
          lp.copyFrom(window.getAttributes());
          //This makes the dialog take up the full width
          lp.width = WindowManager.LayoutParams.MATCH_PARENT;
          lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
          window.setAttributes(lp);

				// With a null title, the title text from the layout is kept.
				if (title != null) {
				txtTitle.setText(title);
				}
				txtMessage.setText(message);
				TextView btnOK = (TextView) alertDialog
						.findViewById(R.id.btnOK);
				btnOK.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						if (subscription.getUserSubscribedStatus1()
								.equalsIgnoreCase("Ikke tilmeldt")) {
							PaymentMethodFragment paymentMethodFragment=new PaymentMethodFragment();
							Bundle bundle=new Bundle();
							bundle.putSerializable("subscription", subscription);
							paymentMethodFragment.setArguments(bundle);
							// Unlike the detail screen, the payment screen replaces the
							// container's content, with a back stack entry so Back restores it.
							context.getActivity()
									.getSupportFragmentManager()
									.beginTransaction()
									.setCustomAnimations(R.anim.enter_from_right,
											R.anim.exit_to_left,
											R.anim.enter_from_left,
											R.anim.exit_to_right)
									.addToBackStack(PaymentMethodFragment.class.getSimpleName())
									.replace(
											R.id.container,paymentMethodFragment).commit();
						} else if (subscription.getUserSubscribedStatus1()
								.equalsIgnoreCase("Tilmeldt")) {
							terminateSubscription(subscription.getId());
						}

					}
				});
				TextView btnCancel=(TextView) alertDialog.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				btnOK.setText(okButtontext);
				btnCancel.setText(cancelButtonText);
				// Used for information-only dialogs such as the "Opsagt" case, where just the OK
				// button is needed.
				if (hideCancel) {
					btnCancel.setVisibility(View.GONE);
				}

				alertDialog.show();
	}
}
