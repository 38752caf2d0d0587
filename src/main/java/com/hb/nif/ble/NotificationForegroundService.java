/*
 * Shows a high-priority foreground notification with two buttons (txtYes and txtNo) and reports
 * the user's response to the server. One receiver drives it all. action.startforeground shows the
 * notification, while action.stopforeground and action.main, accepted only with this instance's
 * action token, record No or Yes, remove the notification and stop the service. Responses are kept
 * in the LastBeaconNotificationResponse preference and sent from a background thread through
 * NIFServer.requestForBeaconScanTrack. showNotification also stores BeaconNotificationTimePeriod,
 * which BLEService reads to decide when the next prompt may appear.
 */
package com.hb.nif.ble;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.hb.coffee.server.NIFServer;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.coffee.utils.CommonUtil;
import com.hb.nif.HomeActivity;
import com.hb.nif.R;
import com.hb.nif.SplashActivity;

import java.util.Calendar;
import java.util.UUID;

public class NotificationForegroundService extends Service {
    private final String LOG_TAG = "NotificationService";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private static final String TAG = NotificationForegroundService.class.getSimpleName();
    // Carried only by this service's own notification buttons.
    private final String mActionToken = UUID.randomUUID().toString();
    Notification status;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equals("action.startforeground")) {
                        showNotification();
                        // A stored None means the previous notification got no answer before this
                        // one replaced it, so that silence is reported first. The value is then
                        // set to None and stays so until the user taps a button.
                        if (sharedPreferences.getString("LastBeaconNotificationResponse", "").equalsIgnoreCase("None")) {
                            Log.e("NotificationService", "Beacon notification is responded to 'none'");
                            requestForBeaconScanTrack("None");
                        }
                        editor.putString("LastBeaconNotificationResponse", "None").commit();
                    } else if (intent.getAction().equals("action.stopforeground")
                            && mActionToken.equals(intent.getStringExtra("action_token"))) {
                        Log.e("NotificationService", "Received Stop Foreground Intent");
                        // Also removes notification 101 shown by showNotification.
                        stopForeground(true);
                        stopSelf();
                        editor.putBoolean("IsNotificationLive", false).commit();
                        // Close the notification shade
                        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        sendBroadcast(it);

                        // Without MakeRequest the tap counts as No and is reported; with it, the
                        // response is only cleared and nothing is sent.
                        if (!intent.hasExtra("MakeRequest")) {
                            editor.putString("LastBeaconNotificationResponse", "No").commit();
                            requestForBeaconScanTrack("No");
                            Log.e("NotificationService", "Beacon notification is responded to 'no'");
                        } else {
                            editor.putString("LastBeaconNotificationResponse", "").commit();
                            Log.e("NotificationService", "Beacon notification is cleared");
                        }

                    } else if (intent.getAction().equals("action.main")
                            && mActionToken.equals(intent.getStringExtra("action_token"))) {
                        Log.e("NotificationService", "Beacon notification is responded to 'yes'");
                        stopForeground(true);
                        stopSelf();
                        editor.putBoolean("IsNotificationLive", false).commit();
                        // Close the notification shade
                        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        sendBroadcast(it);
                        editor.putString("LastBeaconNotificationResponse", "Yes").commit();
                        requestForBeaconScanTrack("Yes");
                        // Cancels the next-morning alarm that BLEService set, so scanning is not
                        // restarted by that alarm.
                        BLEService.cancelAlarmToStopBLEService();
                        Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
                        notificationIntent.setAction("action.main");
                        notificationIntent.putExtra("IS_FROM", "Notification");
                        notificationIntent.putExtra("FROM_NOTIFICATION", "Beacon");
                        // NEW_TASK is required to start an activity from a service context, and
                        // CLEAR_TASK replaces any existing task of the app.
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        PendingIntent.getActivity(getApplicationContext(),
                                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                        startActivity(notificationIntent);
                    }

                }
            }catch (Exception e)
            {
                // Any failure in the handlers is printed and swallowed.
                e.printStackTrace();
            }

        }
    };


    public NotificationForegroundService() {
    }

    @Override
    public void onDestroy() {

        // Pairs with the registration in onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NotificationForegroundService.this);
        editor = sharedPreferences.edit();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.startforeground");
        intentFilter.addAction("action.stopforeground");
        intentFilter.addAction("action.main");
        // All three actions reach the one receiver; the two button actions still require the
        // token.
        CommonUtil.registerOwnReceiver(this, broadcastReceiver, intentFilter);
    }

    // The broadcast sent along with the start that creates this service comes before onCreate has
    // registered the receiver, so that first start is handled here.
    private boolean isStarted = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command is forwarded to the receiver. A sticky restart arrives with
        // a null intent and is skipped.
        if (!isStarted && intent != null) {
            broadcastReceiver.onReceive(this, intent);
        }
        isStarted = true;
        return START_STICKY;
    }

    private void showNotification() {
        // Stamps the time the notification is shown; BLEService.nextDayStartMillisecond uses it to
        // hold off the next prompt until 10:45 the following day.
        editor.putLong("BeaconNotificationTimePeriod", Calendar.getInstance().getTimeInMillis()).commit();
        editor.putBoolean("IsNotificationLive", true).commit();

        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.inflate_notification);

        RemoteViews bigViews = new RemoteViews(getPackageName(),
                R.layout.inflate_notification_expanded);

        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.putExtra("IS_FROM", "Notification");
        notificationIntent.setAction("action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent actionIntent = new Intent("action.main");
        actionIntent.putExtra("action_token", mActionToken);
        // Both PendingIntents use request code 0 but differ by action, so the system keeps them
        // apart; FLAG_UPDATE_CURRENT refreshes the token extra each time.
        PendingIntent pactionIntent = PendingIntent.getBroadcast(this, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent previousIntent = new Intent("action.stopforeground");
        previousIntent.putExtra("action_token", mActionToken);
        PendingIntent ppreviousIntent = PendingIntent.getBroadcast(this, 0,
                previousIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Each button is wired in both the collapsed and the expanded layout.
        views.setOnClickPendingIntent(R.id.txtYes, pactionIntent);
        views.setOnClickPendingIntent(R.id.txtNo, ppreviousIntent);

        bigViews.setOnClickPendingIntent(R.id.txtYes, pactionIntent);
        bigViews.setOnClickPendingIntent(R.id.txtNo, ppreviousIntent);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher);

        status = builder.build();
        status.contentView = views;
        status.bigContentView = bigViews;
        // The flags set here replace those the builder put on the notification, so
        // FLAG_AUTO_CANCEL is set again explicitly.
        status.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_HIGH_PRIORITY;
        status.icon = R.drawable.ic_launcher;
        status.tickerText = getString(R.string.application_name);
        status.priority = NotificationCompat.PRIORITY_HIGH;
        startForeground(101,
                status);
    }

    private void requestForBeaconScanTrack(final String isInCanteen) {
        try {
            // The server call runs on its own thread; the surrounding try covers only creating and
            // starting it.
            new Thread(new Runnable() {
                public void run() {
                    Log.e("Request requestForBeaconScanTrack", TAG + " requestForBeaconScanTrack");
                    // BASE_URL is refilled from SP_KEY_BASE_URL when it is null, before the
                    // request is built.
                    if (WSUtils.BASE_URL == null) {
                        WSUtils.BASE_URL = sharedPreferences.getString("SP_KEY_BASE_URL", "");
                    }
                    // Identifiers missing from preferences are sent as empty strings.
                    NIFServer.requestForBeaconScanTrack(sharedPreferences.getString("user_id", ""),
                            sharedPreferences.getString("location_id", ""),
                            sharedPreferences.getString("area_id", ""),
                            sharedPreferences.getString("app_from", ""),
                            sharedPreferences.getString("base_company_id", ""), isInCanteen);
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
