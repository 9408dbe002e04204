/*
 * Base mapping from an object field to a database column: the field name, a SQL type code and a
 * column size, all fixed at construction. Subclasses mark the role of the column, such as primary
 * key or ordinary column.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 对象的一个字段到同名数据库列的映射.
 */
public abstract class FieldColumnMapper {

    private String fieldName;

    private int sqlType;

    private ColumnSize columnSize;

    protected FieldColumnMapper(String fieldName, int sqlType, ColumnSize columnSize) {
        this.fieldName = fieldName;
        this.sqlType = sqlType;
        this.columnSize = columnSize;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getSqlType() {
        return sqlType;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }
}
