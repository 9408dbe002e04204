/*
 * Reads an input stream fully into a byte array.
 */
package com.fr.general;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 输入输出工具.
 */
public class IOUtils {

    /**
     * 把流读到结尾, 返回读到的全部字节.
     */
    public static byte[] inputStream2Bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1; the stream is left open, and an empty
        // stream yields a zero-length array.
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
