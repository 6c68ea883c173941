package com.norribex.meterboxprobes.ble;

/**
 * Broadcast action for raw BLE data and readings, and hex conversion of frames.
 */
public class BleUtil {
    public static final String DATA_OBJECT = "com.norribex.meterboxprobes.ble.DATA_OBJECT";

    /**
     * Bytes as upper-case hex without separators: {0xD5, 0x0D} gives "D50D"; null gives "".
     */
    public static String dec_hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    /**
     * Hex text of either case to bytes, two digits per byte: "d50D" gives {0xD5, 0x0D}.
     */
    public static byte[] hex_dec(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
