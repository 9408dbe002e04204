/*
 * Process-wide registry of data sets by name, reached through one static instance.
 */
package com.fr.file;

import com.fr.base.TableData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务器的数据集, 按名字保存.
 */
public class DatasourceManager {

    private static final DatasourceManager INSTANCE = new DatasourceManager();

    /**
     * ConcurrentHashMap lets threads register and look up data sets at the same time; a null name
     * or data set throws NullPointerException.
     */
    private Map<String, TableData> tableDataMap = new ConcurrentHashMap<String, TableData>();

    public static DatasourceManager getProviderInstance() {
        return INSTANCE;
    }

    public TableData getTableData(String name) {
        // An unknown name yields null.
        return tableDataMap.get(name);
    }

    public void putTableData(String name, TableData data) {
        tableDataMap.put(name, data);
    }
}
