/*
 * Each model constant carries one or more meter names separated by commas, which are matched as
 * substrings of a device name.
 */
package com.norribex.meterboxprobes.devicetype;

public enum DeviceType {
    None("0"),
    /**
     * Holds two names, and either one identifies this type.
     */
    DT72A("DT-72A,DT-72TH"),
    DT72I("DT-72I"),
    DT72S("DT-72S"),
    DT72L("DT-72L"),
    DT72H("DT-72H"),
    DT72MR("DT-72MR"),
    DT72MC("DT-72MC");

    private final String mName;

    DeviceType(final String name) {
        mName = name;
    }

    public String getMeterName() {
        return mName;
    }

}
