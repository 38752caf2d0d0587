/*
 * Runs a foreground service that shows a meeting invitation notification with Yes and No buttons
 * and reports the answer to the server. One receiver, registered through CommonUtil in onCreate
 * and unregistered in onDestroy, handles three actions: action.startforeground posts the
 * notification, while action.main (Yes) and action.stopforeground (No) are honored only when they
 * carry this instance's random token. onStartCommand hands the first start intent to the same
 * receiver. Either answer removes the notification, stops the service and sends Accept or Reject
 * with the invitation's appointment_id on a background thread, and Yes also opens SplashActivity.
 */
package com.hb.nif.meetingroom;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.nif.HomeActivity;
import com.hb.nif.R;
import com.hb.nif.SplashActivity;

import java.util.Calendar;
import java.util.UUID;

public class MeetingBookingNotificationService extends Service {

	private NotificationManager mNotificationManager;
	private final String LOG_TAG = "NotificationService";
	private static final int NOTIF_ID = 1235;
	private RemoteViews mRemoteViews;
	private Notification mNotification;
	private SharedPreferences.Editor editor;
	private NotificationCompat.Builder mBuilder;
	private SharedPreferences sharedPreferences;
	private static final String TAG = MeetingBookingNotificationService.class
			.getSimpleName();
	Notification status;
	// Carried only by this service's own notification buttons.
	private final String mActionToken = UUID.randomUUID().toString();

