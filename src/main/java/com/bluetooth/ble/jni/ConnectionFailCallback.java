package com.bluetooth.ble.jni;

import com.bluetooth.blueble.BleDevice;

/**
 * A failed connection attempt, before BleSDK decides whether to retry.
 */
public interface ConnectionFailCallback {
    void onEvent(BleDevice.ConnectionFailListener.ConnectionFailEvent event);
}
