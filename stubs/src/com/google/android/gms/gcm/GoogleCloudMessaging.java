// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging, which no
// Maven registry serves. Registration cannot reach Google here, so it hands out a token made on
// this machine (a random UUID). Messages arrive as the GCM broadcast that GcmBroadcastReceiver
// receives; getMessageType reads that broadcast's "message_type" extra as GCM does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    /** Type of an ordinary downstream message (a broadcast without a "message_type" extra). */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Registers for the given sender ids and returns the registration token: here a new random
     * UUID, since no GCM server can be reached.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ID");
        }
        return UUID.randomUUID().toString();
    }

    /**
     * The type of a received GCM broadcast: its "message_type" extra, or MESSAGE_TYPE_MESSAGE when
     * it has none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
