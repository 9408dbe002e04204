/*
 * Ties a class to a table name and to the field-column mappings of its fields.
 */
package com.fr.data.dao;

/**
 * 类与数据库表的映射.
 */
public class ObjectTableMapper {

    private Class clazz;

    private String tableName;

    private FieldColumnMapper[] fieldColumnMappers;

    /**
     * @param type 映射的类别, 这里的JDBC实现不区分
     */
    public ObjectTableMapper(Class clazz, String tableName, FieldColumnMapper[] fieldColumnMappers, int type) {
        this.clazz = clazz;
        this.tableName = tableName;
        this.fieldColumnMappers = fieldColumnMappers;
    }

    public Class getClazz() {
        return clazz;
    }

    public String getTableName() {
        return tableName;
    }

    public FieldColumnMapper[] getFieldColumnMappers() {
        // Returns the array itself, so changes made to it alter this mapping.
        return fieldColumnMappers;
    }
}