	/**
	 * Both answer branches read appointment_id from the extras the buttons copied from the
	 * original invitation bundle; any exception thrown in here is caught and printed rather than
	 * crashing the app.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent != null && intent.getAction() != null) {
					Bundle bundle = intent.getExtras();
					if (intent.getAction().equals("action.startforeground")) {
						showNotification(bundle);

					} else if (intent.getAction().equals("action.stopforeground")
							&& mActionToken.equals(intent.getStringExtra("action_token"))) {
						Log.e(LOG_TAG, "Received Stop Foreground Intent");
						// stopForeground(true) removes the notification before stopSelf; closing
						// system dialogs then collapses the notification shade the button was
						// tapped in.
						stopForeground(true);
						stopSelf();
						Intent closeIntent = new Intent(
								Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
						sendBroadcast(closeIntent);
						requestForMeetingBookInvitationTrack(bundle.getString("appointment_id"), "Reject");
					} else if (intent.getAction().equals("action.main")
							&& mActionToken.equals(intent.getStringExtra("action_token"))) {
						stopForeground(true);
						stopSelf();
						Intent closeIntent = new Intent(
								Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
						sendBroadcast(closeIntent);
						requestForMeetingBookInvitationTrack(bundle.getString("appointment_id"), "Accept");
						Intent notificationIntent = new Intent(
								getApplicationContext(), SplashActivity.class);
						notificationIntent
								.setAction("action.main");
						notificationIntent.putExtra("IS_FROM", "Notification");
						notificationIntent.putExtra("FROM_NOTIFICATION", "Meeting Booking");
						// NEW_TASK is needed to start an activity from a non-activity context such
						// as this service; CLEAR_TASK makes SplashActivity the root of a fresh
						// task.
						notificationIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						PendingIntent
								.getActivity(getApplicationContext(), 0,
										notificationIntent, 0);

						startActivity(notificationIntent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; stopSelf in either answer branch leads here.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	public MeetingBookingNotificationService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Loaded here because requestForMeetingBookInvitationTrack reads the stored credentials
		// from it.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPreferences.edit();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.startforeground");
		intentFilter.addAction("action.stopforeground");
		intentFilter.addAction("action.main");
		CommonUtil.registerOwnReceiver(this, broadcastReceiver, intentFilter);

	}

	// The broadcast sent along with the start that creates this service comes before onCreate has
	// registered the receiver, so that first start is handled here.
	private boolean isStarted = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After the first start, intents passed here are not dispatched; only broadcasts that
		// reach the registered receiver are handled. A null intent still marks the service as
		// started.
		if (!isStarted && intent != null) {
			broadcastReceiver.onReceive(this, intent);
		}
		isStarted = true;
		// START_STICKY asks the system to recreate the service after it is killed, possibly
		// calling this with a null intent; the new instance has a new token, so buttons on an
		// older notification no longer match.
		return START_STICKY;
	}

	// The invitation's push data (appointment_id) goes with the Yes and No answers.
	private void showNotification(Bundle bundle) {

		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.inflate_notification);
		RemoteViews bigViews = new RemoteViews(getPackageName(),
				R.layout.inflate_meeting_notification_expanded);
		Intent notificationIntent = new Intent(this, HomeActivity.class);
		notificationIntent.putExtra("IS_FROM", "Notification");
		notificationIntent.setAction("action.main");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// Both button intents copy the invitation bundle and the token and are limited to this
		// package. They share request code 0 but differ in action, so they are separate
		// PendingIntents; FLAG_UPDATE_CURRENT replaces the extras of an existing one, so a newer
		// invitation's buttons carry its appointment_id.
		Intent actionIntent = new Intent("action.main");
		actionIntent.putExtras(bundle);
		actionIntent.putExtra("action_token", mActionToken);
		actionIntent.setPackage(getPackageName());
		PendingIntent pactionIntent = PendingIntent.getBroadcast(this, 0,
				actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Intent closeIntent = new Intent("action.stopforeground");
		closeIntent.putExtras(bundle);
		closeIntent.putExtra("action_token", mActionToken);
		closeIntent.setPackage(getPackageName());
		PendingIntent pcloseIntent = PendingIntent.getBroadcast(this, 0,
				closeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		views.setOnClickPendingIntent(R.id.txtYes, pactionIntent);
		views.setOnClickPendingIntent(R.id.txtNo, pcloseIntent);

		bigViews.setOnClickPendingIntent(R.id.txtYes, pactionIntent);
		bigViews.setOnClickPendingIntent(R.id.txtNo, pcloseIntent);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);

		builder.setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher);

		// The built notification's fields are then set directly: compact and expanded layouts,
		// auto-cancel and high-priority flags, icon and ticker.
		status = builder.build();
		status.contentView = views;
		status.bigContentView = bigViews;
		status.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_HIGH_PRIORITY;
		status.icon = R.drawable.ic_launcher;
		status.tickerText = getString(R.string.application_name);
		status.priority = Notification.PRIORITY_HIGH;
		// Posted under id 101, not NOTIF_ID, so it does not share a slot with the notification
		// from setUpNotification.
		startForeground(101, status);
	}
	
	/**
	 * Reads the saved user id, user name, password, app source and base company id, each an empty
	 * string if absent, and calls the server on a new thread so the network call stays off the
	 * main thread; nothing reads the result or waits for the thread.
	 */
	private void requestForMeetingBookInvitationTrack(final String appointmentId, final String isAccepted) {
		Thread requestThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String userId = sharedPreferences.getString(
						"user_id", "");
				String username = sharedPreferences.getString(
						"userName", "");
				String password = sharedPreferences.getString(
						"password", "");
				String appFor = sharedPreferences.getString("app_from", "");
				String baseCompId = sharedPreferences.getString(
						"base_company_id", "");
				NIFServer.confirmMeetingInvitation(
						userId, username, password, appFor, baseCompId,
						appointmentId, "", isAccepted);
			}
		});
		requestThread.start();
	}
	

	/**
	 * Saves the current time under BeaconNotificationTimePeriod, then posts an ongoing
	 * notification under NOTIF_ID whose Yes and No buttons start this service with action.main or
	 * action.stopforeground. It also sets mNotificationManager, mRemoteViews, mBuilder and, on old
	 * platforms, mNotification, all of which updateNotification needs set beforehand.
	 */
	private void setUpNotification() {

		editor.putLong("BeaconNotificationTimePeriod",
				Calendar.getInstance().getTimeInMillis()).commit();

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("IS_FROM", "Notification");
		intent.setAction("action.main");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.inflate_notification);

		mRemoteViews = new RemoteViews(getPackageName(),
				R.layout.inflate_notification_expanded);

		Intent actionIntent = new Intent(this,
				MeetingBookingNotificationService.class);
		actionIntent.setAction("action.main");
		PendingIntent pactionIntent = PendingIntent.getService(this, 0,
				actionIntent, PendingIntent.FLAG_IMMUTABLE);

		Intent closeIntent = new Intent(this,
				MeetingBookingNotificationService.class);
		closeIntent.setAction("action.stopforeground");
		PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
				closeIntent, PendingIntent.FLAG_IMMUTABLE);

		mRemoteViews.setOnClickPendingIntent(R.id.txtYes, pactionIntent);
		mRemoteViews.setOnClickPendingIntent(R.id.txtNo, pcloseIntent);

		mBuilder = new NotificationCompat.Builder(this);

		CharSequence ticker = getString(R.string.application_name);
		int apiVersion = Build.VERSION.SDK_INT;
		// The two conditions are complements, so exactly one branch runs: below Honeycomb the
		// Notification is built by hand with only the expanded layout, otherwise the builder is
		// used and the compact and expanded layouts are set separately.
		if (apiVersion < Build.VERSION_CODES.HONEYCOMB) {

			mNotification = new Notification(R.drawable.ic_launcher, ticker,
					System.currentTimeMillis());
			mNotification.contentView = mRemoteViews;
			mNotification.flags = Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_HIGH_PRIORITY;
			mNotification.defaults |= Notification.DEFAULT_LIGHTS;

			startForeground(NOTIF_ID, mNotification);
		} else if (apiVersion >= Build.VERSION_CODES.HONEYCOMB) {
			mBuilder.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
					.setOngoing(true).setContent(mRemoteViews)
					.setTicker(ticker).setPriority(Notification.PRIORITY_HIGH);

			Notification notification = mBuilder.build();
			notification.flags = Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_HIGH_PRIORITY;
			notification.contentView = views;
			notification.bigContentView = mRemoteViews;
			startForeground(NOTIF_ID, notification);
		}

	}

	/**
	 * Fills the expanded layout's icon, title and message and reposts under NOTIF_ID, replacing
	 * the existing notification; on newer platforms it rebuilds from mBuilder, whose content view
	 * is that same mRemoteViews.
	 */
	private void updateNotification() {
		int api = Build.VERSION.SDK_INT;

		mRemoteViews.setImageViewResource(R.id.notification_icon,
				R.drawable.ic_launcher);
		mRemoteViews.setTextViewText(R.id.txtTitle,
				getResources().getString(R.string.app_name));

		mRemoteViews.setTextViewText(R.id.txtMessage,
				"Are you in the canteen to eat lunch?");
		if (api < Build.VERSION_CODES.HONEYCOMB) {
			mNotificationManager.notify(NOTIF_ID, mNotification);
		} else if (api >= Build.VERSION_CODES.HONEYCOMB) {

			mNotificationManager.notify(NOTIF_ID, mBuilder.build());
		}

	}

}
