/*
 * Sentinel value type; the private constructor leaves NULL as its single instance, and it prints
 * as empty text.
 */
package com.fr.stable;

/**
 * 基本值, NULL 是空单元格的值.
 */
public class Primitive {

    public static final Primitive NULL = new Primitive();

    private Primitive() {
    }

    public String toString() {
        return "";
    }
}
