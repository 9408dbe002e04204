/*
 * A date column whose type code is fixed at 2 and which also carries a date format string.
 */
package com.fr.data.core.define;

/**
 * 日期类型的XML列, 带日期格式.
 */
public class XMLColumnNameDateType extends XMLColumnNameType {

    private String format;

    public XMLColumnNameDateType(String name, String format) {
        super(name, 2);
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
