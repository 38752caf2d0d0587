/*
 * Routes incoming push messages by their extras. A bundle with attendee_id is rebroadcast inside
 * the app as MeetingBookingNotificationDialog when the IsAppInForeground preference is true.
 * Otherwise that bundle starts MeetingBookingNotificationService with action
 * action.startforeground and is also broadcast under that action. Any other bundle goes to
 * GcmIntentService through startWakefulService, which holds a wake lock while the service starts.
 * Intents without extras are ignored.
 */
package com.hb.nif;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.hb.nif.meetingroom.MeetingBookingNotificationService;

/**
 * BroadcastReceiver class to receive Google Notification message and send it to GcmIntentService class for
 * further processing
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit();

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("attendee_id")) {

                    // The preference defaults to false, so when it is absent the service path is
                    // taken.
                    if (preferences.getBoolean("IsAppInForeground", false)) {
                        Intent mIntentDialog = new Intent("MeetingBookingNotificationDialog");
                        // setPackage limits delivery to receivers in this app.
                        mIntentDialog.setPackage(context.getPackageName());
                        mIntentDialog.putExtras(bundle);
                        context.sendBroadcast(mIntentDialog);
                    }else {

                        // Now start foreground service with this notification
                        startNotificationService(context, bundle);

                        // Put notification on receiver side as well
                        sendNotificationBroadcast(context, bundle);
                    }
                } else {
                    // The received intent itself is reused with its component set to
                    // GcmIntentService, so all its extras reach the service.
                    ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());

                    // Start the service, keeping the device awake while it is launching.
                    startWakefulService(context, (intent.setComponent(comp)));
                }
            }
        }
    }

    public void startNotificationService(Context context, Bundle bundle){

        Intent mIntent = new Intent(context, MeetingBookingNotificationService.class);
        mIntent.putExtras(bundle);
        mIntent.setAction("action.startforeground");
        context.startService(mIntent);
    }

    public void sendNotificationBroadcast(Context context, Bundle bundle){
        // Same action string as the service intent, so in-app receivers registered for
        // action.startforeground get the same bundle.
        Intent mIntent = new Intent("action." + "startforeground");
        mIntent.setPackage(context.getPackageName());
        mIntent.putExtras(bundle);
        context.sendBroadcast(mIntent);

    }
}
