package com.norribex.meterboxprobes.analysis;

import java.io.Serializable;

/**
 * One channel of a reading: value, unit and the text shown for it.
 */
public class SinpleData implements Serializable {
    private float value;
    private String unit;
    private String valueShow;

    public void setValue(float value) {
        this.value = value;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValueShow(String valueShow) {
        this.valueShow = valueShow;
    }
}
