/*
 * Tests XMLDataModel, which reads one row per element found along a path of element names and
 * types each column by its definition. Numeric columns become the narrowest of Integer, Double and
 * Long that fits, and boolean columns ignore case. Date columns use their own pattern. Repeated
 * child elements are joined with ";", missing ones give null, and a column found beside the row
 * elements, rather than inside them, repeats on every row. Invalid column definitions cause a
 * TableDataException.
 */
package com.fr.data.impl;

import com.fr.data.core.define.XMLColumnNameDateType;
import com.fr.data.core.define.XMLColumnNameType;
import com.fr.general.data.DataSource;
import com.fr.general.data.TableDataException;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class XMLDataModelTest {

    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n"
            + "  <item><name>a</name><amount>1</amount><day>2024-01-02</day><ok>true</ok><tag>x</tag><tag>y</tag></item>\n"
            + "  <item><name>b</name><amount>2.5</amount><day>2024-02-03</day><ok>false</ok></item>\n"
            + "  <item><name>c</name><amount>30000000000</amount><ok>TRUE</ok></item>\n"
            + "  <region>north</region>\n</root>";

    /**
     * The DataSource opens a new stream over the string each time it is asked. The path begins
     * with "XML" before the element names root and item.
     */
    static XMLDataModel model(String xml, XMLColumnNameType... columns) {
        DataSource source = params -> new ByteArrayInputStream(xml.getBytes("UTF-8"));
        return new XMLDataModel(source, null, new String[]{"XML", "root", "item"}, "UTF-8", columns);
    }

    @Test
    public void readsTypedRowsAlongThePath() throws Exception {
        XMLDataModel model = model(XML, new XMLColumnNameType("name", 0), new XMLColumnNameType("amount", 1),
                new XMLColumnNameDateType("day", "yyyy-MM-dd"), new XMLColumnNameType("ok", 3),
                new XMLColumnNameType("tag", 0), new XMLColumnNameType("region", 0));
        assertEquals(6, model.getColumnCount());
        assertEquals("day", model.getColumnName(2));
        assertEquals(3, model.getRowCount());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Worked row one: "tag" appears twice and reads "x;y". "region" sits beside the items
        // under root, yet every row gets "north". Row three's "30000000000" is beyond int range
        // and becomes a Long.
        Object[][] expected = {
                {"a", 1, format.parse("2024-01-02"), true, "x;y", "north"},
                {"b", 2.5, format.parse("2024-02-03"), false, null, "north"},
                {"c", 30000000000L, null, true, null, "north"},
        };
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 6; col++) {
                assertEquals(row + "," + col, expected[row][col], model.getValueAt(row, col));
            }
        }
        // A row past the end reads as null rather than throwing.
        assertNull(model.getValueAt(3, 0));
        // Dropping the XML declaration line still gives three rows.
        assertEquals(3, model(XML.substring(XML.indexOf('\n') + 1), new XMLColumnNameType("name", 0)).getRowCount());
    }

    @Test
    public void rejectsABlankNameAndADateColumnWithoutFormat() {
        // One set has a blank name, and the other has type 2 with no date pattern; the date column
        // above supplies a pattern. Both sets are expected to end in a TableDataException.
        XMLColumnNameType[][] bad = {
                {new XMLColumnNameType("name", 0), new XMLColumnNameType(" ", 0)},
                {new XMLColumnNameType("day", 2)},
        };
        for (XMLColumnNameType[] columns : bad) {
            try {
                model(XML, columns).getRowCount();
                fail();
            } catch (TableDataException expected) {
            }
        }
    }
}
