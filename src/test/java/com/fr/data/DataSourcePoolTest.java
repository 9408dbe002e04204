/*
 * Drives a DataSourcePool through seven names: an Excel sheet with a header, an XML file, a
 * server-level table registered with DatasourceManager, a stored procedure, an XML model with a
 * blank column name, a source whose model creation throws, and a name the lookup does not know.
 * The test writes both files into a temporary folder and maps names to TableData through a plain
 * map. It then captures every message logged under "com.fr" while the performance recorder is on
 * and "report.cpt" is in the declare list. After startLoadData, good sources give their rows on
 * the first fetch. A second fetch, and every source that fails or is unknown, gives the shared
 * empty model. The captured log must hold row and column counts, both error messages and exactly
 * three timing lines.
 */
package com.fr.data;

import com.fr.base.TableData;
import com.fr.data.core.define.XMLColumnNameType;
import com.fr.data.impl.XMLDataModel;
import com.fr.data.impl.excelplus.ExcelDataModelPlus;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogManager;
import com.fr.general.data.DataModel;
import com.fr.performance.PerformanceManager;
import com.fr.script.Calculator;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DataSourcePoolTest {

    // Held here: java.util.logging may otherwise drop the logger, and its handler, in a garbage collection.
    private static final Logger LOG = Logger.getLogger("com.fr");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each createDataModel call asks the supplier for a new model and ignores the Calculator, so a
     * source can also be made to throw from inside the supplier.
     */
    static TableData tableData(final Supplier<DataModel> model) {
        return new TableData() {
            public DataModel createDataModel(Calculator calculator) {
                return model.get();
            }
        };
    }

    @Test
    public void loadsEachModelInParallelAndHandsItOverOnce() throws Exception {
        final File xls = folder.newFile("fruit.xls");
        HSSFWorkbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet();
        // Row 0 holds the header "name", and rows 1 and 2 hold "fruit1" and "fruit2". Read with a
        // header this gives two data rows, matching the logged "fruit row count: 2"; read without
        // one it gives three.
        for (int i = 0; i < 3; i++) {
            sheet.createRow(i).createCell(0).setCellValue(i == 0 ? "name" : "fruit" + i);
        }
        try (OutputStream out = new FileOutputStream(xls)) {
            workbook.write(out);
        }
        final File xml = folder.newFile("city.xml");
        Files.write(xml.toPath(), "<?xml version=\"1.0\"?><root><item><name>rome</name></item></root>".getBytes("UTF-8"));
        final String[] path = {"XML", "root", "item"};

        final Map<String, TableData> template = new HashMap<String, TableData>();
        template.put("fruit", tableData(() -> new ExcelDataModelPlus(xls.getPath(), true, null)));
        template.put("city", tableData(() -> new XMLDataModel(params -> new FileInputStream(xml), null, path, "UTF-8",
                new XMLColumnNameType[]{new XMLColumnNameType("name", 0)})));
        // The blank column name makes this model fail. The log is expected to show "ColumnName
        // index:0 is null", and the pool hands back the empty model.
        template.put("broken", tableData(() -> new XMLDataModel(params -> new FileInputStream(xml), null, path, "UTF-8",
                new XMLColumnNameType[]{new XMLColumnNameType("", 0)})));
        template.put("failing", tableData(() -> {
            throw new IllegalStateException("no connection");
        }));
        // This model would read the same sheet, yet the assertions expect the empty model for
        // "proc", so a StoreProcedure is not loaded here.
        template.put("proc", new StoreProcedure() {
            public DataModel createDataModel(Calculator calculator) {
                return new ExcelDataModelPlus(xls.getPath(), true, null);
            }
        });
        // Registered globally rather than in the template map, and read without a header, so the
        // header row counts as data: 3 rows and 1 column.
        DatasourceManager.getProviderInstance().putTableData("server",
                tableData(() -> new ExcelDataModelPlus(xls.getPath(), false, null)));

        final List<String> log = new ArrayList<String>();
        Handler handler = new Handler() {
            public synchronized void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        LOG.addHandler(handler);
        // With the recorder on and "report.cpt" declared, the expected log lines below carry the
        // "[report.cpt]" prefix and include "SQL TIME:" entries.
        PerformanceManager.setUsePerformanceRecorder(true);
        FRLogManager.getDeclareList().add("report.cpt");
        try {
            DataSourcePool pool = new DataSourcePool(template::get);
            // "nothing" has no entry in the template map, so template::get returns null for it.
            pool.addDataSource(new HashSet<String>(Arrays.asList("fruit", "city", "server", "proc", "broken", "failing", "nothing")));
            pool.startLoadData(new Calculator());

            DataModel fruit = pool.getDataModel("fruit");
            assertEquals("name", fruit.getColumnName(0));
            assertEquals("fruit2", fruit.getValueAt(1, 0));
            assertEquals("rome", pool.getDataModel("city").getValueAt(0, 0));
            assertEquals(3, pool.getDataModel("server").getRowCount());
            // "fruit" is listed again after its first fetch: asking for the same name twice gives
            // the empty model the second time.
            for (String empty : new String[]{"proc", "broken", "failing", "nothing", "fruit"}) {
                assertSame(empty, DataModel.EMPTY_DATAMODEL, pool.getDataModel(empty));
            }
        } finally {
            FRLogManager.getDeclareList().clear();
            PerformanceManager.setUsePerformanceRecorder(false);
            LOG.removeHandler(handler);
        }
        assertTrue(log.toString(), log.contains("[report.cpt] fruit row count: 2"));
        assertTrue(log.toString(), log.contains("[report.cpt] server column count: 1"));
        assertTrue(log.toString(), log.contains("[report.cpt] no connection"));
        assertTrue(log.toString(), log.contains("[report.cpt] ColumnName index:0 is null"));
        // The three timing lines match the three sources that loaded rows above: fruit, city and
        // server.
        assertEquals(3, log.stream().filter(line -> line.startsWith("[report.cpt] SQL TIME:")).count());
    }
}
