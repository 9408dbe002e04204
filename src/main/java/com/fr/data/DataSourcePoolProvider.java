/*
 * Lets an object hold and expose a DataSourcePool through a setter and a getter.
 */
package com.fr.data;

/**
 * 数据源放入DataSourcePool中
 */
public interface DataSourcePoolProvider {
    void setDataSourcePool(DataSourcePool pool);
    DataSourcePool getDataSourcePool();
}
