package com.bluetooth.blueble;

/**
 * Stand-in for com.bluetooth.blueble.BleManagerState (see BleRadio).
 */
public enum BleManagerState {
    OFF, TURNING_ON, ON, SCANNING
}
