/*
 * Zero-based cell position with value equality and no setters, built from indexes or from an
 * A1-style name.
 */
package com.fr.stable;

/**
 * 单元格位置, 列与行都从0开始: "B4" 为第1列第3行.
 */
public class ColumnRow {

    private int column;

    private int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /**
     * 由 "B4" 这样的单元格名得到位置.
     */
    public static ColumnRow valueOf(String name) {
        int column = 0;
        int i = 0;
        for (; i < name.length() && Character.isLetter(name.charAt(i)); i++) {
            // Letters are read in base 26 with A as 1: AB gives 1*26+2=28, minus 1 is column 27;
            // lower case works too.
            column = column * 26 + Character.toUpperCase(name.charAt(i)) - 'A' + 1;
        }
        // The row is the number after the letters minus one, so B4 is row 3; a name with no digits
        // throws NumberFormatException.
        return new ColumnRow(column - 1, Integer.parseInt(name.substring(i)) - 1);
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public boolean equals(Object obj) {
        return obj instanceof ColumnRow && ((ColumnRow) obj).column == column && ((ColumnRow) obj).row == row;
    }

    public int hashCode() {
        // Equal positions get equal hashes, so ColumnRow works as a HashMap key, as in the
        // merged-cell map.
        return column * 31 + row;
    }
}
