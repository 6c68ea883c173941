/*
 * An ArrayList of boxed bytes used as a byte queue: arrays are appended at the end and CopyTo
 * takes blocks off the front.
 */
package com.norribex.meterboxprobes.ble;

import java.util.ArrayList;
import java.util.Arrays;

public class ByteArrayList extends ArrayList<Byte> {


    public ByteArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public ByteArrayList() {
        super();
    }

    public void AddRange(Byte[] data) {
        super.addAll(Arrays.asList(data));
    }

    public void AddRange(byte[] datas) {
        for (int i = 0; i < datas.length; i++) {
            super.add(datas[i]);
        }
    }
    /**
     * Appends only the first length bytes, and a length beyond the array's size throws
     * ArrayIndexOutOfBoundsException.
     */
    public void AddRange(byte[] datas,int length) {
        for (int i = 0; i < length; i++) {
            super.add(datas[i]);
        }
    }

    public void AddRange(byte[] datas,int startindex,int endindex) {
        for (int i = startindex; i < endindex; i++) {
            super.add(datas[i]);
        }
    }

    /**
     * Copies and then removes the first length elements; e.g. with 20 queued, CopyTo(16) returns
     * 16 and leaves 4. Fewer than length elements throws IndexOutOfBoundsException before anything
     * is removed.
     */
    public byte[] CopyTo(int length) {
        byte[] data=new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = get(i);
        }
        RemoveRange(0,length);
        return data;
    }

    /**
     * Makes ArrayList's protected removeRange public, with toindex exclusive.
     */
    public void RemoveRange(int fromIndex, int toindex) {
        super.removeRange(fromIndex, toindex);
    }

}
