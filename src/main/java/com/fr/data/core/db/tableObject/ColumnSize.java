/*
 * Wraps a column's declared size, which field-to-column mappers carry for each column.
 */
package com.fr.data.core.db.tableObject;

/**
 * 列的大小, 例如 VARCHAR 的长度.
 */
public class ColumnSize {

    private int size;

    public ColumnSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
