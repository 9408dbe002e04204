/*
 * Marks the mapped field as the table's key; it adds nothing to FieldColumnMapper beyond its type.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 主键字段的映射, 主键由数据库生成.
 */
public class PrimaryKeyFCMapper extends FieldColumnMapper {

    public PrimaryKeyFCMapper(String fieldName, int sqlType, ColumnSize columnSize) {
        super(fieldName, sqlType, columnSize);
    }
}
