/*
 * Singleton that decodes meter response frames and builds request frames. Byte 1 of a frame holds
 * the command and byte 3 the payload length, and the payload starts at byte 4. Command 0xB0
 * carries the name or device information, and 0xB1 carries readings, which are parsed into
 * BaseData. Results go to a single registered MeterDataCallback. The frame fields hold only the
 * most recent frame, because every LoadData call overwrites them.
 */
package com.norribex.meterboxprobes.analysis;

import com.bluetooth.blueble.BleDevice;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class MeterDataClass {
    private static MeterDataClass mymeterclass;
    private MeterDataCallback datacallback;
    protected byte[] Data;
    private int StartCode;
    private int CMDCode;
    private int Length;
    private int EndCode;
    /**
     * Replaced on every 0xB0 frame passed to LoadData(dev, data); null until the first one.
     */
    private Class_DT72Device dt72Device;


    public synchronized static MeterDataClass getInstance() {
        if (mymeterclass == null) {
            mymeterclass = new MeterDataClass();
        }
        return mymeterclass;
    }

    public void LoadData(BleDevice dev, byte[] data) {
        StartCode = MeterTools.getShort(data[0]);
        CMDCode = MeterTools.getShort(data[1]);
        EndCode = MeterTools.getShort(data[data.length - 1]);
        Length = MeterTools.getShort(data[3]);
        // copyOfRange pads with zeros when Length+4 runs past the frame: a 10-byte frame with
        // Length 8 gets two zero bytes at the end. A frame under 4 bytes throws.
        Data = Arrays.copyOfRange(data, 4, Length + 4);
        try {
            switch (CMDCode) {
                case 0xB0: {

                    //DT72
                    dt72Device = new Class_DT72Device();
                    //Header
                    int deviceLength = MeterTools.getShort(data[4]);
                    // With name length n the name is bytes 5 to 4+n; for n=4 that is bytes 5 to 8,
                    // followed by firmware at 9, cycle at 10 to 13, battery at 14 and the serial
                    // length byte at 15.
                    byte[] meterByte = Arrays.copyOfRange(data, 5, 4 + deviceLength + 1);

                    // Status
                    int SerialLength = MeterTools.getShort(data[5 + deviceLength + 6]);

                    byte[] serialByte = Arrays.copyOfRange(data, 5 + deviceLength + 6, 5 + deviceLength + 6 + SerialLength + 1);

                    String serialName = new String(serialByte, "ASCII").trim();

                    String meterNanme = new String(meterByte, "ASCII").trim();

                    byte[] firmwareField = Arrays.copyOfRange(data, 5 + deviceLength, 5 + deviceLength + 1);

                    byte[] cycleField = Arrays.copyOfRange(data, 5 + deviceLength + 1, 5 + deviceLength + 1 + 4);

                    byte[] batteryField = Arrays.copyOfRange(data, 5 + deviceLength + 1 + 4, 5 + deviceLength + 1 + 4 + 1);

                    // Firmware is the unsigned byte written as a decimal string, for example 0x0C
                    // gives "12".
                    String version = "" + MeterTools.getShort(data[5 + deviceLength]);
                    long cycle = getCycle(cycleField);
                    int battery = MeterTools.getShort(data[5 + deviceLength + 1 + 4]);

                    dt72Device.setFirmware(version);
                    dt72Device.setCycle(cycle);
                    dt72Device.setBattery(battery);

                    dt72Device.setDataLength(MeterTools.getShort(data[3]));
                    dt72Device.setDeviceLength(deviceLength);
                    dt72Device.setSerialLength(SerialLength);
                    dt72Device.setDeviceName(meterNanme);
                    dt72Device.setSerialName(serialName);
                    dt72Device.setFirmware(version);

                    // The device info is stored even with no callback, and getDt72Device can still
                    // return it.
                    if (datacallback != null)
                        datacallback.onMeterName(dev, meterNanme, dt72Device);
                    break;
                }
                case 0xB1: {
                    // Parsed from the payload, so BaseData offsets count from byte 4 of the frame;
                    // parsing happens even when no callback is set.
                    BaseData mydata = new BaseData(Data);
                    if (datacallback != null) {
                        mydata.setMeterName("");
                        mydata.setDevice(dev);
                        datacallback.onMeterData(dev, mydata);
                    }
                    break;
                }

                default:
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            // Reached only if the "ASCII" charset name is unsupported; the frame is then dropped
            // without a callback.
            e.printStackTrace();
        }
    }

    /**
     * Big-endian unsigned 32-bit value: bytes 00 01 00 02 give 65538. The top byte is multiplied
     * as a long so that 0xFF there cannot overflow int.
     */
    private long getCycle(byte[] data) {
        long version1 = MeterTools.getShort(data[0]) * 256L * 256 * 256;
        int version2 = MeterTools.getShort(data[1]) * 256 * 256;
        int version3 = MeterTools.getShort(data[2]) * 256;
        int version4 = MeterTools.getShort(data[3]);
        return version1 + version2 + version3 + version4;
    }


    /**
     * Device-less variant. Here the whole 0xB0 payload is read as the name, and readings are
     * reported without a BleDevice.
     */
    public void LoadData(byte[] data) {
        StartCode = MeterTools.getShort(data[0]);
        CMDCode = MeterTools.getShort(data[1]);
        Length = MeterTools.getShort(data[3]);
        Data = Arrays.copyOfRange(data, 4, Length + 4);
        EndCode = MeterTools.getShort(data[data.length - 1]);
        try {
            switch (CMDCode) {
                case 0xB0: {
                    //读名称
                    String meterNanme = new String(Data, "ASCII").trim();
                    if (datacallback != null)
                        datacallback.onMeterName(meterNanme);
                    break;
                }
                case 0xB1: {
                    //读表值
                    BaseData mydata = new BaseData(Data);
                    if (datacallback != null) {
                        mydata.setMeterName("");
                        datacallback.onMeterData(mydata);
                    }
                    break;
                }
                default:
                    break;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    /**
     * The two request frames differ only at index 3, which carries the same command code that
     * LoadData switches on in the reply.
     */
    public byte[] getMeterData_CMD() {
        return new byte[]{(byte) 0xD5, 0x00, 0x01, (byte) 0xB1, 0x0D};
    }

    public byte[] getMeterName_CMD() {
        return new byte[]{(byte) 0xD5, 0x00, 0x01, (byte) 0xB0, 0x0D};
    }

    public Class_DT72Device getDt72Device(){
        return dt72Device;
    }
    

    /**
     * Only one callback is kept; a later call replaces it and null stops all delivery.
     */
    public void setOnDataCallback(MeterDataCallback datacallback) {
        this.datacallback = datacallback;
    }


}
