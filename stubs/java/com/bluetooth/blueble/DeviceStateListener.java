package com.bluetooth.blueble;

/**
 * Stand-in for com.bluetooth.blueble.DeviceStateListener (see BleRadio).
 */
public interface DeviceStateListener extends BleDevice.StateListener {
}
