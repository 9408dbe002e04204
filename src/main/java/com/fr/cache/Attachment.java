/*
 * Serializable holder of an attachment's id, type, file name, raw bytes and pixel size, all set
 * once in the constructor, with no setters.
 */
package com.fr.cache;

import java.io.Serializable;

/**
 * 附件, 例如图片: ID, 类型, 文件名, 内容与宽高.
 */
public class Attachment implements Serializable {

    private String id;

    private String type;

    private String filename;

    private byte[] bytes;

    private int width;

    private int height;

    public Attachment(String id, String type, String filename, byte[] bytes, int width, int height) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        // The byte array is kept as given, not copied.
        this.bytes = bytes;
        this.width = width;
        this.height = height;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show in this attachment.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
