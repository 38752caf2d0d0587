/*
 * Scans Bluetooth LE for advertisers named NCS_Beacon and, once one is seen while the time window
 * is open, prompts the user and goes quiet until the next morning. onStartCommand restarts the
 * scan a second after each start. Each onLeScan result goes through getNearestBluetoothDevice,
 * which keeps the beacons sorted by rssi, and then through checkForTimeAvailability, which
 * compares the clock with a limit derived from the stored BeaconNotificationTimePeriod. On a hit
 * it either broadcasts NotificationDialog to a foreground app or starts
 * NotificationForegroundService, sets an exact alarm for 10:45 the next day through
 * BLEAlarmReceiver, and stops itself. The static isUserFromNotification flag turns both scanning
 * and prompting off, and an action.stop broadcast ends the scan and the service.
 */
package com.hb.nif.ble;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.nif.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEService extends Service implements android.bluetooth.BluetoothAdapter.LeScanCallback {

    private static final String TAG = BLEService.class.getSimpleName();
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Static so that cancelAlarmToStopBLEService, which NotificationForegroundService calls
     * without an instance, can cancel the alarm that setAlarmToStartBLEService stored here.
     */
    private static AlarmManager alarmMgr;
    private static PendingIntent alarmIntent;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * mLeDevicesModel and mLeDevices are parallel lists kept in one order, strongest rssi first,
     * so an index found in one is valid in the other.
     */
    private ArrayList<BluetoothDeviceModel> mLeDevicesModel = new ArrayList<>();
    private ArrayList<BluetoothDevice> mLeDevices = new ArrayList<>();
    /**
     * Static so it outlives the instance: a sticky restart delivers a null intent, and the last
     * value stays in force. While it is true the service neither scans nor prompts.
     */
    private static boolean isUserFromNotification = false;
    private BluetoothCrashResolver bluetoothCrashResolver;
    private final Handler scanHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "Service created...");
        preferences = PreferenceManager.getDefaultSharedPreferences(BLEService.this);
        editor = preferences.edit();
        getBTService();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.stop");
        // Catches action.stop, which BluetoothReceiver sends when the adapter turns off; onDestroy
        // unregisters it.
        CommonUtil.registerOwnReceiver(this, broadcastReceiver, intentFilter);
        bluetoothCrashResolver = new BluetoothCrashResolver(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "Service start command...");
        // The flag is overwritten only when the extra is present, so a start without the extra
        // reuses the previous value.
        if (intent != null && intent.hasExtra("IsUserFromNotification")) {
            isUserFromNotification = intent.getBooleanExtra("IsUserFromNotification", false);
        }
        Log.d("onStartCommand","onStartCommand "+intent+" "+isUserFromNotification);

        if (!isBluetoothSupported()) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            stopSelf();
        } else {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                // Any running scan is stopped first, so every start command restarts scanning from
                // scratch after a 1000 ms pause.
                stopBLEscan();
                if (!isUserFromNotification) {
                    scanHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startBLEscan();
                        }
                    }, 1000);
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        }
        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }

    @Override
    public void onDestroy() {
        // Drops a scan start still pending from onStartCommand, so it cannot call startLeScan
        // after the service is gone.
        scanHandler.removeCallbacksAndMessages(null);
        stopBLEscan();
        unregisterReceiver(broadcastReceiver);
        Log.e(TAG, "Service destroyed...");
        super.onDestroy();
    }

    @Override
    public boolean stopService(Intent name) {
        stopSelf();
        Log.e(TAG, "Service stoped...");
        return super.stopService(name);
    }

    public BluetoothAdapter getBTService() {
        BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = btManager.getAdapter();
        return mBluetoothAdapter;
    }

    public boolean isBluetoothSupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void startBLEscan() {
        Log.d("startBLEscan", "startBLEscan "+isUserFromNotification);
        mBluetoothAdapter.startLeScan(this);
        if(bluetoothCrashResolver != null) {
            bluetoothCrashResolver.start();
        }
    }

    public void stopBLEscan() {
        Log.d("stopBLEscan", "stopBLEscan "+isUserFromNotification);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(this);
        }
        if(bluetoothCrashResolver != null) {
            bluetoothCrashResolver.stop();
        }
    }

    public void scanLeDevice(final boolean enable) {

        Log.d("scanLeDevice isUserFromNotification", ""+isUserFromNotification);

        if (enable) {
            startBLEscan();
        } else {
            stopBLEscan();
        }
    }

    /**
     * Works on the default adapter and does nothing on hardware with no Bluetooth adapter.
     */
    public static void enableDisableBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (enable) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device != null) {
            // The crash resolver is only told about devices that report both a name and an
            // address.
            if(bluetoothCrashResolver != null && device.getName() != null && device.getAddress() != null) {
                bluetoothCrashResolver.notifyScannedDevice(device, this);
            }

            // Updates the beacon list with this result and returns the strongest beacon seen so
            // far, even when this callback was for some other device.
            BluetoothDeviceModel bluetoothDeviceModel = getNearestBluetoothDevice(device, rssi);
            if (bluetoothDeviceModel != null && bluetoothDeviceModel.bluetoothDevice != null) {
                long beaconTrackNotificationTime = preferences.getLong("BeaconNotificationTimePeriod", 0);
                Log.d("onLeScan isUserFromNotification", ""+isUserFromNotification);
                // A prompt needs the time window to be open and the service not to be in
                // notification mode; the BeaconScanningEnabled preference defaults to true.
                if(checkForTimeAvailability() && !isUserFromNotification) {
                    if (preferences.getBoolean("BeaconScanningEnabled", true)) {
                            // A foreground app is told through a NotificationDialog broadcast;
                            // otherwise the notification service shows the prompt.
                            if (preferences.getBoolean("IsAppInForeground", false) == true) {
                                Intent notificationDialogIntent = new Intent("NotificationDialog");
                                sendBroadcast(notificationDialogIntent);
                            } else {
                                startNotificationService();
                                sendNotificationBroadcast();
                            }
                            // After a prompt the service re-arms for 10:45 tomorrow and shuts
                            // down, so the next scan comes from the alarm rather than from this
                            // run.
                            setAlarmToStartBLEService(BLEService.this);
                            stopBLEscan();
                            stopSelf();
                            Log.d(TAG + " Connected nearest LeScan device: ", "Name: " + bluetoothDeviceModel.bluetoothDevice.getName() + "Address: " + bluetoothDeviceModel.bluetoothDevice.getAddress() + "RSSI: " + bluetoothDeviceModel.rssi);
                        }
                }
            }
        }
    }

    private boolean checkForTimeAvailability() {
        // In the window nextDayStartMillisecond() answers "now" itself, so it is read before the clock
        return nextDayStartMillisecond() <= System.currentTimeMillis();
    }

    /**
     * Returns the earliest time a new prompt is allowed. With a stored notification time, the
     * limit is 10:45:00.000 on the following day; for example, a notification at 11:30 opens the
     * window again at 10:45 the next day. With none stored (0), it depends on now: before 10:45
     * the limit is 10:45 today, after 14:00 it is 10:45 tomorrow, and in between it is the current
     * time.
     */
    private long nextDayStartMillisecond() {

        long beaconTrackNotificationTime = preferences.getLong("BeaconNotificationTimePeriod", 0);
        Calendar c;

        if (beaconTrackNotificationTime > 0) {
            c = Calendar.getInstance();
            c.setTimeInMillis(beaconTrackNotificationTime);
            c.add(Calendar.DAY_OF_MONTH, 1);
            // Only the date moves forward by one day; the clock fields are then forced to 10:45,
            // whatever hour the notification was shown.
            c.set(Calendar.HOUR_OF_DAY, 10);
            c.set(Calendar.MINUTE, 45);
            c.set(Calendar.SECOND, 00);
            c.set(Calendar.MILLISECOND, 00);
        } else {

            Calendar calendar = Calendar.getInstance();
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.HOUR_OF_DAY, 10);
            calendar1.set(Calendar.MINUTE, 45);
            calendar1.set(Calendar.SECOND, 00);

            Calendar calendar2 = Calendar.getInstance();
            calendar2.set(Calendar.HOUR_OF_DAY, 14);
            calendar2.set(Calendar.MINUTE, 0);
            calendar2.set(Calendar.SECOND, 0);
            c = Calendar.getInstance();

            if (calendar.getTime().before(calendar1.getTime())){
                return calendar1.getTimeInMillis();
            }else if (calendar.getTime().after(calendar2.getTime())){
                c.add(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.HOUR_OF_DAY, 10);
                c.set(Calendar.MINUTE, 45);
                c.set(Calendar.SECOND, 00);
                c.set(Calendar.MILLISECOND, 00);
                return c.getTimeInMillis();
            }else if (calendar.getTime().after(calendar1.getTime())
                    && calendar.getTime().before(calendar2.getTime())) {
                return c.getTimeInMillis();
            }
        }
        // A clock reading of exactly 10:45:00 or 14:00:00 at the current millisecond matches none
        // of the branches above and also ends here with the current time.
        return c.getTimeInMillis();
    }

    /**
     * Schedules an exact wake-up alarm for 10:45:00 on the next calendar day, whatever the current
     * hour. The request code and target are the same on every call, so the system returns the same
     * PendingIntent and setting it again replaces the earlier alarm.
     */
    public static void setAlarmToStartBLEService(Context mContext) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 45);
        c.set(Calendar.SECOND, 00);

        if (alarmMgr == null)
            alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, BLEAlarmReceiver.class);
        // BLEAlarmReceiver passes this flag back to the service when the alarm fires.
        intent.putExtra("IsUserFromNotification", isUserFromNotification);
        alarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alarmIntent);
    }

    public static void cancelAlarmToStopBLEService() {
        // Does nothing until an alarm has been set in this process.
        if ((alarmMgr != null) && (alarmIntent != null))
            alarmMgr.cancel(alarmIntent);
    }

    private BluetoothDeviceModel getNearestBluetoothDevice(BluetoothDevice device, int rssi) {

        BluetoothDeviceModel bluetoothDeviceModel;

        if (mLeDevices == null || device == null)
            return null;

        bluetoothDeviceModel = new BluetoothDeviceModel(device, rssi);
        Log.v("Device Scan Activity", (device.getName() != null ? device.getName() : "Device name null") + " " + "BT device is close enough will connect to GATT server");

        // Only advertisers named NCS_Beacon, compared case-insensitively, enter the list; other
        // devices leave it unchanged.
        if (device.getName() != null && device.getName().equalsIgnoreCase("NCS_Beacon")) {

            Log.v("Device Scan Activity", (device.getAddress() != null ? device.getAddress() : "Address null") + " " + "BT device is close enough will connect to GATT server");

            if (!mLeDevices.contains(device)) { // Checking whether the device is already in the list.
                mLeDevices.add(device);
                mLeDevicesModel.add(bluetoothDeviceModel);
            } else {
                // Replace the older rssi value with new, if the device is already in the list.

                int alreadyDeviceIndex = mLeDevices.indexOf(device);
                // alreadyDeviceIndex is valid in mLeDevicesModel only because both lists share one
                // order. The stale model is dropped, the fresh one is appended, and the sort below
                // restores the order.
                mLeDevices.remove(device);
                mLeDevicesModel.remove(alreadyDeviceIndex);

                mLeDevices.add(device);
                mLeDevicesModel.add(bluetoothDeviceModel);
            }
            // Strongest signal first
            Collections.sort(mLeDevicesModel, new Comparator<BluetoothDeviceModel>() {
                public int compare(BluetoothDeviceModel o1, BluetoothDeviceModel o2) {
                    // Equals o2.rssi - o1.rssi. For readings of -50 and -70 it gives -20, so the
                    // -50 reading sorts ahead.
                    return -o1.rssi - -o2.rssi;
                }
            });

            if (mLeDevicesModel != null && mLeDevicesModel.size() > 0) {
                // mLeDevices is rebuilt from the sorted models so the two lists stay
                // index-aligned.
                mLeDevices.clear();
                for (int i = 0; i < mLeDevicesModel.size(); i++) {
                    mLeDevices.add(mLeDevicesModel.get(i).bluetoothDevice);
                }
            }
        }
        // Returns the head of the sorted list, or null when this instance has not yet seen a
        // beacon.
        if (mLeDevicesModel != null && mLeDevicesModel.size() > 0)
            return mLeDevicesModel.get(0);
        return null;
    }

    /**
     * Receiver interface for stop startforegroundservice and stop BLS scan
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "Stop BLE service and BLS scan receiver");
            // The scan is stopped before stopSelf; onDestroy stops it again and unregisters this
            // receiver.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("action.stop")) {
                stopBLEscan();
                stopSelf();
            }
        }
    };
    /**
     * Covers a notification service that is not yet running: its first onStartCommand hands this
     * action.startforeground intent to its receiver.
     */
    public void startNotificationService() {
        Intent notificationService = new Intent(BLEService.this, NotificationForegroundService.class);
        notificationService.setAction("action.startforeground");
        startService(notificationService);
    }

    /**
     * Reaches a notification service that is already running, whose later start intents are
     * ignored.
     */
    public void sendNotificationBroadcast() {
        Intent notificationIntent = new Intent("action.startforeground");
        sendBroadcast(notificationIntent);
    }
}
