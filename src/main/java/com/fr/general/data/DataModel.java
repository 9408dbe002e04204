/*
 * Read-only view of tabular data by column index and row index, plus a release hook, with one
 * shared empty instance.
 */
package com.fr.general.data;

/**
 * 数据集的数据: 列名与按行列取的值.
 */
public interface DataModel {

    /**
     * 没有列也没有行的数据.
     */
    DataModel EMPTY_DATAMODEL = new DataModel() {
        public int getColumnCount() {
            return 0;
        }

        public String getColumnName(int columnIndex) {
            return null;
        }

        public int getRowCount() {
            return 0;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return null;
        }

        public boolean hasRow(int rowIndex) {
            return false;
        }

        public void release() {
        }
    };

    int getColumnCount() throws TableDataException;

    String getColumnName(int columnIndex) throws TableDataException;

    int getRowCount() throws TableDataException;

    Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    boolean hasRow(int rowIndex) throws TableDataException;

    void release() throws Exception;
}
