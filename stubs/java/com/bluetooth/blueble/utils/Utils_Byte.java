package com.bluetooth.blueble.utils;

/**
 * Stand-in for com.bluetooth.blueble.utils.Utils_Byte (see com.bluetooth.blueble.BleRadio):
 * bytes as upper-case hex for logs.
 */
public final class Utils_Byte {
    private Utils_Byte() {
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
