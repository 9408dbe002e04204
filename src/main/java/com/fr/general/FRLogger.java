/*
 * Singleton logger that prefixes the calling thread's declarations and passes the text to the
 * java.util.logging logger named com.fr.
 */
package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志, 交给 java.util.logging 输出. 每条日志前写上当前线程的 FRLogManager 声明.
 */
public class FRLogger {

    private static final FRLogger LOGGER = new FRLogger();

    private Logger logger = Logger.getLogger("com.fr");

    public static FRLogger getLogger() {
        return LOGGER;
    }

    public void info(String message) {
        logger.info(declare(message));
    }

    public void error(String message) {
        // error is logged at SEVERE, info at INFO.
        logger.severe(declare(message));
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, declare(message), e);
    }

    private static String declare(String message) {
        // With declarations tpl and u1, the message x becomes [tpl] [u1] x; with none, the message
        // is unchanged.
        StringBuilder sb = new StringBuilder();
        for (Object declare : FRLogManager.getDeclareList()) {
            sb.append('[').append(declare).append("] ");
        }
        return sb.append(message).toString();
    }
}
