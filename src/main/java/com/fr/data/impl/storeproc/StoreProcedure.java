package com.fr.data.impl.storeproc;

import com.fr.base.TableData;

/**
 * 存储过程数据集, DataSourcePool 不预先加载它.
 */
public abstract class StoreProcedure extends TableData {
}
