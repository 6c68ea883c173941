package com.bluetooth.ble.jni;

import com.bluetooth.blueble.BleDevice;

/**
 * A device found by a scan (DISCOVERED or REDISCOVERED), as BleSDK passes it on.
 */
public interface BLEDiscoveryCallback {
    void onEvent(BleDevice device);
}
