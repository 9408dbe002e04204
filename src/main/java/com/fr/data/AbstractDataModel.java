/*
 * Base data model that answers hasRow from getRowCount: with 3 rows, rows 0 to 2 exist, and -1 and
 * 3 do not.
 */
package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * 数据模型的基类.
 */
public abstract class AbstractDataModel implements DataModel {

    public boolean hasRow(int row) throws TableDataException {
        return row >= 0 && row < getRowCount();
    }
}
