/*
 * Holds a global on/off switch for performance logging and one shared Recorder that writes timing
 * and size figures through FRLogger.
 */
package com.fr.performance;

import com.fr.general.FRLogger;

/**
 * 性能记录, 打开后把每个数据源的耗时, 列数和行数写入日志.
 */
public class PerformanceManager {

    /**
     * volatile, so a change made from one thread is seen by the others without locking.
     */
    private static volatile boolean usePerformanceRecorder = false;

    private static final Recorder RECORDER = new Recorder();

    public static boolean isUsePerformanceRecorder() {
        return usePerformanceRecorder;
    }

    public static void setUsePerformanceRecorder(boolean use) {
        usePerformanceRecorder = use;
    }

    public static Recorder getRecorder() {
        return RECORDER;
    }

    /**
     * Its methods log whether the switch is on or off; checking the switch is left to whoever
     * calls them.
     */
    public static class Recorder {

        public void recordSqlExecuteTime(String dsName, long time) {
            // The time is logged as a raw nanosecond count.
            FRLogger.getLogger().info(dsName + " sql execute time(ns): " + time);
        }

        public void recordDataModelColCount(String dsName, int count) {
            FRLogger.getLogger().info(dsName + " column count: " + count);
        }

        public void recordDataModelRowCount(String dsName, int count) {
            FRLogger.getLogger().info(dsName + " row count: " + count);
        }
    }
}
