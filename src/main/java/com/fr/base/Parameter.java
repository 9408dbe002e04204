/*
 * A name and value pair with no setters; ParameterHelper puts such pairs into ${name} placeholders
 * of text.
 */
package com.fr.base;

/**
 * 参数: 名字与值.
 */
public class Parameter {

    private String name;

    private Object value;

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
