package com.norribex.meterboxprobes.bean;

/**
 * One unit in a DataBean's JSON list of units, in the order of the readings.
 */
public class UnitInfo {
    private String unit;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
