/*
 * LitePal table row for one sample, with every field a persisted column. DataBaseManger matches
 * rows to their recording through historyId and ranks them by unitSize.
 */
package com.norribex.meterboxprobes.bean;

import org.litepal.crud.DataSupport;

/**
 * One sample of a recording: its time and, as JSON arrays, the meters (DeviceInfo), the units
 * (UnitInfo) and the readings (DataInfo) it holds.
 */
public class DataBean extends DataSupport {
    /**
     * Holds a DataBeanType constant; this class has only a setter for it, so nothing here reads it
     * back.
     */
    private int datatype;
    private String time;
    /**
     * The counts are kept as their own columns, so findMaxDataBean can compare unitSize without
     * parsing unitContent.
     */
    private int deviceSize;
    private int unitSize;
    /**
     * Stored as text, not a number: DataBaseManger queries "historyId = ?" with the HistoryBean id
     * turned into a string.
     */
    private String historyId;
    private String deviceContent;
    private String unitContent;
    private String jsonContent;

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public String getTime() {
        return time;
    }

    /**
     * The time is stored as text in whatever format the caller writes; nothing here parses it.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public int getDeviceSize() {
        return deviceSize;
    }

    public void setDeviceSize(int deviceSize) {
        this.deviceSize = deviceSize;
    }

    public int getUnitSize() {
        return unitSize;
    }

    public void setUnitSize(int unitSize) {
        this.unitSize = unitSize;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getDeviceContent() {
        return deviceContent;
    }

    public void setDeviceContent(String deviceContent) {
        this.deviceContent = deviceContent;
    }

    public String getUnitContent() {
        return unitContent;
    }

    public void setUnitContent(String unitContent) {
        this.unitContent = unitContent;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }
}
