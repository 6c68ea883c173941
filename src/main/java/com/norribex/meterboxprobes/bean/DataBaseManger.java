package com.norribex.meterboxprobes.bean;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds, saves and deletes the recordings (HistoryBean) and their samples (DataBean, joined by
 * historyId).
 */
public class DataBaseManger {
    private static DataBaseManger instance;

    public static synchronized DataBaseManger getInstance() {
        if (instance == null) {
            instance = new DataBaseManger();
        }
        return instance;
    }

    /** null when there is no recording with that id. */
    public HistoryBean findProject(long id) {
        return DataSupport.find(HistoryBean.class, id);
    }

    public void saveOrUpdateProject(HistoryBean bean) {
        bean.save();
    }

    /** Deletes the recording together with its samples. */
    public void deleteProject(HistoryBean bean) {
        DataSupport.deleteAll(DataBean.class, "historyId = ?", bean.getId() + "");
        bean.delete();
    }

    /** The samples of one recording, oldest first. */
    public List<DataBean> findDataBeansByHistoryId(String historyId) {
        return DataSupport.where("historyId = ?", historyId).find(DataBean.class);
    }

    /** The sample of the recording with the most values (the first of equals); null without samples. */
    public DataBean findMaxDataBean(String historyId) {
        DataBean max = null;
        for (DataBean bean : findDataBeansByHistoryId(historyId)) {
            if (max == null || bean.getUnitSize() > max.getUnitSize()) {
                max = bean;
            }
        }
        return max;
    }

    public ArrayList<HistoryBean> getAllHistoryDataBeans() {
        return new ArrayList<>(DataSupport.findAll(HistoryBean.class));
    }
}
