/*
 * Shows a running car-charging session and carries out the steps that end it. On creation it reads
 * the post and socket from the arguments and shows the saved start time, energy and cost from the
 * default shared preferences. It also registers a receiver for "UpdateTimer" broadcasts and starts
 * TimerServiceUpdater when needed; each broadcast re-reads the minute count and fetches socket
 * usage on a worker thread before refreshing the views. The stop button runs a chain of steps:
 * revoke the socket's start permission, ask for a payment method, send the stop request with a
 * computed end time, show the result, and on success open the receipt. Worker threads write the
 * fields success and orderHistory, and the UI thread reads them later, so each step must finish
 * before the next one starts.
 */
package com.hb.nif.carcharging;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hb.coffee.model.CarChargingPostSocket;
import com.hb.coffee.model.CarChargingPosts;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.serverutils.CarChargerRequest;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.FragmentUtils;
import com.hb.coffee.utils.TimerServiceUpdater;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.HomeActivity;
import com.hb.nif.OrderReceiptFragment;
import com.hb.nif.R;
import com.hb.nif.customviews.AnalogChronometer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChargingStopFragment extends BaseFragment implements
		OnClickListener {
	public static String statusMessage = "Overført penge til automaten!";
	// View holders
	private View rootView;
	private TextView txtHeader, txtStartTime, txtFilledTime, txtWattUsage,
			txtTotalPrice;
	private AnalogChronometer customClock;
	private Coffee coffee;
	private Button btnStop;
	boolean running;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private CarChargingPosts post;
	private CarChargingPostSocket socket;
	private LinearLayout loadingLayout;
	private OrderHistory orderHistory;

	int progress = 0;
	boolean isFailed = false;
	boolean paymentCaptured = false;

	/**
	 * Set in onResume from the application's car-charging object, or else from the
	 * "LoginTicketCode" preference. It is sent with the usage and permission requests, so it is
	 * empty until the first resume.
	 */
	private String ticketCode = "";
	/**
	 * Created with the fragment, so its posts run on the looper of the thread that built the
	 * fragment.
	 */
	private Handler mhHandler = new Handler();
	// Receives the timer broadcast and refreshes the running time, usage and
	// cost views
	private BroadcastReceiver timerUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The refresh is deferred through the handler, and every stage is skipped once the
			// fragment has no activity, so a late broadcast after detaching changes no views.
			mhHandler.post(new Runnable() {
				@Override
				public void run() {
										if (getActivity() != null)
										getActivity().runOnUiThread(
												new Runnable() {

													@Override
													public void run() {
														// The text is rebuilt from the minute count that the
														// timer service keeps in preferences, not from
														// anything carried in the broadcast intent.
														txtFilledTime
																.setText(getRunningTime());

														// The usage request goes to a new worker thread for
														// each broadcast so the main thread is not blocked
														// while it waits for the network.
														new Thread(
																new Runnable() {

																	@Override
																	public void run() {
																		String usingSocketCode = sharedPreferences
																				.getString(
																						"SelectedChargingSocketCode",
																						"");

																		// Without a saved socket code no request is made and
																		// the energy and cost views keep their current text.
																		if (!TextUtils
																				.isEmpty(usingSocketCode)) {
																			CarChargerRequest.getSocketWattUsage(
																					coffee,
																					ticketCode,
																					usingSocketCode,
																					coffee);

																			if (getActivity() != null)
																			getActivity()
																					.runOnUiThread(
																							new Runnable() {

																								@Override
																								public void run() {
																									// Each value is read back from preferences after the
																									// request. An empty value leaves the old text in
																									// place, so a failed fetch shows the last known
																									// figures.
																									if (!TextUtils.isEmpty(sharedPreferences
																											.getString(
																													"CarChargingKWTotal",
																													"")))
																										txtWattUsage
																												.setText(sharedPreferences
																														.getString(
																																"CarChargingKWTotal",
																																"")
																														+ " kw");

																									if (!TextUtils.isEmpty(sharedPreferences
																											.getString(
																													"CarChargingTotalCost",
																													"")))
																										txtTotalPrice
																												.setText(sharedPreferences
																														.getString(
																																"CarChargingTotalCost",
																																"")
																														+ " "
																														+ getResources()
																																.getString(
																																		R.string.currency_symbol));

																								}
																							});

																		}
																	}
																}).start();
													}
												});

									
								
			
					}
			
			});
		}
	};
	/**
	 * Written by the worker thread in setChargingLogout and read afterwards on the UI thread. When
	 * no request is made it keeps its earlier value, which is false at first.
	 */
	private boolean success = false;

	/**
	 * Any exception during inflating or setup is printed and swallowed, so the returned view may
	 * be null or only partly wired.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Initialize Parent View

		try {
			rootView = inflater.inflate(R.layout.fragment_charging_stop,
					container, false);

			initComponent(rootView);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * The order matters: initialSetUp must set coffee and sharedPreferences before setRefrences
	 * and setValues use them, and setRefrences must find btnStop before setClickEvents attaches
	 * the listener.
	 */
	private void initComponent(View rootView) {
		initialSetUp();
		getBundleData();
		setRefrences();
		setClickEvents();
		setValues();

	}

	/**
	 * A missing argument leaves its field null. A null socket makes setChargingLogout fall back to
	 * the socket code saved in preferences.
	 */
	private void getBundleData() {
		Bundle data = getArguments();
		if (data != null) {
			if (data.containsKey("PostData")) {
				post = (CarChargingPosts) data.getSerializable("PostData");
			}
			if (data.containsKey("SocketDetail")) {
				socket = (CarChargingPostSocket) data.getSerializable("SocketDetail");
			}

		}

	}

	/**
	 * Casts the host to HomeActivity and the application to Coffee. The single editor created here
	 * is shared by every later write in this fragment.
	 */
	private void initialSetUp() {
		((HomeActivity) getActivity()).hideCart();
		coffee = (Coffee) getActivity().getApplication();
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		editor = sharedPreferences.edit();

	}

	/**
	 * Matches running services by fully qualified class name and returns false when none matches.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getActivity().getSystemService(
				Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Setting Refrences
	 */

	private void setRefrences() {

		txtHeader = (TextView) rootView.findViewById(R.id.txtTitle);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// The title is shown only when a title has been saved, with a fixed prefix stripped from
		// its start; otherwise the layout's own header text stays.
		if (preferences.contains("SelectedChargingPostTitle")) {
			String title = preferences.getString("SelectedChargingPostTitle",
					"Ladestander");
			if (!TextUtils.isEmpty(title)
					&& title.contains("EVergreen ladestander - "))
				title = title.replace("EVergreen ladestander - ", "");
			txtHeader.setText(title);
		}
		txtStartTime = (TextView) rootView.findViewById(R.id.txtStartTime);
		txtFilledTime = (TextView) rootView.findViewById(R.id.txtFilledTime);
		txtWattUsage = (TextView) rootView.findViewById(R.id.txtBatteryUsed);
		txtTotalPrice = (TextView) rootView.findViewById(R.id.txtTotalPrice);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingLayout);
		customClock = (AnalogChronometer) rootView.findViewById(R.id.chronometer);
		customClock.start();
		btnStop = (Button) rootView.findViewById(R.id.btnStop);

		// A stored minute count means a session is already under way, for example after the
		// fragment was recreated. In that case the receiver is registered again, the service is
		// started only if it is not already running, and the current time is shown at once.
		if (sharedPreferences.contains("runningTimerMinutes")) {
			Toast.makeText(getActivity(), "UpdateTimer receiver registered again", Toast.LENGTH_LONG).show();
			getActivity().registerReceiver(timerUpdate,
					new IntentFilter("UpdateTimer"));
			if (!isMyServiceRunning(TimerServiceUpdater.class)) {
				Toast.makeText(getActivity(),"Service started again...", Toast.LENGTH_LONG).show();
				getActivity().startService(
						new Intent(getActivity(), TimerServiceUpdater.class));
			}
			txtFilledTime.setText(getRunningTime());

		} else {
			// Seeds -1 to mean no minutes counted yet. getRunningTime shows this as zero, and
			// getChargingEndTime then sends the stored start time unchanged.
			editor.putInt("runningTimerMinutes", -1);
			editor.commit();
			Toast.makeText(getActivity(), "UpdateTimer receiver registered first", Toast.LENGTH_LONG).show();
			
			getActivity().registerReceiver(timerUpdate,
					new IntentFilter("UpdateTimer"));
			getActivity()
					.startService(new Intent(getActivity(), TimerServiceUpdater.class));

		}

	}

	/**
	 * Each of the three values is shown only when a non-empty string has been stored, so a fresh
	 * session keeps the layout defaults.
	 */
	private void setValues() {

		if (!TextUtils.isEmpty(sharedPreferences.getString("CarChargingStartTime", "")))
			txtStartTime.setText(getDateTimeFromString(sharedPreferences
					.getString("CarChargingStartTime", "")));
		if (!TextUtils.isEmpty(sharedPreferences.getString("CarChargingKWTotal", "")))
			txtWattUsage.setText(sharedPreferences.getString(
					"CarChargingKWTotal", "")
					+ " kw");
		if (!TextUtils.isEmpty(sharedPreferences
				.getString("CarChargingTotalCost", "")))
			txtTotalPrice.setText(sharedPreferences.getString(
					"CarChargingTotalCost", "")
					+ " "
					+ getResources().getString(R.string.currency_symbol));

	}

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss". The time keeps HH:mm and drops the seconds, and the year
	 * keeps its last two digits, so the output has the form "kl. HH:mm | dd/MM/yy". Empty input
	 * gives an empty string.
	 */
	private String getDateTimeFromString(String datetime) {
		String output = "";

		if (!TextUtils.isEmpty(datetime)) {
			String time = datetime.trim().substring(
					datetime.indexOf(" ") + 1, datetime.lastIndexOf(":"));

			String date = datetime.trim().substring(0, datetime.indexOf(" "));

			String temp = date.trim().substring(
					date.trim().lastIndexOf("-") + 1, date.trim().length());
			String month = date.trim().substring(
					date.trim().indexOf("-") + 1, date.trim().lastIndexOf("-"));
			String year = date.trim().substring(2, date.trim().indexOf("-"));

			date = temp + "/" + month + "/" + year;

			output = "kl. " + time + " | " + date;
		}

		return output;

	}

	/**
	 * Setting Reference ClickEvents
	 */

	private void setClickEvents() {

		btnStop.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgMenu:
			((HomeActivity) getActivity()).getSlidingMenu().showMenu();
			break;
		case R.id.btnStop:
			// Stopping begins by revoking the socket's start permission; the payment dialog
			// follows only if that succeeds.
			setChargingLogout();
			break;

		default:
			break;
		}
	}

	/**
	 * Negative counts, including the -1 seed, are clamped to 0. For example, 125 minutes gives
	 * hours 2 and minutes 5, shown as "2t 5m.", while 45 gives "45m." with no hour part.
	 */
	private String getRunningTime() {
		int minutes = Math.max(0, sharedPreferences.getInt("runningTimerMinutes", 0));
		int hours = minutes / 60; // since both are ints, you get an int
		minutes = minutes % 60;
		String time = "";
		if (hours > 0) {
			time = hours + "t " + minutes + "m.";
		} else {
			time = minutes + "m.";
		}
		return time;

	}

	@Override
	public void update() {

	}

	/**
	 * The ticket code is refreshed on every resume. The session is marked as active under
	 * "isCarCharging" and recorded as the selected fragment; stopCharging reverses both on
	 * success.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (((Coffee) getActivity().getApplication())
				.getCarChargingObject() != null)
			ticketCode = ((Coffee) getActivity().getApplication())
					.getCarChargingObject().getTicketCode();
		else
			ticketCode = sharedPreferences.getString("LoginTicketCode", "");
		editor.putBoolean("isCarCharging", true);
		editor.commit();
		((Coffee) getActivity().getApplication())
				.setSelectedFragment("ChargingStop");

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Removes the receiver that setRefrences registers once for each creation of the view.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Toast.makeText(getActivity(), "UpdateTimer unregister receiver", Toast.LENGTH_LONG).show();
		getActivity().unregisterReceiver(timerUpdate);
	}

	/**
	 * While the flag is false, an empty animation with zero duration is returned so the transition
	 * happens instantly; otherwise the default animation is used.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation a;
		if (!FragmentUtils.sDisableFragmentAnimations) {
			FragmentUtils.sDisableFragmentAnimations = false;
			a = new Animation() {
			};
			a.setDuration(0);
		} else
			a = super.onCreateAnimation(transit, enter, nextAnim);
		return a;
	}
	
	/**
	 * Empty until a row in the payment dialog is tapped. It is a field, so a choice survives the
	 * dialog being closed and reopened.
	 */
	String selectedPaymentMethod="";
	TextView txtMethod1,txtMethod2;
	
	/**
	 * The dialog cannot be cancelled by touch or the back key, so only its OK button closes it.
	 */
	private void showPaymentMethodDialog() {

		final Dialog alertDialog = new Dialog(getActivity(),
				R.style.AlertDialogCustom);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.layout_payment_method_dialog);
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		// This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		txtMethod1 = (TextView) alertDialog.findViewById(R.id.txt_method1);
		txtMethod1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each row stores its own method string and swaps the check icons so that only the
				// tapped row shows as checked.
				selectedPaymentMethod = "Lønnsfradrag";
				txtMethod1.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_checkmark, 0, 0, 0);
				txtMethod2.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_checkmark_blank, 0, 0, 0);
			}
		});
		
		txtMethod2 = (TextView) alertDialog.findViewById(R.id.txt_method2);
		txtMethod2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				selectedPaymentMethod = "Avdeling";
				txtMethod2.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_checkmark, 0, 0, 0);
				txtMethod1.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_checkmark_blank, 0, 0, 0);
			}
		});

		TextView btnOK = (TextView) alertDialog.findViewById(R.id.btnOk);
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// With no method chosen, an alert is shown whose button reopens this dialog, so
				// stopCharging never runs without a payment method.
				if(!TextUtils.isEmpty(selectedPaymentMethod)){
					stopCharging();
				}else{
					CommonUtil.showAlertDialog(getString(R.string.please_note), getString(R.string.you_must_first_select_payment_method),
					"OK", -1, "", -1, false,getActivity(),new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() != null)
								showPaymentMethodDialog();
						}
					});
				}
				

			}
		});
		alertDialog.show();
	}

	/**
	 * The loading overlay stays visible until the worker thread reports back on the UI thread.
	 */
	private void setChargingLogout() {
		loadingLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Uses the socket from the arguments when present. Otherwise it uses the saved
				// socket code, and only when both that code and the ticket are non-empty.
				if (socket != null) {
					success = CarChargerRequest
							.updateSocketChargeStartPermissionStatus(coffee,
									ticketCode, socket.getSocketCode(), false);

				} else {
					if (sharedPreferences != null
							&& sharedPreferences
									.contains("SelectedChargingSocketCode")) {
						String usingSocketCode = sharedPreferences.getString(
								"SelectedChargingSocketCode", "");

						if (!TextUtils.isEmpty(usingSocketCode)
								&& !TextUtils.isEmpty(ticketCode)) {
							success = CarChargerRequest
									.updateSocketChargeStartPermissionStatus(
											coffee, ticketCode,
											usingSocketCode, false);
						}

					}
				}
				if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadingLayout.setVisibility(View.GONE);
						if (getActivity() != null){
						// On success the user moves on to choosing a payment method; on failure
						// the message held by the application object is shown instead.
						if (success) {
							showPaymentMethodDialog();

						} else
							CommonUtil.showAteaDialog(coffee.getMessage(),
									-1, getActivity(), true);}
					}
				});

			}
		}).start();

	}

	/**
	 * Works out the end time sent when charging stops. A value of -1 in runningTimerMinutes means
	 * the timer has not counted any minutes since it was seeded, so the stored start time is sent
	 * unchanged. Otherwise the minutes are added to the stored start time, so 90 minutes from a
	 * start at 14:00 gives 15:30:00 on the same day, in "yyyy-MM-dd HH:mm:ss" form.
	 */
	private String getChargingEndTime() {
		String endTime = "";
		String startTime = sharedPreferences.getString(
				"CarChargingStartTime", "");
		int minutes = sharedPreferences.getInt("runningTimerMinutes", 0);
		if (minutes != -1) {
			SimpleDateFormat formater = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			try {
				// If the start time fails to parse, the calendar keeps the current time, so the
				// end time becomes now plus the counted minutes.
				cal.setTime(formater.parse(startTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			cal.add(Calendar.MINUTE, minutes);
			Date date = cal.getTime();

			endTime = formater.format(date);
		} else {
			endTime = startTime;
		}
		return endTime;

	}

	/**
	 * Passing true for showCancel hides the cancel button, which is how stopCharging calls it.
	 */
	private void showDialog(String message, int color, final Context context,
			boolean showCancel) {

		final Dialog alertDialog = new Dialog(context,
				R.style.AlertDialogCustom);
		alertDialog.setCancelable(false);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.layout_alert);

		TextView view = (TextView) alertDialog.findViewById(R.id.txtTitle);
		TextView txtMessage = (TextView) alertDialog
				.findViewById(R.id.txtMessage);

		alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		// This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		txtMessage.setText(message);
		if (color != -1)
			txtMessage.setTextColor(color);

		TextView btnOK = (TextView) alertDialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The receipt is attempted only after a stop reply that carries a non-empty
				// success value; showReceipt then also requires that value to be "1".
				if (orderHistory != null
						&& !TextUtils.isEmpty(orderHistory.getSuccess())) {
					showReceipt();
				}

			}
		});
		TextView btnCancel = (TextView) alertDialog
				.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
		if (showCancel) {
			btnCancel.setVisibility(View.GONE);
		}
		alertDialog.show();

	}

	/**
	 * Sends the computed end time and the chosen payment method from a worker thread, keeping the
	 * reply in orderHistory for the result dialog and the receipt.
	 */
	private void stopCharging() {
		loadingLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				orderHistory = CarChargerRequest.callStopCarChargingLocalWS(
						getChargingEndTime(), selectedPaymentMethod, coffee,
						coffee);

				if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadingLayout.setVisibility(View.GONE);
						// A non-null reply ends the session: the timer service is stopped, the
						// minutes are reset to the -1 seed, the selected fragment is cleared and
						// the flag is set to false, and the single commit below saves both
						// preference writes.
						if (orderHistory != null) {
							getActivity().stopService(
									new Intent(getActivity(),
											TimerServiceUpdater.class));
							editor.putInt("runningTimerMinutes", -1);
							((Coffee) getActivity().getApplication())
									.setSelectedFragment("");

							editor.putBoolean("isCarCharging", false);
							editor.commit();

							showDialog(coffee.getMessage(), -1, getActivity(),
									true);

						} else {
							// A null reply leaves the service running and every preference
							// unchanged, so the session can still be stopped again.
							CommonUtil.showAteaDialog(coffee.getMessage(), -1,
									getActivity(), true);
						}
					}
				});

			}
		}).start();

	}

	private void showReceipt() {

		// Only a success value of "1" leads to the receipt; any other value leaves this screen in
		// place.
		if (orderHistory.getSuccess().equalsIgnoreCase("1")) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			Bundle args = new Bundle();
			OrderReceiptFragment orderReceiptFragment = new OrderReceiptFragment();
			args.putSerializable("orderHistory", orderHistory);
			orderReceiptFragment.setArguments(args);

			// The entry count is read once, and that many entries are popped so that the receipt
			// replaces the whole back stack and Back cannot return to the charging screen.
			for (int i = 0, count = getFragmentManager().getBackStackEntryCount(); i < count; i++) {
				if (getActivity() != null)
					getActivity().getSupportFragmentManager()
							.popBackStackImmediate();
			}

			FragmentTransaction transaction = fm.beginTransaction();
			transaction
					.setCustomAnimations(R.anim.enter_from_left,
							R.anim.exit_to_right);
			transaction.replace(R.id.container, orderReceiptFragment);
			// This commit is allowed even after the activity has saved its state, so the receipt
			// still opens if the dialog is answered late.
			transaction.commitAllowingStateLoss();

		}

	}

}
