package com.norribex.meterboxprobes.bean;

/**
 * One meter in a DataBean's JSON list of meters.
 */
public class DeviceInfo {
    private String device_name;

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }
}
