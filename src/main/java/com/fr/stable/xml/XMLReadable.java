package com.fr.stable.xml;

/**
 * 可由 XMLableReader 读取的对象.
 */
public interface XMLReadable {

    /**
     * Called once for the node itself and once for each direct child; isAttr tells which.
     */
    void readXML(XMLableReader reader);
}
