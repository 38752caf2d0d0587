/*
 * Runs once for each delivery that GcmBroadcastReceiver passes on. Only a non-empty data message
 * of type MESSAGE becomes a PushNotification, which is saved through the application's SQLite
 * helper and added to the "unread_count" preference. sendNotification then posts a tray entry
 * whose tap intent carries IS_FROM "Notification"; HomeActivity.handleIntent reads that extra to
 * open NotificationFragment. The local "received_notification" broadcast lets a resumed
 * HomeActivity redraw its badge from the same preference. Whatever the message, the wakeful intent
 * is completed last.
 */
package com.hb.nif;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.hb.coffee.model.PushNotification;
import com.hb.lib.coffee.Coffee;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Handles a pushed message that GcmBroadcastReceiver passes on: stores it with the notifications,
 * counts it as unread, shows it as a system notification that opens the app on the notifications
 * screen, and tells the app ("received_notification") so the badge and the list follow.
 * The message's fields are named as in the backend's notification list; its text is "message".
 */
public class GcmIntentService extends IntentService {

    /**
     * A fixed id, so each new push replaces the previous tray entry instead of adding another,
     * while the stored unread count still grows by one per push.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "notifications";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Send errors, deleted-message notices and empty deliveries skip all of this and go
        // straight to the completion below, with nothing stored or shown.
        if (extras != null && !extras.isEmpty()
                && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            PushNotification pushNotification = new PushNotification();
            pushNotification.setId(extras.getString("iPushnotificationId"));
            // User and location come from this device's preferences, not from the message. The
            // record therefore belongs to whoever is logged in when it arrives; after
            // HomeActivity's log out both are null.
            pushNotification.setUserId(preferences.getString("user_id", null));
            pushNotification.setLocationId(preferences.getString("location_id", null));
            pushNotification.setMessage(extras.getString(SplashActivity.EXTRA_MESSAGE));
            pushNotification.setOrderCode(extras.getString("vOrderCode"));
            pushNotification.setType(extras.getString("vType"));
            pushNotification.setDetails(extras.getString("details"));
            pushNotification.setRead("No");
            String dateTime = extras.getString("dtDateTime");
            // A message without its own time gets the device's current local time in the same
            // year-month-day 24-hour pattern. Locale.US keeps the digits ASCII whatever the device
            // language.
            if (TextUtils.isEmpty(dateTime)) {
                dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            }
            pushNotification.setDateTime(dateTime);
            ((Coffee) getApplication()).getMySQLiteHelper(this).insertNotification(pushNotification);

            // The count is stored as text and defaults to "0", so the first push stores "1". A
            // stored value that is not a whole number makes parseInt throw before the tray entry
            // is posted.
            int unread = Integer.parseInt(preferences.getString("unread_count", "0"));
            // commit writes synchronously, so the new count is saved before the broadcast below
            // makes HomeActivity read it.
            preferences.edit().putString("unread_count", String.valueOf(unread + 1)).commit();

            sendNotification(pushNotification.getMessage());
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("received_notification"));
        }
        // Reached on every path, including ignored messages, so the wakeful start made by the
        // receiver is always completed after the work.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("IS_FROM", "Notification");
        // A tap starts SplashActivity in a fresh task and drops any activities that are already
        // open.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time. FLAG_IMMUTABLE stops the sender of the intent from changing it.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        // Channels exist only from API 26 on. Creating a channel whose id already exists adds no
        // second channel, so doing this for every message leaves one "notifications" channel.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notifications_title), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.application_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // The same id replaces the entry already shown; setAutoCancel above removes it from the
        // tray once tapped.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
