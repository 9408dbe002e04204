/*
 * Keeps a per-thread list of declarations that FRLogger puts in front of each log line.
 */
package com.fr.general;

import java.util.LinkedList;

/**
 * 当前线程的日志声明, FRLogger 写在每条日志之前.
 */
public class FRLogManager {

    private static ThreadLocal<LinkedList> declareList = new ThreadLocal<LinkedList>() {
        // Each thread starts with its own empty list, so declarations never pass between threads.
        protected LinkedList initialValue() {
            return new LinkedList();
        }
    };

    public static LinkedList getDeclareList() {
        return declareList.get();
    }

    public static void setDeclareList(LinkedList list) {
        // Replaces the list for the calling thread only.
        declareList.set(list);
    }
}
