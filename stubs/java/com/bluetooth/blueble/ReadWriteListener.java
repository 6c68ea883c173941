package com.bluetooth.blueble;

/**
 * Stand-in for com.bluetooth.blueble.ReadWriteListener (see BleRadio): told of each write that
 * reached a peripheral.
 */
public interface ReadWriteListener extends BleDevice.ReadWriteListener {
}
