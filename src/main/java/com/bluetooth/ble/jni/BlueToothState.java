package com.bluetooth.ble.jni;

/**
 * DISSCANNING: scanning stopped.
 */
public enum BlueToothState {
    ON, OFF, SCANNING, DISSCANNING
}
