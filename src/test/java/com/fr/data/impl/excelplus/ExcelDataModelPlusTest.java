/*
 * Tests ExcelDataModelPlus against one sheet layout written in both the .xls and the .xlsx format,
 * so a single expected table covers both readers. Cells come back as strings: numbers as their
 * double text, dates with a time part, and empty cells as Primitive.NULL. A merged value is copied
 * across its area, and a merged area below the last row adds no row. Other checks cover
 * multi-sheet reading, column names without a header, a path with a parameter filled in, and a
 * preview read that stops just past ExcelConstant.PREVIEW_COUNT rows while a full read gets all
 * 60.
 */
package com.fr.data.impl.excelplus;

import com.fr.base.Parameter;
import com.fr.stable.Primitive;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExcelDataModelPlusTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A header, text, numbers, a date, an empty cell, a short row, merged areas (one past the rows) and a second sheet. */
    static File write(Workbook workbook, File file) throws Exception {
        Sheet sheet = workbook.createSheet("data");
        CellStyle thousands = workbook.createCellStyle();
        thousands.setDataFormat(workbook.createDataFormat().getFormat("#,##0"));
        CellStyle date = workbook.createCellStyle();
        date.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd"));
        Row row = sheet.createRow(0);
        String[] header = {"name", "amount", "day", "note"};
        for (int i = 0; i < header.length; i++) {
            row.createCell(i).setCellValue(header[i]);
        }
        row = sheet.createRow(1);
        row.createCell(0).setCellValue("apple");
        // The "#,##0" display format is not applied when reading: the expected value is
        // "1234567.0".
        row.createCell(1).setCellValue(1234567);
        row.getCell(1).setCellStyle(thousands);
        // Expected back as the text "2024-01-02 00:00:00", with the time part added.
        row.createCell(2).setCellValue(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-02"));
        row.getCell(2).setCellStyle(date);
        row.createCell(3).setCellValue("fresh");
        row = sheet.createRow(2);
        row.createCell(0).setCellValue("pear");
        row.createCell(1).setCellValue(2.5);
        row.createCell(3).setCellValue("late");
        sheet.createRow(3).createCell(0).setCellValue("both");
        // Row 3 is merged over columns 0 and 1, so "both" is expected in both columns.
        sheet.addMergedRegion(new CellRangeAddress(3, 3, 0, 1));
        // This region lies on row 5, which was never created; the model still reports three rows,
        // and hasRow(3) is false.
        sheet.addMergedRegion(new CellRangeAddress(5, 5, 0, 1));
        Sheet more = workbook.createSheet("more");
        more.createRow(0).createCell(0).setCellValue("x");
        more.createRow(1).createCell(0).setCellValue("y");
        try (OutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        return file;
    }

    static void assertReadsTheSheet(ExcelDataModelPlus model) throws Exception {
        assertEquals(4, model.getColumnCount());
        assertEquals("note", model.getColumnName(3));
        // With the header taken as names, sheet rows 1 to 3 become data rows 0 to 2; the missing
        // day on "pear" reads as Primitive.NULL.
        assertEquals(3, model.getRowCount());
        assertTrue(model.hasRow(2));
        assertFalse(model.hasRow(3));
        Object n = Primitive.NULL;
        Object[][] expected = {
                {"apple", "1234567.0", "2024-01-02 00:00:00", "fresh"},
                {"pear", "2.5", n, "late"},
                {"both", "both", n, n},
        };
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                assertEquals(row + "," + col, expected[row][col], model.getValueAt(row, col));
            }
        }
    }

    static void assertReadsBothSheets(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            // Each sheet is returned as its own list of rows with the header row included, so the
            // first sheet has four rows and the second sheet's row 1 is "y".
            List<List<Object[]>> sheets = ExcelDataModelPlus.createMutiSheetData(in, file.getName());
            assertEquals(2, sheets.size());
            assertEquals(4, sheets.get(0).size());
            assertArrayEquals(new Object[]{"y"}, sheets.get(1).get(1));
        }
    }

    @Test
    public void readsAnXlsFileByPath() throws Exception {
        File file = write(new HSSFWorkbook(), folder.newFile("book.xls"));
        assertReadsTheSheet(new ExcelDataModelPlus(file.getPath(), true, null));
        assertReadsBothSheets(file);
    }

    @Test
    public void readsAnXlsxFileByStream() throws Exception {
        File file = write(new XSSFWorkbook(), folder.newFile("book.xlsx"));
        try (InputStream in = new FileInputStream(file)) {
            assertReadsTheSheet(new ExcelDataModelPlus(in, file.getName(), true, null));
        }
        assertReadsBothSheets(file);
        ExcelDataModelPlus noHeader = new ExcelDataModelPlus(file.getPath(), false, null);
        // Without a header, columns are named "#" with a 1-based index, and the header text
        // becomes data row 0.
        assertEquals("#2", noHeader.getColumnName(1));
        assertEquals("name", noHeader.getValueAt(0, 0));
    }

    @Test
    public void fillsAPathFromParametersAndStopsAPreviewNearFifty() throws Exception {
        write(new XSSFWorkbook(), folder.newFile("book.xlsx"));
        // "${file}" is filled from the parameter named file, so the path resolves to the book.xlsx
        // written above.
        String path = folder.getRoot().getPath() + "/${file}.xlsx";
        assertEquals(3, new ExcelDataModelPlus(path, true, new Parameter[]{new Parameter("file", "book")}).getRowCount());

        for (Workbook workbook : new Workbook[]{new HSSFWorkbook(), new XSSFWorkbook()}) {
            Sheet sheet = workbook.createSheet();
            for (int i = 0; i < 60; i++) {
                sheet.createRow(i).createCell(0).setCellValue(i);
            }
            // One extra cell in column 2 makes the full read report three columns, although every
            // other row has one.
            sheet.getRow(1).createCell(2).setCellValue("wide");
            File file = folder.newFile("long" + (workbook instanceof HSSFWorkbook ? ".xls" : ".xlsx"));
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
            // Both format readers are built with the preview flag set and stop after PREVIEW_COUNT
            // + 1 rows, while the model below reads all 60.
            List<Object[]> rows = workbook instanceof HSSFWorkbook
                    ? new Excel2003Util(file.getPath(), true).getRowDataList()
                    : new Excel2007Util(file.getPath(), true).getRowDataList();
            assertEquals(ExcelConstant.PREVIEW_COUNT + 1, rows.size());
            ExcelDataModelPlus all = new ExcelDataModelPlus(file.getPath(), false, null);
            assertEquals(60, all.getRowCount());
            assertEquals(3, all.getColumnCount());
        }
    }
}
