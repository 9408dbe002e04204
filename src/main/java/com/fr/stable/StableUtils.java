/*
 * Number parsing and picture-type detection from the leading bytes.
 */
package com.fr.stable;

/**
 * 常用工具.
 */
public class StableUtils {

    /**
     * 字符串转为 Integer, Long 或 Double, 不是数字时抛出 NumberFormatException.
     */
    public static Number string2Number(String str) {
        try {
            long value = Long.parseLong(str);
            // Narrows to Integer when the long fits in an int: 5 gives Integer, 3000000000 gives
            // Long.
            return value == (int) value ? (Number) Integer.valueOf((int) value) : Long.valueOf(value);
        } catch (NumberFormatException e) {
            // Text that is not a whole number, such as 1.5, is tried as a Double; if that fails
            // too, the NumberFormatException propagates.
            return Double.valueOf(str);
        }
    }

    /**
     * 由开头的字节得到图片类型: ".png", ".jpg", ".gif" 或 ".bmp", 认不出时为 "".
     */
    public static String getFileTypeFromBytes(byte[] bytes) {
        if (startsWith(bytes, 0x89, 'P', 'N', 'G')) {
            return ".png";
        } else if (startsWith(bytes, 0xFF, 0xD8, 0xFF)) {
            return ".jpg";
        } else if (startsWith(bytes, 'G', 'I', 'F', '8')) {
            return ".gif";
        } else if (startsWith(bytes, 'B', 'M')) {
            return ".bmp";
        }
        return "";
    }

    private static boolean startsWith(byte[] bytes, int... head) {
        // An array shorter than the signature cannot match, so its bytes are never read.
        if (bytes.length < head.length) {
            return false;
        }
        for (int i = 0; i < head.length; i++) {
            // Masks to 0-255 because Java bytes are signed, so a byte 0xFF compares equal to 255.
            if ((bytes[i] & 0xFF) != head[i]) {
                return false;
            }
        }
        return true;
    }
}
