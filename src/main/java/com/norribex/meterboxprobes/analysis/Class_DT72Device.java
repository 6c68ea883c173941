package com.norribex.meterboxprobes.analysis;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Value holder for the device information that MeterDataClass decodes from a 0xB0 frame. It holds
 * firmware, cycle count, battery, the frame and field lengths, and the device and serial names. It
 * is filled through setters and read through getters.
 */
public class Class_DT72Device implements Parcelable {

	//Header
	//Status
	private  String firmware;
	/**
	 * long because the cycle comes from four unsigned bytes, up to 4294967295, which exceeds int.
	 */
	private  long cycle;
	/**
	 * Raw unsigned battery byte, 0 to 255.
	 */
	private  int  battery;
	//Extension
	private  int  dataLength;
	/**
	 * Number of name bytes, read from byte 4 of the frame.
	 */
	private  int  deviceLength;
	/**
	 * Serial length byte, read just after the battery byte.
	 */
	private  int  serialLength;

	private  String deviceName;

	public int getDataLength() {
		return dataLength;
	}
	public String getFirmware() {
		return firmware;
	}
	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}
	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}
	public int getDeviceLength() {
		return deviceLength;
	}
	public void setDeviceLength(int deviceLength) {
		this.deviceLength = deviceLength;
	}
	public int getSerialLength() {
		return serialLength;
	}
	public void setSerialLength(int serialLength) {
		this.serialLength = serialLength;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public long getCycle() {
		return cycle;
	}
	public void setCycle(long cycle) {
		this.cycle = cycle;
	}

	public int getBattery() {
		return battery;
	}
	public void setBattery(int battery) {
		this.battery = battery;
	}
	/**
	 * ASCII serial string, trimmed of surrounding whitespace and control characters.
	 */
	private String serialName;
	public String getSerialName() {
		return serialName;
	}
	public void setSerialName(String serialName) {
		this.serialName = serialName;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
	}
   
}
