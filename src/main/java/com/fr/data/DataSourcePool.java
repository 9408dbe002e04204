/*
 * Preloads several named table data sources in parallel and hands each result out once.
 * addDataSource resolves names into tmpTableDataMap, skipping unknown names and stored procedures.
 * startLoadData creates each DataModel on the calling thread and gives each source a worker on a
 * shared pool; the worker reads counts, records timing in infoMap and calls notifyAll on the
 * TableData. getDataModel waits on that same TableData until infoMap has an entry, records
 * metrics, then removes the name from all three maps, so a second call returns the empty model.
 */
package com.fr.data;

import com.fr.base.TableData;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.performance.PerformanceManager;
import com.fr.script.Calculator;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *  1)针对表单或者报表块绑定的多个数据源的数据加载, fork/join 执行,尽可能得提高数据加载速度
 *  2)针对数据源的锁定
 */
public class DataSourcePool {

    /**
     * Holds a flag with no owner: tryLock never blocks, fails even for the thread already holding
     * it, and any thread may unlock.
     */
    private static class UnReentrantLock {
        /*flag that indicates wheather the resource is locked*/
        private boolean isLocked;

        public UnReentrantLock() {
            isLocked = false;
        }

        public synchronized boolean tryLock() {
            if(isLocked) {
                return false;
            } else {
                isLocked = true;
                return true;
            }
        }

        public synchronized void unlock() {
            isLocked = false;
        }
    }

    private TableDataSource source;

    /*
        第一次get过来的数据源， 参与访问的数据源
     */
    private Map<String, TableData> tmpTableDataMap =  new HashMap<String, TableData>();

    /*用于存储TableData类数据源*/
    private Map<String, TableData> tableDataMap =  new ConcurrentHashMap<String, TableData>();
    /*用于存储 data model*/
    private Map<String, DataModel> dataModelMap = new ConcurrentHashMap<String, DataModel>();

    /*保存数据加载的信息, 用于返回时记录性能*/
    private Map<String, InfoItem> infoMap = new ConcurrentHashMap<String, InfoItem>();

    /*DataSourcePool是否被锁*/
    private UnReentrantLock unReentrantLock = new UnReentrantLock();

    /**
     * Nanoseconds per millisecond: 25,000,000 ns is logged as 25 ms.
     */
    private static final int NANO_UNIT = 1000000;

    /* 用于创建一个线程池 */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();

    public DataSourcePool(TableDataSource source) {
        this.source = source;
    }

    /**
     * 添加需要加载的数据源
     * @param dsName 数据源名
     */
    public void addDataSource(String dsName) {
        //防止重复添加
        if(tmpTableDataMap.containsKey(dsName)) {
            return ;
        }

        /*1.获取数据源，最好保存的是数据源，如果在后面使用的时候，数据源改变了， 其为脏数据*/
        TableData data = source.getTableData(dsName);

        if(data == null) {
            /*报表块里获取不到数据源,在通过cache查找一下*/
            data = DatasourceManager.getProviderInstance().getTableData(dsName);

            if(data == null) {
                return;
            }
        }

        /*2.对于存储过程我们采用实时加载的机制，防止因为参数没有改变但内容改变了的情况*/
        if(data instanceof StoreProcedure) {
            return ;
        }

        tmpTableDataMap.put(dsName, data);
        
    }

    /**
     * 我们需要同时对多个数据源进行访问，那么我们希望提高访问数据的
     * 效率
     *
     * @param dsNames 数据源名集合
     */
    public void addDataSource(Set<String/*dsName*/> dsNames) {
        //说明这个模块里面没有任何数据源
        if(dsNames == null) {
            return;
        }

        for(String dsName : dsNames) {
            addDataSource(dsName);
        }
    }


    /**
     * 开始进行现有的数据源加载
     */
    public void startLoadData(Calculator calculator) {
        // If another call is already loading, this one returns without loading anything.
        if(!unReentrantLock.tryLock()) {
            return;
        }

        try {

            /*
                1.两步走
                  1.1 加载data model
                  1.2 执行fork/join操作
            */

            dataModelMap.clear();
            infoMap.clear();

            tableDataMap.clear();
            tableDataMap.putAll(tmpTableDataMap);

            // The declare list is captured on this thread and handed to each worker, which sets it
            // on its own thread.
            final LinkedList declareList = FRLogManager.getDeclareList();
            for (final String dsName : tableDataMap.keySet()) {
                final TableData data = tableDataMap.get(dsName);
                //1.1 加载data model
                DataModel model;
                try {
                    // Models are created one by one here; only the work done by the runnables runs
                    // in parallel.
                    model = data.createDataModel(calculator);
                } catch (Throwable e) {
                    // The loader records an empty model, so getDataModel does not wait for it.
                    FRLogger.getLogger().error(e.getMessage(), e);
                    model = DataModel.EMPTY_DATAMODEL;
                }
                // The model is stored before its task is submitted, so the worker always finds it.
                dataModelMap.put(dsName, model);

                //1.2 执行fork/join操作
                threadPool.execute(new DataLoaderRunnable(dsName, declareList));
            }

        }finally {
            // Released once all tasks are submitted, not when they finish.
            unReentrantLock.unlock();
        }

    }

