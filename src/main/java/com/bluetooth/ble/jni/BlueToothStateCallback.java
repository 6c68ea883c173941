package com.bluetooth.ble.jni;

/**
 * Bluetooth switched on or off, or scanning started or stopped.
 */
public interface BlueToothStateCallback {
    void onEvent(BlueToothState state);
}
