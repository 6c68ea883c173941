package com.bluetooth.ble.jni;

import com.bluetooth.blueble.BleDevice;

/**
 * Bytes one notification of a device carried.
 */
public interface BleNotificationCallback {
    void onEvent(BleDevice device, byte[] data);
}
