package com.norribex.meterboxprobes.bean;

/**
 * Kinds of recording stored in HistoryBean.historyType and DataBean.datatype.
 */
public class DataBeanType {
    /** Readings recorded on the standard page (LeftOneFragment). */
    public static final int Standard = 1;
}
