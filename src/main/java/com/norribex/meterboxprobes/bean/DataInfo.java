package com.norribex.meterboxprobes.bean;

/**
 * One reading in a DataBean's JSON: the meter, the unit and the value as text.
 */
public class DataInfo {
    private String device_name;
    private String unit;
    private String value;

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
