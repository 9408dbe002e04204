/*
 * Turns an .xlsx workbook into rows of cell values. The public constructors read the first sheet
 * from a local path, a URL or a stream, and createMutiSheetExcel reads each sheet into its own
 * instance. readSheet collects the rows, pads them to a common width and then lets Excel2003Util
 * apply the merged regions to the finished rows; getValue turns a single cell into a String, a
 * value from Excel2003Util.formatNumber, or Primitive.NULL.
 */
package com.fr.data.impl.excelplus;

import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取 .xlsx 文件的一个sheet, 约定与 Excel2003Util 相同: 每行一个 Object[], 空单元格为 Primitive.NULL,
 * 短行用 Primitive.NULL 补到最长行, 公式取缓存的值, 合并区域按 Excel2003Util.mergeCells 填充.
 */
public class Excel2007Util {

    /**
     * Filled once by readSheet during construction and handed out as is by getRowDataList.
     */
    private List<Object[]> rowDataList = new ArrayList<Object[]>();

    public Excel2007Util(String path, boolean preview) throws Exception {
        // A path starting with http is opened as a URL; anything else is read as a local file
        // while holding the lock object that ExcelFileLock gives out for that path.
        if (!path.startsWith("http")) {
            synchronized (ExcelFileLock.getFileLock(path)) {
                try (InputStream input = new FileInputStream(path)) {
                    readFirstSheet(input, preview);
                }
            }
        } else {
            try (InputStream input = new URL(path).openStream()) {
                readFirstSheet(input, preview);
            }
        }
    }

    public Excel2007Util(InputStream input, boolean preview) throws Exception {
        readFirstSheet(input, preview);
    }

    private Excel2007Util(Sheet sheet) {
        readSheet(sheet, false);
    }

    /**
     * 读取全部sheet, 每个sheet一个 Excel2007Util.
     */
    public static List<Excel2007Util> createMutiSheetExcel(InputStream input) throws Exception {
        List<Excel2007Util> list = new ArrayList<Excel2007Util>();
        // The workbook is closed once every sheet has been copied into its instance; sheets read
        // this way are never in preview mode.
        try (Workbook workbook = new XSSFWorkbook(input)) {
            for (Sheet sheet : workbook) {
                list.add(new Excel2007Util(sheet));
            }
        }
        return list;
    }

    public List<Object[]> getRowDataList() {
        return rowDataList;
    }

    private void readFirstSheet(InputStream input, boolean preview) throws IOException {
        try (Workbook workbook = new XSSFWorkbook(input)) {
            readSheet(workbook.getSheetAt(0), preview);
        }
    }

    /**
     * 预览时与 Excel2003Util 一样读到第 PREVIEW_COUNT 行为止.
     */
    private void readSheet(Sheet sheet, boolean preview) {
        DataFormatter formatter = new DataFormatter();
        List<List<Object>> rows = new ArrayList<List<Object>>();
        int columnCount = 0;
        // The loop stops once r exceeds PREVIEW_COUNT, so preview keeps rows 0 through
        // PREVIEW_COUNT, which is PREVIEW_COUNT + 1 rows.
        for (int r = 0; r <= sheet.getLastRowNum() && !(preview && r > ExcelConstant.PREVIEW_COUNT); r++) {
            // A row missing from the sheet leaves an empty list here, and the padding below turns
            // it into a row of NULL cells.
            Row row = sheet.getRow(r);
            List<Object> data = new ArrayList<Object>();
            // getLastCellNum is one past the last used column, and -1 for a row with no cells,
            // which ends the loop at once.
            for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
                Cell cell = row.getCell(c);
                data.add(cell == null ? Primitive.NULL : getValue(cell, cell.getCellType(), formatter));
            }
            columnCount = Math.max(columnCount, data.size());
            rows.add(data);
        }
        // Padding runs only after all rows are read, because the width is known only then: rows of
        // 3 and 1 cells give the second row two NULLs.
        for (List<Object> data : rows) {
            while (data.size() < columnCount) {
                data.add(Primitive.NULL);
            }
            rowDataList.add(data.toArray());
        }
        Map<ColumnRow, ColumnRow> mergeCells = new HashMap<ColumnRow, ColumnRow>();
        for (CellRangeAddress area : sheet.getMergedRegions()) {
            // Keyed by the top-left cell and valued by the bottom-right cell, each given as column
            // then row; ColumnRow's equals and hashCode make it work as a key.
            mergeCells.put(ColumnRow.valueOf(area.getFirstColumn(), area.getFirstRow()),
                           ColumnRow.valueOf(area.getLastColumn(), area.getLastRow()));
        }
        // Runs after padding, on the finished row arrays.
        Excel2003Util.mergeCells(mergeCells, rowDataList);
    }

    private static Object getValue(Cell cell, CellType type, DataFormatter formatter) {
        switch (type) {
            case STRING:
                return cell.getStringCellValue();
            case BOOLEAN:
                // Booleans come back as the text true or false, not as Boolean.
                return String.valueOf(cell.getBooleanCellValue());
            case NUMERIC:
                CellStyle style = cell.getCellStyle();
                double value = cell.getNumericCellValue();
                // formatNumber gets the format pattern, the text that DataFormatter makes from it,
                // and the raw double.
                return Excel2003Util.formatNumber(style.getDataFormatString(),
                        formatter.formatRawCellContents(value, style.getDataFormat(), style.getDataFormatString()), value);
            case FORMULA:
                // Formulas are not evaluated; the result cached in the file is converted according
                // to its own type.
                return getValue(cell, cell.getCachedFormulaResultType(), formatter);
            default:
                // Blank, error and any other type become Primitive.NULL, the same as a missing
                // cell.
                return Primitive.NULL;
        }
    }
}
