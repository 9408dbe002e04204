/*
 * PrintWriter over a writer, typed for XML output; it adds no behavior of its own.
 */
package com.fr.stable.xml;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * 写XML的流.
 */
public class XMLPrintWriter extends PrintWriter {

    public XMLPrintWriter(Writer writer) {
        super(writer);
    }
}
