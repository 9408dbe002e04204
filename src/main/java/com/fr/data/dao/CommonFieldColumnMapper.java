/*
 * Maps an ordinary field to a column and also records whether that column must hold distinct
 * values.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 普通字段的映射, 列可以为空.
 */
public class CommonFieldColumnMapper extends FieldColumnMapper {

    /** 列是否唯一. */
    private boolean unique;

    public CommonFieldColumnMapper(String fieldName, int sqlType, ColumnSize columnSize, boolean unique) {
        // Name, SQL type and size are kept by FieldColumnMapper.
        super(fieldName, sqlType, columnSize);
        this.unique = unique;
    }

    public boolean isUnique() {
        return unique;
    }
}
