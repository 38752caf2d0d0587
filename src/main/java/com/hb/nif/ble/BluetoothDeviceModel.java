/*
 * Pairs a scanned device with its latest rssi, so that BLEService can sort beacons by signal
 * strength.
 */
package com.hb.nif.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth model
 */
public class BluetoothDeviceModel {
    public BluetoothDevice bluetoothDevice;
    public int rssi;

    public BluetoothDeviceModel(BluetoothDevice bluetoothDevice, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
    }
}
