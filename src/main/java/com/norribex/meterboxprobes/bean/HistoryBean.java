package com.norribex.meterboxprobes.bean;

import org.litepal.crud.DataSupport;

/**
 * One recording: its name, when it started, a note and a photo. Its readings are DataBean rows
 * whose historyId is this record's id.
 */
public class HistoryBean extends DataSupport {
    private String projectName;
    private String createTime;
    private String note;
    private String imagePath;
    private int historyType;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }
}
