/*
 * Restarts BLEService each time the alarm fires. It forwards IsUserFromNotification only when the
 * alarm intent carries it; otherwise the service keeps its previous static value.
 */
package com.hb.nif.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BLEAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent beaconFinding = new Intent(context, BLEService.class);

        if (intent != null && intent.hasExtra("IsUserFromNotification")){
            beaconFinding.putExtra("IsUserFromNotification", intent.getBooleanExtra("IsUserFromNotification", false));
        }
        context.startService(beaconFinding);
    }
}
