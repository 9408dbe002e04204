/*
 * Exposes XML read from a DataSource as a read-only table whose columns are the given
 * XMLColumnNameType entries. The first row or value request runs init, which checks the columns,
 * fetches the stream with params, decodes it with charSet, wraps it in an extra root element and
 * walks it with nested ReadXMLLayer readers that follow xPath one level at a time. At the last
 * xPath level each accepted element becomes one raw row filled by ReadXMLColumn, with slot 0
 * marking whether its last event was a child node or an attribute event. dealWithRowList then
 * keeps the child rows and writes the attribute rows' values into them. row_list is the shared
 * state: null until a read fills it, then reused by every later call.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.data.AbstractDataModel;
import com.fr.data.core.define.XMLColumnNameDateType;
import com.fr.data.core.define.XMLColumnNameType;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.general.data.DataSource;
import com.fr.general.data.TableDataException;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class XMLDataModel extends AbstractDataModel {
    private static final String STARTTAG = "<XML>";
    private static final String ENDTAG = "</XML>";
    /**
     * Marker put in slot 0 of a raw row whose element last reported a child node; dealWithRowList
     * keeps such rows as data rows.
     */
    private static final String CHILDNODE = "CHILDNODE";
    /**
     * Marker put in slot 0 of a raw row whose element last reported its attribute event; such rows
     * only supply values copied into every data row.
     */
    private static final String ATTR = "ATTR";
    private DataSource dataSource;

    /**
     * Element names followed from the root down, one per ReadXMLLayer depth; the last entry names
     * the elements that become rows.
     */
    private String[] xPath;
    /**
     * Used both to decode the source bytes and to re-encode the wrapped text that the parser
     * reads.
     */
    private String charSet;
    private XMLColumnNameType[] columns;
    private Parameter[] params;
    /**
     * Null until init reads a source; holds raw rows of columns.length + 1 slots while parsing and
     * rows of columns.length slots after dealWithRowList.
     */
    protected List row_list = null;

    /**
     * Stores the arguments only; nothing is read until the first row or value request.
     */
    public XMLDataModel(
            DataSource dataSource,
            Parameter[] params,
            String[] xPath,
            String charSet,
            XMLColumnNameType[] columns) {
        this.dataSource = dataSource;
        this.params = params;
        this.xPath = xPath;
        this.charSet = charSet;
        this.columns = columns;
    }

    /**
     * Depends only on the column definitions, so it does not trigger parsing.
     */
    public int getColumnCount() throws TableDataException {
        return columns.length;
    }

    //名字要访问数组

    public String getColumnName(int columnIndex) throws TableDataException {
        // Out-of-range indexes give null instead of an exception.
        return (columnIndex >= 0 && columnIndex < columns.length) ?
                (columns[columnIndex] == null ? null : columns[columnIndex].getName()) : null;
    }

    //得到行数

    public int getRowCount() throws TableDataException {
        // Triggers the one-time parse; a source that returns no stream leaves row_list null, so
        // the count is 0 and init runs again on the next call.
        init();
        return row_list == null ? 0 : row_list.size();
    }

    //得到某行某列的值

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        init();
        // Indexes outside the parsed rows or the declared columns give null.
        if (row_list == null || rowIndex < 0 || rowIndex >= row_list.size() ||
                columnIndex < 0 || columnIndex >= columns.length) {
            return null;
        }
        Object[] values = (Object[]) row_list.get(rowIndex);
        return values[columnIndex];
    }

    protected void init() throws TableDataException {
        if (row_list != null) {
            return;
        }
        //要判断一下名字和格式
        checkNameAndType();
        try {
            //转化为流
            InputStream source = getDataSourceStream();
            if (source != null) {
                try {
                    readerXMLSource(source);
                } finally {
                    source.close();
                }
            }
        } catch (Exception e) {
            // A parse that failed partway leaves no half-read rows behind.
            row_list = null;
            throw new TableDataException(e.getMessage(), e);
        }
    }

    protected InputStream getDataSourceStream() throws Exception {
        return dataSource.getSourceStream(params);
    }

    protected void readerXMLSource(InputStream source) throws Exception {
        // The whole source is buffered so the wrapper tags can be added as text before parsing.
        byte bytes[] = IOUtils.inputStream2Bytes(source);
        String xmlSrc = new String(bytes, charSet);

        //在第一个">"之后包一层<XML>根节点
        xmlSrc = addTag(xmlSrc);

        // Encoded with the same charSet that the Reader then uses, so bytes and Reader agree on
        // the encoding.
        ByteArrayInputStream in = new ByteArrayInputStream(xmlSrc.getBytes(charSet));
        Reader reader = new InputStreamReader(in, charSet);
        readXMLSource(reader);
    }

    /**
     * The wrapper goes right after the declaration and closes at the very end, e.g. "<?xml
     * version='1.0'?><a/>" becomes "<?xml version='1.0'?><XML><a/></XML>". When the first '>'
     * ends no declaration, or there is no '>', the whole text is wrapped.
     */
    private String addTag(String xmlSrc) {
        int declarationEnd = xmlSrc.indexOf(">");
        if (declarationEnd > 0 && xmlSrc.charAt(declarationEnd - 1) != '?') {
            declarationEnd = -1;
        }

        String startStr = xmlSrc.substring(0, declarationEnd + 1);

        String endStr = xmlSrc.substring(declarationEnd + 1);
        xmlSrc = startStr + STARTTAG + endStr + ENDTAG;
        return xmlSrc;
    }

    protected void readXMLSource(Reader reader) throws Exception {
        // A null reader leaves row_list null, so the model reports no rows.
        XMLableReader xmlr = XMLableReader.createXMLableReader(reader);
        if (xmlr != null) {
            // Created before the walk because ReadXMLLayer appends rows to it during
            // readXMLObject.
            row_list = new ArrayList();
            // Depth 0 checks its element against xPath[0]; each nested ReadXMLLayer handles one
            // more xPath entry.
            XMLReadable xLayer = new ReadXMLLayer(0);
            xmlr.readXMLObject(xLayer);
            //最底层是放置列的，是两为数组的最后一位，而值的是value
            //所以读的时候现将考虑成CHILDNODE的情况，这时是按照上面读的
            //将value和属性一对一的记录到数组里，属性都按照最后一个有值的记录
            dealWithRowList();
        }
    }

    /**
     * Turns raw rows into data rows. A CHILDNODE row with at least one non-null value keeps its
     * values without the marker; an ATTR row contributes only its last non-null value and that
     * value's column; rows with no values are dropped. Each attribute value is then written into
     * its column of every kept row, later ones overwriting earlier ones. Example:
     * [CHILDNODE,"a",null] and [ATTR,null,"x"] give one row ["a","x"].
     */
    private void dealWithRowList() {
        List n_row_list = new ArrayList();//存放新的行
        List attrValue = new ArrayList();//只记录最后属性的值
        List attrIndex = new ArrayList();//只记录上面对应的index
        int rowCount = row_list.size();
        // With no raw rows, row_list stays the empty list created in readXMLSource.
        if (rowCount > 0) {
            for (int i = 0; i < rowCount; i++) {
                int attr = 0;
                int last = 0;
                Object row[] = (Object[]) row_list.get(i);
                int colCount = row.length;
                Object v[] = new Object[colCount - 1];
                if (ComparatorUtils.equals(row[0], CHILDNODE)) {
                    for (int j = 1; j < colCount; j++) {
                        if (row[j] != null) {
                            attr = -1;
                        }
                        v[j - 1] = row[j];
                    }
                } else if (ComparatorUtils.equals(row[0], ATTR)) {
                    for (int j = 1; j < colCount; j++) {
                        if (row[j] != null) {
                            attr++;
                            last = j;//保留着属性的值和位置
                        }
                    }
                }
                // attr is -1 for a child row with data, a positive count for an attribute row with
                // data, and 0 otherwise, which discards the row.
                if (attr > 0) {//按照只有一层记录（在最末层）计算
                    attrValue.add(row[last]);
                    attrIndex.add(last - 1);
                } else if (attr == -1) {
                    n_row_list.add(v);
                }
            }
            int size = n_row_list.size();
            int size1 = attrValue.size();
            for (int i = 0; i < size; i++) {
                Object row[] = (Object[]) n_row_list.get(i);
                for (int j = 0; j < size1; j++) {
                    // Overwrites any child value in that column, so attribute values take
                    // precedence.
                    row[(Integer) attrIndex.get(j)] = attrValue.get(j);
                }
            }
            row_list = n_row_list;
        }
    }

    /**
     * Fails on the first null column, blank name, or date-typed column (type 2) that is not an
     * XMLColumnNameDateType, since convertStringValue casts date columns to read their format.
     */
    protected void checkNameAndType() throws TableDataException {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i] == null) {
                throw new TableDataException("Column index:" + i + " is null");
            }
            if (StringUtils.isBlank(columns[i].getName())) {
                throw new TableDataException("ColumnName index:" + i + " is null");
            }
            if (columns[i].getType() == 2 && !(columns[i] instanceof XMLColumnNameDateType)) {
                throw new TableDataException("ColumnType index:" + i + " is not a date");
            }
        }
    }

    //类型: 0字符串, 1数字, 2日期, 3布尔
    private static Object convertStringValue(String value, XMLColumnNameType column) throws Exception {
        // An unparseable date gives null rather than an error, while an exception from number
        // conversion reaches ReadXMLColumn, which wraps it with the column name; a type code
        // outside 0 to 3 gives null.
        if (column.getType() == 0) {
            return value;
        } else if (column.getType() == 1) {
            return StableUtils.string2Number(value);
        } else if (column.getType() == 3) {
            return Boolean.valueOf(value);
        } else if (column.getType() == 2) {
            SimpleDateFormat format = new SimpleDateFormat(((XMLColumnNameDateType) column).getFormat());
            try {
                synchronized ("") {
                    return format.parse(value);
                }
            } catch (ParseException pe) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads one element at xPath depth layer; a layer of -1 marks a reader that has stopped and
     * ignores all further events.
     */
    private class ReadXMLLayer implements XMLReadable {

        private int layer = -1;

        public ReadXMLLayer(int layer) {
            this.layer = layer;
        }

        public void readXML(XMLableReader reader) {
            if (layer < 0) {
                return;
            }
            if (reader.isAttr()) {
                //属性名与当前层的路径不符时停止读取
                if (!xPath[layer].equals(reader.getTagName())) {
                    layer = -1;
                }
            }
            if (reader.isChildNode()) {
                // At the last xPath entry there is no deeper name to match, so children are
                // ignored.
                if (xPath.length <= layer + 1) {
                    return;
                }
                String x = xPath[layer + 1];
                boolean calculate = false;
                // A child is also accepted when its tag is a column name and the reader depth is
                // at most layer + 2, so column elements right under the current level count even
                // when they don't match xPath.
                for (int k = 0; k < columns.length; k++) {
                    if (ComparatorUtils.equals(columns[k].getName(), reader.getTagName())) {
                        if ((layer + 2) < reader.getDeep()) {
                            break;
                        }
                        calculate = true;
                        break;
                    }
                }
                if (!ComparatorUtils.equals(x, reader.getTagName()) && !calculate) {
                    return;
                }
                // Example with three xPath entries: at layer 0 an accepted child is read by a new
                // reader at layer 1; at layer 1, since 3 == 1 + 2, each accepted child becomes one
                // row.
                if (xPath.length != layer + 2) {
                    XMLReadable xLayer = new ReadXMLLayer(layer + 1);
                    reader.readXMLObject(xLayer);
                    return;
                }
                // Slot 0 holds the CHILDNODE or ATTR marker and slot i + 1 holds column i.
                Object[] row = new Object[columns.length + 1];
                XMLReadable xcolumn = new ReadXMLColumn(row);
                reader.readXMLObject(xcolumn);
                row_list.add(row);
            }
        }
    }

    /**
     * Fills one raw row from the events of a row element; slot 0 is overwritten on each child or
     * attribute event, so it shows the kind of the last one seen.
     */
    private class ReadXMLColumn implements XMLReadable {

        private Object[] objects = null;

        public ReadXMLColumn(Object[] objects) {
            this.objects = objects;
        }

        public void readXML(XMLableReader reader) {
            if (reader.isChildNode()) {
                objects[0] = CHILDNODE;
            } else if (reader.isAttr()) {
                objects[0] = ATTR;
            } else {
                return;
            }
            String columnName = reader.getTagName();
            // Only the first column with this exact name receives the value.
            for (int i = 0, len = columns.length; i < len; i++) {
                if (columns[i].getName().equals(columnName)) {
                    String elementValue = reader.getElementValue();
                    Object v = null;
                    if (elementValue != null) {
                        try {
                            // Values are trimmed before conversion; an element with no value
                            // stores null.
                            v = convertStringValue(elementValue.trim(), columns[i]);
                        } catch (Exception e) {
                            throw new RuntimeException("Exception with ColumnName:" + columnName + ", Value:" + elementValue + ".\n" + e.getMessage(), e);
                        }
                    }
                    if (objects[i + 1] != null) {//如果已经有值了
                        // Repeated tags for one column are joined as text, e.g. values 1 and 2
                        // become "1;2".
                        objects[i + 1] = objects[i + 1] + ";" + v;
                    } else {
                        objects[i + 1] = v;
                    }
                    break;
                }
            }
        }
    }

    public void release() throws Exception {

    }
}
