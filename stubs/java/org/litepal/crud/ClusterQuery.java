package org.litepal.crud;

import java.util.List;

/**
 * Stand-in for LitePal's org.litepal.crud.ClusterQuery: the conditions given to
 * DataSupport.where, applied by find.
 */
public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions);
    }
}
