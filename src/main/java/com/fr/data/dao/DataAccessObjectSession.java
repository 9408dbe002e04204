/*
 * Generic persistence contract keyed by class and a long primary key: save, load, delete, partial
 * update, and listing of mapped objects, filtered by field values and optionally sorted.
 */
package com.fr.data.dao;

import java.util.List;
import java.util.Map;

/**
 * 按对象表映射读写对象的数据库操作. 匹配类型0为等于.
 */
public interface DataAccessObjectSession {

    /**
     * 保存对象, 返回生成的主键并写回对象.
     */
    long save(Object obj) throws Exception;

    boolean deleteByPrimaryKey(Class clazz, long id) throws Exception;

    Object load(Class clazz, long id) throws Exception;

    List list(Class clazz) throws Exception;

    /**
     * 只更新map中字段对应的列.
     */
    boolean update(Class clazz, long id, Map fieldValues) throws Exception;

    /**
     * fieldNames, values and matchTypes are read side by side, one entry per condition; sortField
     * and ascending set the order of the result.
     */
    List listByFieldsAndSort(Class clazz, String[] fieldNames, Object[] values, int[] matchTypes,
                             String sortField, boolean ascending) throws Exception;

    List listByFieldValue(Class clazz, String fieldName, Object value) throws Exception;

    List listByFieldValues(Class clazz, Map fieldValues) throws Exception;
}
