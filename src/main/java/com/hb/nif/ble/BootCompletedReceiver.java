/*
 * Other actions and API levels below 18 are ignored. The start intent sets IsUserFromNotification
 * to false, so BLEService clears any earlier notification mode and begins scanning a second later.
 * With Bluetooth off or absent, nothing is started here.
 */
package com.hb.nif.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts the beacon scanning service after boot when Bluetooth is enabled.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            beaconSearch(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void beaconSearch(Context context) {
        BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = btManager.getAdapter();
        // getAdapter returns null on hardware without Bluetooth, which the check also covers.
        if(mBluetoothAdapter!= null && mBluetoothAdapter.isEnabled()){
            Intent intent = new Intent(context, BLEService.class);
            intent.putExtra("IsUserFromNotification", false);
            context.startService(intent);
        }
    }
}
