/*
 * Checked exception for reads from a data model, with an optional cause kept for the stack trace.
 */
package com.fr.general.data;

/**
 * 取数据集数据时的异常.
 */
public class TableDataException extends Exception {

    public TableDataException(String message) {
        super(message);
    }

    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
