/*
 * Gives server code one shared way to reach the single FRLogger instance.
 */
package com.fr.base;

import com.fr.general.FRLogger;

/**
 * 服务器环境.
 */
public class FRContext {

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }
}
