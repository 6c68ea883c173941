/*
 * Reassembles Bluetooth byte streams into frames that start with 0xD5, carry a length byte at
 * index 3 and end with 0x0D, and hands each complete frame to the registered callback. The
 * device-keyed AddBytes keeps one buffer per BleDevice in a map and points inputbuffer at it
 * before parsing. The device-less AddBytes parses whatever inputbuffer currently refers to, so
 * both paths share that field and datalength. The single instance comes from getInstance, and
 * shutdown clears the buffers and drops it so the next getInstance builds a new one.
 */
package com.norribex.meterboxprobes.ble;

import com.bluetooth.blueble.BleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DT72AllBLE_Unit {

    private static DT72AllBLE_Unit dt72data = null;
    private ByteArrayList inputbuffer=new ByteArrayList();
    /**
     * Overwritten with each frame's total size during parsing; the initial 16 matches a length
     * byte of 11.
     */
    private int datalength = 16;
    private byte dataStartByte = (byte) 0xD5;
    private byte dataEndByte1 = (byte) 0x0D;

    private BluetoothDataCallback callback = null;

    private ArrayList<BleDevice> deviceArrayList=new ArrayList<>();
    private Map<BleDevice,ByteArrayList> byteArrayListMap=new HashMap<BleDevice,ByteArrayList>();

    public void shutdown(){
        if(inputbuffer!=null){
            inputbuffer.clear();
            inputbuffer = null;
        }
        dt72data = null;
        deviceArrayList.clear();
        byteArrayListMap.clear();
    }


    public static synchronized DT72AllBLE_Unit getInstance() {
        if (dt72data == null) {
            dt72data = new DT72AllBLE_Unit();
        }
        return dt72data;
    }


    public void AddBytes(BleDevice device, byte[] datas){
        AddBytes(device,datas,datas.length);
    }

    /**
     * Selects or creates this device's buffer and stores it in inputbuffer, which possdata(device)
     * then reads, so a device's partial frame waits in its own buffer until more bytes arrive.
     */
    public void AddBytes(BleDevice device, byte[] datas,int length) {
        if(!byteArrayListMap.containsKey(device)){
            inputbuffer = new ByteArrayList();
            inputbuffer.clear();
            byteArrayListMap.put(device,inputbuffer);
        }else {
            inputbuffer = byteArrayListMap.get(device);
        }
        inputbuffer.AddRange(datas,length);
        if (inputbuffer.get(0) == null) {
            inputbuffer.clear();
        } else {
            possdata(device);
        }
    }

    private void possdata(BleDevice device) {
        if (inputbuffer.size() < 5)
            return;
        if (inputbuffer.get(0) == dataStartByte) {
            // Total size is the length byte plus 5, e.g. 11 gives 16 with the end byte at index
            // 15. The byte is signed, so values from 0x80 up add as negatives, and totals of zero
            // or less clear the buffer.
            datalength = inputbuffer.get(3) + 5;
            if (datalength > 0) {
                if (inputbuffer.size() >= datalength ) {
                    // On a bad end byte, drop all but the frame's last byte; the next AddBytes
                    // skips to the next start byte.
                    if(inputbuffer.get(datalength -1) != dataEndByte1){
                        inputbuffer.RemoveRange(0, datalength -1);
                        return;
                    }
                    byte[] newdata = inputbuffer.CopyTo(datalength);
                    if (callback != null){
                        callback.onChangeBytes(device,newdata);
                    }
                    // Later frames are delivered after this one; a partial one stays for the
                    // next AddBytes.
                    possdata(device);
                }
            } else {
                inputbuffer.clear();
            }
        } else {
            // Skip to the next start byte, or until empty, and parse from there.
            while (inputbuffer.size() > 0 && inputbuffer.get(0) != dataStartByte) {
                inputbuffer.remove(0);
            }
            possdata(device);
        }
    }



    public void AddBytes(byte[] datas) {
        AddBytes(datas,datas.length);
    }

    public void AddBytes(byte[] datas,int length) {
        inputbuffer.AddRange(datas,length);
        if (inputbuffer.get(0) == null) {
            inputbuffer.clear();
        } else {
            possdata();
        }
    }

    private void possdata() {
        if (inputbuffer.size() < 5)
            return;
        if (inputbuffer.get(0) == dataStartByte) {
            datalength = inputbuffer.get(3) + 5;
            if (datalength > 0) {
                if (inputbuffer.size() >= datalength ) {
                    if(inputbuffer.get(datalength -1) != dataEndByte1){
                        inputbuffer.RemoveRange(0, datalength -1);
                        return;
                    }
                    byte[] newdata = inputbuffer.CopyTo(datalength);
                    // Recursing before the callback means frames later in the buffer reach the
                    // callback before this one.
                    possdata();
                    if (callback != null){
                        callback.onChangeBytes(newdata);
                    }
                }
            } else {
                inputbuffer.clear();
            }
        } else {
            // Unlike the device path, no reparse follows, so a frame found here is parsed on the
            // next AddBytes.
            while (inputbuffer.size() > 0 && inputbuffer.get(0) != dataStartByte) {
                inputbuffer.remove(0);
            }
        }
    }

    /**
     * Only one callback is kept; null stops delivery, but frames are still removed from the
     * buffers.
     */
    public void setBluetoothDataCallback(BluetoothDataCallback callback){
        this.callback = callback;
    }

    /**
     * 接收到蓝牙数据的回调
     */
    public interface BluetoothDataCallback{
        void onChangeBytes(byte[] bytes);

        void onChangeBytes(BleDevice device, byte[] bytes);
    }

}
