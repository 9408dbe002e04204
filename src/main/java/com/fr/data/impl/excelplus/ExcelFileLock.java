/*
 * Hands out one shared lock object per path string, so callers working on the same file
 * synchronize on the same monitor.
 */
package com.fr.data.impl.excelplus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按文件路径提供共享的锁对象
 */
public class ExcelFileLock {

    private static Map<String, Object> fileLockMap = new ConcurrentHashMap<String, Object>();

    /**
     * 获取路径对应的锁对象，不存在时创建
     */
    public static Object getFileLock(String path) {
        Object lock = null;
        // Lookup and insert run under one monitor, so two first callers for a path receive the
        // same object.
        synchronized (fileLockMap) {
            lock = fileLockMap.get(path);

            if (lock == null) {
                lock = new Object();
                fileLockMap.put(path, lock);
            }
        }
        return lock;
    }
}
