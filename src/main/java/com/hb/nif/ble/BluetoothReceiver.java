/*
 * Links adapter state changes to BLEService on API 18 and above. Turning Bluetooth off sends the
 * action.stop broadcast that BLEService listens for, which ends its scan and stops the service.
 * Turning it on starts BLEService again and passes HomeActivity.isUserFromNotification, so a
 * service in notification mode stops at once. Transitional states, and a missing EXTRA_STATE (read
 * as -1), match neither branch.
 */
package com.hb.nif.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hb.nif.HomeActivity;

/**
 * BT receiver to check bluetooth status changes
 */
public class BluetoothReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    Intent stopBLESservice = new Intent("action.stop");
                    context.sendBroadcast(stopBLESservice);
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    Intent startBLESservice = new Intent(context, BLEService.class);
                    startBLESservice.putExtra("IsUserFromNotification", HomeActivity.isUserFromNotification);
                    context.startService(startBLESservice);
                }
            }
        }
    }
}