    private class DataLoaderRunnable implements Runnable {
        private String dsName;
        private LinkedList declareList;

        public DataLoaderRunnable(String dsName, LinkedList declareList){
            this.dsName = dsName;
            this.declareList = declareList;
        }

        public void run() {
            TableData data = tableDataMap.get(dsName);
            // Uses the same monitor getDataModel waits on, so the infoMap entry is written before
            // waiters are woken.
            synchronized (data) {

                FRLogManager.setDeclareList(declareList);

                //2.开始委派多线程进行模板中数据源的连接
                 DataModel model = dataModelMap.get(dsName);
                 try {
                    long start = System.nanoTime();
                    int columnCount = model.getColumnCount();
                    int rowCount = model.getRowCount();
                    if (model != DataModel.EMPTY_DATAMODEL) {
                        // The measured time covers only the column and row count calls above.
                        long useTime = (System.nanoTime() - start);

                        FRLogger.getLogger().info("SQL TIME:" + useTime / DataSourcePool.NANO_UNIT + "ms!"+"  -DATA_SOURCE_POOL");

                        infoMap.put(dsName, new InfoItem(useTime, columnCount, rowCount));
                    } else {
                        // An empty model still gets a zero-valued entry so waiters stop blocking.
                        infoMap.put(dsName, new InfoItem());
                    }
                 } catch (Throwable e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                    // On failure the model becomes empty and an entry is still written, so
                    // getDataModel wakes and returns the empty model.
                    dataModelMap.put(dsName, DataModel.EMPTY_DATAMODEL);

                    infoMap.put(dsName, new InfoItem());
                 }

                // Wakes every thread waiting in getDataModel for this source.
                data.notifyAll();
            }
        }
    }

    public DataModel getDataModel(String dsName) {
        DataModel result = null;
        InfoItem item = null;
        // A name that was never loaded, or was already fetched, has no entry and yields the empty
        // model.
        TableData data = tableDataMap.get(dsName);
        //说明存在对应的数据源
        if (data != null) {
            synchronized (data) {
                // The infoMap entry marks completion; checking it while holding the monitor means
                // the worker's notifyAll cannot fall between the check and the wait.
                if (infoMap.get(dsName) == null) {
                    try {
                        data.wait();

                        //此时已经存在数据了
                        result = dataModelMap.get(dsName);
                    } catch (InterruptedException ex) {
                        // Restores the interrupt flag; result stays null and becomes the empty
                        // model below.
                        Thread.currentThread().interrupt();
                    }
                } else {
                    result =  dataModelMap.get(dsName);
                }
            }

            if (result == null) {
                //说明该数据源有问题，在获取数据时抛出了异常,但该数据源可能还存在
                result = DataModel.EMPTY_DATAMODEL;
            }
            // Metrics are recorded only for non-empty results.
            if (result != DataModel.EMPTY_DATAMODEL) {
                item = infoMap.get(dsName);
            }
        } else {
            result = DataModel.EMPTY_DATAMODEL;
        }

        if (item != null && PerformanceManager.isUsePerformanceRecorder()) {
            PerformanceManager.getRecorder().recordSqlExecuteTime(dsName, item.getTime());
            PerformanceManager.getRecorder().recordDataModelColCount(dsName, item.getColumnCount());
            PerformanceManager.getRecorder().recordDataModelRowCount(dsName, item.getRowCount());
        }

        // Removal makes each result one-shot and releases the pool's references to it.
        tableDataMap.remove(dsName);
        infoMap.remove(dsName);
        dataModelMap.remove(dsName);
        return result;
    }

    /**
     * Timing and size of one loaded model; the no-argument constructor leaves all three at zero.
     */
    private static class InfoItem {
        // 记录数据执行时间
        private long time;
        //记录数据模型列数
        private int columnCount;
        //记录数据模型的行数
        private int rowCount;

        //能走到此条件则说明数据时空的
        public InfoItem() {

        }

        public InfoItem(long time, int columnCount, int rowCount) {
            this.time = time;
            this.columnCount = columnCount;
            this.rowCount = rowCount;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getColumnCount() {
            return columnCount;
        }

        public void setColumnCount(int columnCount) {
            this.columnCount = columnCount;
        }

        public int getRowCount() {
            return rowCount;
        }

        public void setRowCount(int rowCount) {
            this.rowCount = rowCount;
        }
    }
}
