package com.bluetooth.ble.jni;

import com.bluetooth.blueble.BleDevice;
import com.bluetooth.blueble.BleDeviceState;

/**
 * The state a device entered, as BleSDK maps it (never NULL).
 */
public interface DeviceStateCallback {
    void onEvent(BleDevice device, BleDeviceState state);
}
