/*
 * Collects one row per doJob call from the map that the calculator holds under propertyTag().
 * doFinish then passes every collected row, as a Data table, to the subclass's doTotalJob. The
 * column names are fixed from the first map seen, and later rows are read by those names. readXML
 * and writeXML do nothing, and the job type is "total".
 */
package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 把条件属性或参数属性实时的提交给一个集中管理的数据集合中,该集合在运行完解析过程之后回调给子类中的目标进行操作.
 */
public abstract class AbstractTotalJob implements SubmitJob {
    /** 字段名列表. */
    protected String[] columnNames = null;

    /** 数据列表. */
    protected List<Object[]> dataList = new ArrayList<Object[]>();

    /**
     * 把每次解析过程中的参数数据或条件属性数据全部提交
     * 在该过程中把数据集中起来便于在完成扫描过程之后,调用集中方法把数据提交给参数管理器.
     * @param calculator 计算器
     * @throws Exception 异常
     */
    public void doJob(Calculator calculator) throws Exception {
        Map map = (Map)calculator.getAttribute(propertyTag());

        // Without the attribute, no row is recorded for this call.
        if (map == null){
            return;
        }

        // Columns come once from the first map's key order; if the first map is {a,b} and a later
        // one is {a,c}, that later row is [value of a, null] and c is dropped.
        if (columnNames == null){
            columnNames = new String[map.size()];
            Iterator it = map.keySet().iterator();
            for (int i = 0; it.hasNext(); i++){
                columnNames[i] = (String)it.next();
            }
        }
        Object[] obj = new Object[columnNames.length];
        for (int i = 0; i < columnNames.length; i++){
            obj[i] = map.get(columnNames[i]);
        }
        dataList.add(obj);
    }

    /**
     * 调用实施子类的方法进行集中提交.
     * @param calculator 计算器
     * @throws Exception 异常
     */
    public void doFinish(Calculator calculator) throws Exception{
        // If no row was ever recorded, columnNames is still null and getColumnCount on the
        // resulting Data throws NullPointerException; the collected list is passed directly, not
        // copied.
        doTotalJob(new Data(columnNames, dataList), calculator);
    }

    /**
     * 执行集中提交
     * @param dl 相应的提交的数据集合
     * @param calculator 计算器
     * @throws Exception 异常
     */
    protected abstract void doTotalJob(Data dl, Calculator calculator) throws Exception;

    /**
     * 属性标识
     * @return 标识
     */
    protected abstract Object propertyTag();

    /**
     * 物件是否可以继承该方法进行读取
     *
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {

    }

    /**
     * 物件是否可以继承该方法进行写入
     *
     * @param writer 写入xml的流
     */
    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException{
        // Object.clone is shallow, so a clone shares columnNames and dataList with the original.
        return super.clone();
    }

    public String getJobType(){
        return "total";
    }

    /**
     * A read-only row and column view over the collected arrays.
     */
    protected static class Data {
        private String[] columnNames;
        private List dataList;

        public Data(String[] columnNames, List dataList){
            this.columnNames = columnNames;
            this.dataList = dataList;
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public String getColumnName(int col)
        {
            return columnNames[col];
        }

        public int getRowCount()
        {
            return dataList.size();
        }

        public Object getValueAt(int row, int col)
        {
            // The row index selects an array in the list, and the column index selects the value
            // within it.
            return ((Object[]) dataList.get(row))[col];
        }
    }

}
