package com.amos.union;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for com.amos.union.Union: the meter's 4-byte IEEE 754 float, read as a C union of
 * float and byte[4] reads it on a little-endian CPU (every Android ABI). Byte order:
 * little-endian, the first byte is the lowest; 1.5f arrives as 00 00 C0 3F. Fixed here, so the
 * result is the same on x86 and Arm hosts.
 */
public class Union {

    public float byteToFloat(byte[] b) {
        return ByteBuffer.wrap(b, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }
}
