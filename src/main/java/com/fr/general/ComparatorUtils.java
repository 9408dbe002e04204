/*
 * Null-tolerant equality check that defers to the first object's equals whenever it is not null.
 */
package com.fr.general;

/**
 * 比较工具.
 */
public class ComparatorUtils {

    /**
     * 两个对象是否相等, 两者都为null时也相等.
     */
    public static boolean equals(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }
}
