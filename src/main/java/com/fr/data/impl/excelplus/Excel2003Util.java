/*
 * Reads an Excel 97-2003 (.xls) workbook with the POI event API and turns each sheet into a list
 * of Object[] rows of cell values or Primitive.NULL placeholders. A constructor opens the POIFS
 * file system from a local path under a per-path lock, an http URL or a stream, and process()
 * streams every record to processRecord, which sets thisRow, thisColumn and thisObj per cell
 * record, collects cells in tempData and closes a row at each end-of-row dummy record. After the
 * stream ends, copyDataList pads rows to columnCount and mergeCells spreads values over the merged
 * areas recorded from merge records. By default only the first worksheet is kept and preview mode
 * cuts off after PREVIEW_COUNT rows; the multi-sheet path saves each sheet's rows and merge map
 * when the next worksheet starts.
 */
package com.fr.data.impl.excelplus;

import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import org.apache.poi.hssf.eventusermodel.EventWorkbookBuilder;
import org.apache.poi.hssf.eventusermodel.FormatTrackingHSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.eventusermodel.MissingRecordAwareHSSFListener;
import org.apache.poi.hssf.eventusermodel.dummyrecord.LastCellOfRowDummyRecord;
import org.apache.poi.hssf.eventusermodel.dummyrecord.MissingCellDummyRecord;
import org.apache.poi.hssf.model.HSSFFormulaParser;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BlankRecord;
import org.apache.poi.hssf.record.BoolErrRecord;
import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.LabelRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.MergeCellsRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RowRecord;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.hssf.record.StringRecord;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Excel2003Util implements HSSFListener {

    /**
     * Widest row seen in the current sheet, from row records and from completed rows; copyDataList
     * pads every row to it.
     */
    private int columnCount;
    /**
     * Finished rows of the current sheet as Object[]; filled only by copyDataList.
     */
    private List<Object[]> rowDataList;
    private List<List<Object[]>> mutiSheetDataList;//多个sheet的数据部分
    /**
     * Rows of the current sheet as lists, one per end-of-row event, before padding.
     */
    private List<List<Object>> tempDataList;//临时的数据列表
    private List currentRowData = new ArrayList();//存放当前某一行的数据
    private Map<ColumnRow, ColumnRow> mergeCells = new HashMap<ColumnRow, ColumnRow>();//合并单元格保存为 下面的位置
    /**
     * Entry i belongs to the sheet at index i of mutiSheetDataList, since copyDataList adds both
     * together.
     */
    private List<Map<ColumnRow, ColumnRow>> mutiMergeCells = new ArrayList<Map<ColumnRow, ColumnRow>>();//多个sheet的合并单元格
    /**
     * 临时的一行的数据，每个在填完一行时要清空
     */
    private List tempData = new ArrayList();
    private boolean preview = false;

    public Excel2003Util(String path, boolean preview) throws Exception {
        this.preview = preview;
        this.readMutiSheet = false;
        resetValues();
        // Anything starting with "http" is opened as a URL; other paths are read while holding the
        // lock object ExcelFileLock returns for that path.
        if (!path.startsWith("http")) {
            synchronized (ExcelFileLock.getFileLock(path)) {
                this.fs = new POIFSFileSystem(new FileInputStream(path));
                process();//循环读取每一行
            }
        } else {
            URL url = new URL(path);
            URLConnection connection = url.openConnection();
            this.fs = new POIFSFileSystem(connection.getInputStream());
            process();
        }
        // copyDataList must run before mergeCells, since merges index the padded Object[] rows it
        // builds.
        copyDataList();
        mergeCells();
    }

    public Excel2003Util(InputStream input, boolean preview) throws Exception {
        this(input, preview, false);
    }

    private Excel2003Util(InputStream input, boolean preview, boolean readMutiSheet) throws Exception {
        this.preview = preview;
        this.readMutiSheet = readMutiSheet;
        resetValues();
        this.fs = new POIFSFileSystem(input);
        process();//循环读取每一行
        copyDataList();
        mergeCells();
    }

    /**
     * Reads every worksheet and returns one row list per sheet, in workbook order, with merges
     * applied.
     */
    public static List<List<Object[]>> createMutiSheetExcel(InputStream input) throws Exception {
        Excel2003Util util = new Excel2003Util(input, false, true);
        return util.mutiSheetDataList;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public List<Object[]> getRowDataList() {
        return rowDataList;
    }

    private POIFSFileSystem fs;

    /**
     * Row number of the last cell read, used by the preview cut-off in processRecord.
     */
    private int lastRowNumber;

    //是否直接输出公式的值
    private boolean outputFormulaValues = true;

    /**
     * Used only when formulas are rendered as text; its stub workbook is taken at the first
     * worksheet BOF.
     */
    private EventWorkbookBuilder.SheetRecordCollectingListener workbookBuildingListener;

    private HSSFWorkbook stubWorkbook;

    /**
     * Shared string table of the workbook; LabelSSTRecord cells look their text up in it.
     */
    private SSTRecord sstRecord;

    /**
     * Tracks number formats as records pass and is also called directly to format number and
     * formula cells.
     */
    private FormatTrackingHSSFListener formatListener;

    /**
     * -1 before the first worksheet BOF, so the first worksheet is 0.
     */
    private int sheetIndex = -1;

    private boolean readMutiSheet = false;

    /**
     * 每次重置要用到的那些值
     */
    public void resetValuesSheet() {
        columnCount = 0;
        rowDataList = new ArrayList();
        tempDataList = new ArrayList();
        mergeCells = new HashMap<ColumnRow, ColumnRow>();//临时的合并区域
    }

    public void resetValues() {
        resetValuesSheet();
        this.mutiSheetDataList = new ArrayList<List<Object[]>>();
        this.mutiMergeCells = new ArrayList<Map<ColumnRow, ColumnRow>>();
    }

    /**
     * 遍历
     *
     * @throws IOException
     */

    public void process() throws IOException {
        // Records flow from the factory to formatListener, then to the missing-record listener,
        // then to processRecord; the missing-record layer adds dummy records for absent cells and
        // for row ends.
        MissingRecordAwareHSSFListener listener = new MissingRecordAwareHSSFListener(this);
        formatListener = new FormatTrackingHSSFListener(listener);
        HSSFEventFactory factory = new HSSFEventFactory();
        HSSFRequest request = new HSSFRequest();
        if (outputFormulaValues) {
            request.addListenerForAllRecords(formatListener);
        } else {
            workbookBuildingListener = new EventWorkbookBuilder.SheetRecordCollectingListener(formatListener);
            request.addListenerForAllRecords(workbookBuildingListener);
        }
        factory.processWorkbookEvents(request, fs);
    }

    /**
     * 只读第一个sheet
     */
    public void processFirstSheet() throws Exception {
        // Same as process(); the first-sheet limit comes from isStopReading while readMutiSheet is
        // false.
        process();
    }

    /**
     * Position and value of the cell in the current record, set by the record handlers and
     * consumed by addCellValue; initValue clears them before every record.
     */
    private int thisRow = -1;// 当前的行数
    /**
     * nextRow and nextColumn keep a text formula's cell until its StringRecord arrives.
     */
    private int nextRow;//下一行
    private int thisColumn = -1; // 当前的列数
    private int nextColumn;//下一列
    private Object thisObj = null; // 这个单元格是要存内容的,可以是字符串，数字，还可以是空（null）
    /**
     * Set by a formula whose result is text, so the next StringRecord supplies that cell's value.
     */
    private boolean outputNextStringRecord;

    /**
     * 处理每一条记录
     *
     * @param record
     */

    public void processRecord(Record record) {
        // Clearing first means a non-cell record leaves thisObj null and adds nothing to the row.
        initValue();
        // True means skip this record; the events keep coming and are all ignored. Outside
        // multi-sheet mode this covers everything after the second worksheet's BOF. That BOF is
        // still handled, since sheetIndex is raised only inside it. In preview, skipping starts
        // once lastRowNumber, the row of the last cell read, passes PREVIEW_COUNT.
        if (isStopReading(preview && lastRowNumber > ExcelConstant.PREVIEW_COUNT)) return;
        switchRecordType(record);
        addCellValue(record);
    }

    private boolean isStopReading(boolean previewFull) {
        //如果不是读取多个sheet，读取到第二个读取的就停止了
        return (sheetIndex > 0 && !readMutiSheet) || previewFull;
    }

    /**
     * Handlers only set thisRow, thisColumn and thisObj or keep workbook data; addCellValue does
     * the storing.
     */
    public void switchRecordType(Record record) {
        switch (record.getSid()) {
            case BOFRecord.sid:
                processBOFRecord(record);
                break;
            case BlankRecord.sid:
                processBlankRecord(record);
                break;
            case BoolErrRecord.sid:
                processBoolRecord(record);
                break;
            case FormulaRecord.sid:
                processFormulaRecord(record);
                break;
            case StringRecord.sid://比较特殊记录string 的value
                processStringRecord(record);
                break;
            case LabelRecord.sid:
                processLabelRecord(record);
                break;
            case LabelSSTRecord.sid:
                processLabelSSTRecord(record);
                break;
            case NumberRecord.sid:
                processNumberRecord(record);
                break;
            case RowRecord.sid:
                processRowRecord(record);
                break;
            case SSTRecord.sid:
                sstRecord = (SSTRecord) record;
                break;
            case MergeCellsRecord.sid:
                processMergeRecord(record);
                break;
            default:
                break;
        }
    }

    /**
     * Cells are appended in arrival order, so column positions rely on the dummy records filling
     * gaps with Primitive.NULL; a formula whose text is pending adds nothing until its
     * StringRecord.
     */
    public void addCellValue(Record record) {
        if (record instanceof MissingCellDummyRecord) {
            MissingCellDummyRecord mc = (MissingCellDummyRecord) record;
            thisRow = mc.getRow();
            thisColumn = mc.getColumn();
            thisObj = Primitive.NULL;
        }

        if (thisObj != null) {
            tempData.add(thisObj);
        }
        // Only cell and missing-cell records set thisRow, so other records leave lastRowNumber
        // unchanged.
        if (thisRow > -1)
            lastRowNumber = thisRow;
        // The end-of-row dummy record closes the row built from tempData.
        if (record instanceof LastCellOfRowDummyRecord) {


            addOneRow(); //增加一行
        }
    }

    /**
     * Only worksheet BOFs count. In multi-sheet mode the start of each later sheet saves the
     * previous one through copyDataList and resets the per-sheet collections; the last sheet is
     * saved by the constructor.
     */
    public void processBOFRecord(Record record) {
        BOFRecord br = (BOFRecord) record;
        if (br.getType() == BOFRecord.TYPE_WORKSHEET) {
            // The stub workbook is taken once, at the first worksheet, when the stub-building
            // listener is in use.
            if (workbookBuildingListener != null && stubWorkbook == null) {
                stubWorkbook = workbookBuildingListener.getStubHSSFWorkbook();
            }
            sheetIndex++;
            //如果不是读取多个sheet，读取到第二个读取的就停止了
            if (sheetIndex > 0) {
                if (!readMutiSheet) {
                    return;
                } else {
                    copyDataList();
                    resetValuesSheet();
                }
            }
        }
    }

    private void processRowRecord(Record record) {
        RowRecord row = (RowRecord) record;
        // Kept at the widest row so far, as each later block of rows starts with its row records.
        columnCount = Math.max(columnCount, row.getLastCol()); //获得最大列数

    }


    public void processBlankRecord(Record record) {
        BlankRecord dr = (BlankRecord) record;
        thisRow = dr.getRow();
        thisColumn = dr.getColumn();
        thisObj = Primitive.NULL;
    }

    public void processBoolRecord(Record record) {
        BoolErrRecord dr = (BoolErrRecord) record;
        thisRow = dr.getRow();
        thisColumn = dr.getColumn();
        // Only the boolean value is read and stored as the text "true" or "false".
        thisObj = String.valueOf(dr.getBooleanValue()); // 单元格为布尔类型
    }

    public void processFormulaRecord(Record record) {

        FormulaRecord dr = (FormulaRecord) record;
        thisRow = dr.getRow();
        thisColumn = dr.getColumn();
        if (outputFormulaValues) {
            if (Double.isNaN(dr.getValue())) {
                // Formula result is a string
                // This is stored in the next record
                outputNextStringRecord = true;
                nextRow = dr.getRow();
                nextColumn = dr.getColumn();
            } else {
                // A numeric result is stored as the text of its cell format.
                thisObj = formatListener.formatNumberDateCell(dr);
            }
        } else {
            // Needs stubWorkbook, which processBOFRecord sets only when the stub-building listener
            // is in use.
            thisObj = HSSFFormulaParser.toFormulaString(stubWorkbook, dr.getParsedExpression());
        }
    }

    public void processStringRecord(Record record) {
        // A StringRecord not announced by a formula is ignored.
        if (outputNextStringRecord) {
            // String for formula
            StringRecord sr = (StringRecord) record;
            thisObj = sr.getString();
            thisRow = nextRow;
            thisColumn = nextColumn;
            outputNextStringRecord = false;
        }
    }

    public void processLabelRecord(Record record) {
        LabelRecord dr = (LabelRecord) record;
        thisRow = dr.getRow();
        thisColumn = dr.getColumn();
        thisObj = dr.getValue(); // 字符串保持原样
    }

    public void processLabelSSTRecord(Record record) {
        LabelSSTRecord dr = (LabelSSTRecord) record;
        thisRow = dr.getRow();
        thisColumn = dr.getColumn();
        // Without a shared string table the cell is stored as Primitive.NULL.
        if (sstRecord == null) {
            thisObj = Primitive.NULL;
        } else {
            thisObj = sstRecord.getString(dr.getSSTIndex()).toString();
        }
    }

    public void processNumberRecord(Record record) {
        NumberRecord dr = (NumberRecord) record;
        thisRow = dr.getRow();
        thisColumn = dr.getColumn();
        // The format string decides in formatNumber whether the value is a date.
        String format = formatListener.getFormatString(dr);

        String obj = formatListener.formatNumberDateCell(dr);
        thisObj = formatNumber(format, obj, dr.getValue());
    }

    /**
     * 数字单元格的值: 日期格式的转为日期字符串, 带千分位的取原始值, 其余取格式化后的值.
     * Excel2007Util 也按这个规则取值.
     */
    static Object formatNumber(String format, String obj, double value) {
        try {
            // 单元格为日期类型
            if (format != null && (format.contains("yy") || format.contains("dd") || format.contains("mm"))) {
                return DateUtils.getDate2LStr(HSSFDateUtil.getJavaDate(value));
            } else
                // 格式化后带千分位的，取不带格式的原始值
                if (obj.contains(",")) {
                    return String.valueOf(value);
                } else
                    return obj;

        } catch (Exception e) {
            return obj;
        }

    }


    /**
     * 处理合并的单元格
     *
     * @param record
     */
    public void processMergeRecord(Record record) {
        MergeCellsRecord dr = (MergeCellsRecord) record;

        // Each area's text is split at ':' into start and end; text with no ':' fails on arr[1]
        // and, like any parse error, is only logged.
        short len = dr.getNumAreas();
        for (int i = 0; i < len; i++) {
            try {

                String txt = dr.getAreaAt(i).formatAsString();//[A4:E4]这样子
                String[] arr = txt.split(":");//得到起始字段串
                String start = arr[0];
                String end = arr[1];
                ColumnRow startColumnRow = ColumnRow.valueOf(start);
                ColumnRow endColumnRow = ColumnRow.valueOf(end);
                // A later area with the same start cell replaces the earlier entry.
                mergeCells.put(startColumnRow, endColumnRow);//左上角坐标保存右下角坐标
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }

        }
    }


    /**
     * 用于将一个单元格的值初始化
     */
    public void initValue() {
        thisRow = -1;
        thisColumn = -1;
        thisObj = null;
    }

    /**
     * 填满最后一行
     */
    public void addOneRow() {
        int size = tempData.size();
        // columnCount also grows to the number of cells collected for this row.
        columnCount = Math.max(columnCount, size);
        for (int i = 0; i < size; i++) {
            try {
                currentRowData.add(tempData.get(i));
            } catch (Exception e) {
                currentRowData.add(Primitive.NULL);
            }
        }
        tempDataList.add(currentRowData);
        // Both lists are replaced rather than cleared, since tempDataList keeps a reference to the
        // finished row.
        currentRowData = new ArrayList();
        tempData = new ArrayList();
    }

    /**
     * 先保存合并单元格的情况，最后来处理
     */
    public void mergeCells() {
        // In multi-sheet mode each saved sheet is paired with the merge map stored beside it.
        if (!readMutiSheet) {
            this.mergeCells(mergeCells, rowDataList);
        } else {
            for (int i = 0; i < mutiSheetDataList.size(); i++) {
                mergeCells(mutiMergeCells.get(i), mutiSheetDataList.get(i));
            }
        }
    }

    /**
     * Row and column numbers index rowDataList and its arrays directly; short arrays are widened
     * to the end column. A one-row merge copies the start cell into the cells after it, e.g. A4:E4
     * fills the four cells after A4. A multi-row merge copies the start row's value at the end
     * column into that column of the later rows. Example: B2:C4 fills C3 and C4 from C2. Both skip
     * rows not read.
     */
    static void mergeCells(Map<ColumnRow, ColumnRow> mergeCells, List<Object[]> rowDataList) {
        for (Map.Entry<ColumnRow, ColumnRow> entry : mergeCells.entrySet()) {

            ColumnRow start = entry.getKey();
            ColumnRow end = entry.getValue();

            if (start.getRow() == end.getRow()) { //如果是同一行，同一列合并，合并后的列需要填充为某列的值
                //只处理在已读数据范围内的行
                if (end.getRow() >= rowDataList.size()) {
                    continue;
                }
                // Cells after the start are filled from the end backwards; for A4:E4, m = 4, so i
                // = 0 to 3 writes E4, D4, C4 and B4 from A4.
                int m = end.getColumn() - start.getColumn();

                for (int i = 0; i < m; i++) {
                    Object[] arr = rowDataList.get(end.getRow());
                    // A row shorter than the end column is copied into a wider array, and the copy
                    // replaces it in the list.
                    if (arr.length < end.getColumn() + 1) {
                        Object[] newArr = new Object[end.getColumn() + 1];
                        for (int k = 0; k < arr.length; k++) {
                            newArr[k] = arr[k];
                        }
                        newArr[end.getColumn() - i] = rowDataList.get(end.getRow())[start.getColumn()];
                        rowDataList.set(end.getRow(), newArr);
                    } else {
                        arr[end.getColumn() - i] = rowDataList.get(end.getRow())[start.getColumn()];
                        rowDataList.set(end.getRow(), arr);

                    }
                }
            } else {//不同行,填充某列的某几列
                // Walks from the end row up to the row after the start, one row per step.
                int m2 = end.getRow() - start.getRow();

                for (int i = 0; i < m2; i++) {
                    //只处理在已读数据范围内的行
                    if (rowDataList.size() - 1 >= end.getRow() - i) {
                        Object[] arr = rowDataList.get(end.getRow() - i);
                        if (arr.length < end.getColumn() + 1) {

                            Object[] newArr = new Object[end.getColumn() + 1];
                            for (int k = 0; k < arr.length; k++) {
                                newArr[k] = arr[k];
                            }
                            newArr[end.getColumn()] = rowDataList.get(start.getRow())[end.getColumn()];
                            rowDataList.set(end.getRow() - i, newArr);
                        } else {
                            arr[end.getColumn()] = rowDataList.get(start.getRow())[end.getColumn()];
                            rowDataList.set(end.getRow() - i, arr);
                        }
                    }
                }
            }
        }
    }


    /**
     * Pads each row to columnCount with Primitive.NULL, e.g. a 3-cell row in a 5-column sheet gets
     * two, then converts it to Object[]. In multi-sheet mode it also stores the sheet's rows and
     * merge map; it runs at each later worksheet BOF and once after the stream.
     */
    private void copyDataList() {

        for (int i = 0; i < tempDataList.size(); i++) {
            List temp = tempDataList.get(i);

            while (temp.size() < columnCount) {
                temp.add(Primitive.NULL);//因为空是没有的，填空，方便预览和一行行列名的自动获取
            }

            rowDataList.add(temp.toArray());
        }
        if (readMutiSheet) {
            mutiMergeCells.add(mergeCells);
            mutiSheetDataList.add(rowDataList);
        }
    }


}
