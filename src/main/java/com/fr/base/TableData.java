/*
 * Base for data sets that build their DataModel from the state a Calculator carries.
 */
package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/**
 * 数据集, 按计算器创建它的数据模型.
 */
public abstract class TableData {

    public abstract DataModel createDataModel(Calculator calculator);
}
