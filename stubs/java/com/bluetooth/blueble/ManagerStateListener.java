package com.bluetooth.blueble;

/**
 * Stand-in for com.bluetooth.blueble.ManagerStateListener (see BleRadio).
 */
public interface ManagerStateListener extends MyBleManager.StateListener {
}
