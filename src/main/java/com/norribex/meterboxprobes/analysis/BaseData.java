/*
 * Decodes a meter reading payload into channels. Byte 2 gives the channel count, and each channel
 * is a 7-byte block starting at offset 4. Four bytes become a float through Union, which is
 * rounded to the channel's decimal places and paired with a unit chosen from a unit byte. Each
 * channel adds one entry, at the same index, to values, valueList, unitList and
 * sinpleDataArrayList. Meter name, mode, time and device are attached afterwards through setters.
 */
package com.norribex.meterboxprobes.analysis;

import com.amos.union.Union;
import com.bluetooth.blueble.BleDevice;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class BaseData implements Serializable {
    protected String meterName;
    protected String mode;
    protected Date time;
    protected int meterDataSize = 3;
    protected ArrayList<String> valueList;
    protected ArrayList<Float> values;
    protected ArrayList<String> unitList;
    /**
     * Turns four raw bytes into a float for each channel.
     */
    protected Union union = new Union();
    protected byte[] Data;
    private BleDevice device;
    protected ArrayList<SinpleData> sinpleDataArrayList;

    /**
     * The payload must hold at least 7n+4 bytes for n channels, because the last unit byte sits at
     * 7n+3; two channels need 18 bytes, and a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public BaseData(byte[] data) {
        Data = data;
        sinpleDataArrayList = new ArrayList<>();
        sinpleDataArrayList.clear();
        values = new ArrayList<>();
        values.clear();
        this.valueList = new ArrayList<>();
        this.valueList.clear();
        unitList = new ArrayList<>();
        unitList.clear();
        meterDataSize = MeterTools.getShort(Data[2]);
        // each channel occupies 7 bytes: 4-byte float value, decimal point, reserved, unit
        for (int i = 0; i < meterDataSize; i++) {
        	SinpleData sinpleData = new SinpleData();
            // For channel i=1 the float is bytes 11 to 14, the decimal byte is 15 and the unit
            // byte is 17.
            int DecPoint = MeterTools.getShort(Data[4 + 4 + i * 7]);
            String unit = getUnit(Data[4 + 6 + i * 7]);
            float value = 0f;
            byte[] arr = Arrays.copyOfRange(Data, 4 + i * 7, 4 + 4 + i * 7);
            // Rounds to DecPoint places: a float 23.456 with DecPoint 1 gives "23.5", and unit
            // 0x22 makes the display "23.5   ℃".
            String temp = MeterTools.frontCompWithZore2(union.byteToFloat(arr), DecPoint);
            value = Float.valueOf(temp);
            String showSValue = temp + "   " + unit;
            // Decimal bytes 0xFF and 0xFE mark overload and negative overload; the display becomes
            // "OL" or "-OL" plus the unit, and the numeric value is forced to 0.
            if (DecPoint == 0xFF) {
            	showSValue = "OL" + unit;
            	value = 0;
            } else if (DecPoint == 0xFE) {
            	showSValue =  "-OL" + unit;
            	value = 0;
            }
            values.add(value);
            valueList.add(showSValue);
            unitList.add(unit);

            sinpleData.setUnit(unit);
            sinpleData.setValue(value);
            sinpleData.setValueShow(showSValue);

            sinpleDataArrayList.add(sinpleData);
        }
    }

    /**
     * FLOOR rounds toward negative infinity: (2.789, 2) gives "2.78" and (-2.781, 2) gives
     * "-2.79"; the decimal separator follows the default locale.
     */
    public String formatDecimal(double number, int i) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(i);
        df.setGroupingSize(0);// 不以组进行分割
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(number);
    }

    public BleDevice getDevice() {
        return device;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }

    public int getMeterDataSize() {
        return meterDataSize;
    }

    public void setMeterDataSize(int size) {
        meterDataSize = size;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Stamps the reading with the current device time.
     */
    protected void setMeterTime() {
        Date date = new Date();
        setTime(date);
    }

    public String getMeterName() {
        return meterName;
    }

    public void setMeterName(String meterName) {
        this.meterName = meterName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;

    }

    public ArrayList<String> getValueList() {
        return valueList;
    }

    public ArrayList<Float> getValues() {
        return values;
    }

    public ArrayList<String> getUnitList() {
        return unitList;
    }

    public void setUnitList(ArrayList<String> unitList) {
        this.unitList = unitList;
    }

    @Override
    public String toString() {
        return valueList.toString();
    }

    /**
     * The constructor re-parses Data and rebuilds every list, then valueList, unitList and values
     * are replaced by this object's own list instances, so edits to them show in both objects;
     * sinpleDataArrayList stays the freshly parsed one.
     */
    public BaseData Clone() {
        BaseData baseData = new BaseData(Data);
        baseData.meterDataSize = meterDataSize;
        baseData.time = time;
        baseData.meterName = meterName;
        baseData.mode = mode;
        baseData.valueList = valueList;
        baseData.unitList = unitList;
        baseData.values = values;
        baseData.device = device;
        return baseData;
    }
    /**
     * An unknown unit byte gives "", so the display becomes just the number and its spaces, such
     * as "12.0   ".
     */
    protected  String getUnit(byte ID){
    	String unit = "";
    	if (ID == 0x1E)
    		unit = "%";
    	else if (ID == 0x22)
    		unit = "℃";
		else if (ID == 0x23)
			unit = "℉";
		else if (ID == 0x24)
			unit = "K";
		else if (ID == 0x25)
			unit = "VFD";
		else if (ID == 0x26)
			unit = "m/s";
		else if (ID == 0x27)
			unit = "km/h";
		else if (ID == 0x28)
			unit = "ft/min";
		else if (ID == 0x29)
			unit = "MPH";
		else if (ID == 0x2A)
			unit = "knots";
		else if (ID == 0x2B)
			unit = "%RH";
		else if (ID == 0x2C)
			unit = "dBA";
		else if (ID == 0x2D)
			unit = "dBC";
		else if (ID == 0x2E)
			unit = "kPa";
		else if (ID == 0x2F)
			unit = "ms";
		else if (ID == 0x30)
			unit = "Lux";
		else if (ID == 0x31)
			unit = "Fc";//Candle Foot;feet Candle
		else if (ID == 0x32)
			unit = "Hpa";
		else if (ID == 0x33)
			unit = "Pa";
    	return unit;
	}
}
