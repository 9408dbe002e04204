/*
 * Attribute store for evaluation state, keyed by any object.
 */
package com.fr.script;

import java.util.HashMap;
import java.util.Map;

/**
 * 计算器, 这里只保存属性.
 */
public class Calculator {

    /**
     * A plain unsynchronized HashMap; a missing key and a key set to null both read back as null.
     */
    private Map<Object, Object> attributes = new HashMap<Object, Object>();

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }
}
