/*
 * Name and numeric type code of one column in an XML data set, fixed at construction.
 */
package com.fr.data.core.define;

/**
 * XML数据集的列: 名字与类型, 类型 0字符串, 1数字, 2日期, 3布尔.
 */
public class XMLColumnNameType {

    private String name;

    /**
     * Expected to be one of 0 to 3 as listed above; nothing here checks the range.
     */
    private int type;

    public XMLColumnNameType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
