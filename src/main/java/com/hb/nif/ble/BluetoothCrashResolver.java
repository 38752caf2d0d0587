package com.hb.nif.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.hb.coffee.utils.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Guards the beacon scan against the Android Bluetooth crash: the Bluetooth stack of Android 4.4
 * keeps every distinct device address it has seen while it is on, and crashes when it reaches
 * about 1990 of them. The resolver counts the addresses BLEService reports; close to the limit it
 * stops the scan and restarts Bluetooth (off, then on again once it is off), which empties the
 * stack's list. BluetoothReceiver starts the scan again when Bluetooth comes back on.
 */
public class BluetoothCrashResolver {

    private static final String TAG = BluetoothCrashResolver.class.getSimpleName();
    private static final int CRASH_RISK_DEVICE_COUNT = 1900;
    private static final long OFF_CHECK_MILLIS = 500;

    // The stack's list lives as long as Bluetooth is on, longer than one BLEService, so the count
    // is kept for the whole process.
    private static final Set<String> distinctAddresses = new HashSet<String>();
    private static boolean recoveryInProgress = false;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started = false;

    // Bluetooth switched off, by anyone, empties the stack's list
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                distinctAddresses.clear();
            }
        }
    };

    public BluetoothCrashResolver(Context context) {
        this.context = context;
    }

    public void start() {
        if (!started) {
            context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            started = true;
        }
    }

    public void stop() {
        if (started) {
            context.unregisterReceiver(receiver);
            started = false;
        }
    }

    public void notifyScannedDevice(BluetoothDevice device, BluetoothAdapter.LeScanCallback callback) {
        distinctAddresses.add(device.getAddress());
        if (distinctAddresses.size() >= CRASH_RISK_DEVICE_COUNT && !recoveryInProgress) {
            startRecovery(callback);
        }
    }

    private void startRecovery(BluetoothAdapter.LeScanCallback callback) {
        final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Log.e(TAG, distinctAddresses.size() + " distinct devices seen, restarting Bluetooth");
        recoveryInProgress = true;
        adapter.stopLeScan(callback);
        adapter.disable();
        // Polled rather than waited for by broadcast: switching off also stops BLEService, which
        // stops this resolver.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
                    distinctAddresses.clear();
                    adapter.enable();
                    recoveryInProgress = false;
                } else {
                    handler.postDelayed(this, OFF_CHECK_MILLIS);
                }
            }
        }, OFF_CHECK_MILLIS);
    }
}
