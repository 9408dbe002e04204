/*
 * Walks an XML document with a StAX stream reader while tracking element depth, so callers can
 * read one element and its direct children without handling raw events. readXMLObject calls back
 * into an XMLReadable, which uses isAttr, getTagName and getElementValue to tell what it is
 * looking at; every move goes through next, which keeps deep correct.
 */
package com.fr.stable.xml;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import java.io.Reader;

/**
 * 按节点读XML: readXMLObject 先把当前节点本身作为属性事件交给 XMLReadable, 再把每个子节点作为子节点事件交给它.
 */
public class XMLableReader {

    private XMLStreamReader reader;

    /** 当前节点的层数, 根节点为1. */
    private int deep = 1;

    /**
     * True while the callback sees the element itself, false while it sees one of its children.
     */
    private boolean attr;

    private XMLableReader(XMLStreamReader reader) {
        this.reader = reader;
    }

    /**
     * 创建读取器, 停在根节点上; 没有根节点时返回null.
     */
    public static XMLableReader createXMLableReader(Reader in) throws XMLStreamException {
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
        while (reader.hasNext()) {
            // Prolog events such as comments or a DOCTYPE are skipped until the root start tag.
            if (reader.next() == XMLStreamConstants.START_ELEMENT) {
                return new XMLableReader(reader);
            }
        }
        return null;
    }

    /**
     * 读当前节点: 节点本身一次, 每个子节点一次, 子节点中 readable 没有读的部分跳过.
     */
    public void readXMLObject(XMLReadable readable) {
        int objectDeep = deep;
        attr = true;
        readable.readXML(this);
        // Ends after this element's end tag, when deep drops below objectDeep: for
        // <a><b/><c><d/></c></a> read at a, a is passed once as itself, then b and c as children,
        // and d is skipped inside c.
        while (deep >= objectDeep) {
            if (next() == XMLStreamConstants.START_ELEMENT && deep == objectDeep + 1) {
                attr = false;
                readable.readXML(this);
                // Skips whatever the callback left unread of the child, so the next event belongs
                // to a sibling or to the end tag.
                while (deep > objectDeep) {
                    next();
                }
            }
        }
    }

    /**
     * 当前节点的文本, 读到节点结束; 没有文本时返回null.
     */
    public String getElementValue() {
        int elementDeep = deep;
        StringBuilder sb = new StringBuilder();
        while (deep >= elementDeep) {
            int event = next();
            // Only text at the element's own depth counts: <v>ab<i>x</i>cd</v> yields abcd.
            if (deep == elementDeep && (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA)) {
                sb.append(reader.getText());
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private int next() {
        try {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                deep++;
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                deep--;
            }
            return event;
        } catch (XMLStreamException e) {
            // Stream errors are rethrown unchecked, so the callbacks need not declare
            // XMLStreamException.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public boolean isAttr() {
        return attr;
    }

    public boolean isChildNode() {
        return !attr;
    }

    public String getTagName() {
        return reader.getLocalName();
    }

    public int getDeep() {
        return deep;
    }
}
