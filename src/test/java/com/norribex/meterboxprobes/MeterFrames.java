package com.norribex.meterboxprobes;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Reply frames of a DT-72 meter, built by hand for the tests that play the meter. */
final class MeterFrames {
    static final byte B0 = (byte) 0xB0, B1 = (byte) 0xB1;

    /** D5, command, 0, payload length, payload, 0D: the reply layout DT72AllBLE_Unit frames. */
    static byte[] frame(byte cmd, byte[] payload) {
        return concat(bytes(0xD5, cmd, 0x00, payload.length), payload, bytes(0x0D));
    }

    /** Reading payload: channel count at byte 2, channels from byte 4. */
    static byte[] data(byte[]... channels) {
        return concat(bytes(0x00, 0x00, channels.length, 0x00), concat(channels));
    }

    /** 4-byte float (little-endian, as Union reads it), decimal point, reserved, unit id. */
    static byte[] channel(float value, int decPoint, int unit) {
        return ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN)
                .putFloat(value).put((byte) decPoint).put((byte) 0).put((byte) unit).array();
    }

    static byte[] ascii(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
