package com.fr.data.impl.excelplus;

/**
 * 放一些Excel读类之间的公共属性
 *
 */
public class ExcelConstant {

    /**
     * 数据集预览 预览条数
     */
    public static final int PREVIEW_COUNT = 50;

    /**
     * 数据集预览效果 列类型 的常量
     */
    public static final class COLUMN {

        /**
         * Column type codes are spaced sixteen apart; the names say what each code stands for,
         * nothing in this class gives more.
         */
        public static final int NUMBER = 32;

        public static final int STRING = 16;//STRING

        public static final int DATE = 48;//DATE

        public static final int COUNTER = 64;//COUNT/COUNTER

        public static final int ROW = 80;// ROW
    }
}
