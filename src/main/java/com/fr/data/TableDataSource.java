/*
 * Lets callers look up a named data set on whatever object holds it.
 */
package com.fr.data;

import com.fr.base.TableData;

/**
 * 持有数据集的对象, 例如模板.
 */
public interface TableDataSource {

    TableData getTableData(String name);
}
