/*
 * Stores attachments by ID in two static maps: a DiskCacheMap and a HashMap of delegate entries.
 * getAttachment reads the main map first. On a miss, it moves a delegate entry into the main map,
 * appending a file type derived from the bytes to names that are "Download" or have no dot.
 */
package com.fr.cache;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 存储Attachment.
 */
public class AttachmentSource {

    /**
     * Entries here are returned as they are; only delegate entries are rewritten on lookup.
     */
    private static Map attachmentMap = new DiskCacheMap();

    //这个表存储在解析图片时，无法获得其具体宽高时，会存于其中。在外面获得图片大小后将这里面的内容转移进attachmentMap中
    private static Map delegateAttachMap = new HashMap();

    /**
     * 保存图片ID与图片Attachment的MAP表
     *
     * @param key  图片的ID
     * @param value 图片流
     */
    public static void putAttachment(String key, Attachment value) {
        attachmentMap.put(key, value);
    }

    /**
     * 清除图片MAP表
     */
    public static int removeAllAttach() {
        // Counted before clearing, so the result is the total removed from both maps, e.g. 3 + 2 =
        // 5; a key held in both maps counts twice.
        int attachmentToRemove = attachmentMap.size() + delegateAttachMap.size();

        attachmentMap.clear();
        delegateAttachMap.clear();

        return attachmentToRemove;
    }

    /**
     * 根据ID，获取图片
     *
     * @param key 图片的ＩＤ，一般为图片名
     * @return 图片流
     */
    public static Attachment getAttachment(String key) {
        // Returns null for a null key or for a key held in neither map; a delegate-only key is
        // moved into attachmentMap.
        if (key != null) {
            Attachment att = (Attachment) attachmentMap.get(key);
            if (att == null) {
                att = (Attachment)delegateAttachMap.get(key);
                if (att == null) {
                    return null;
                }
                byte[] bytes = att.getBytes();
                String filename = att.getFilename();
                
                //如果是Download或者没有后缀,就需要获取一下文件类型.
                if ((ComparatorUtils.equals(filename, "Download") || filename.indexOf(".") == -1) && bytes != null) {
                    filename = filename + StableUtils.getFileTypeFromBytes(bytes);
                }
                
                // A new Attachment carries the adjusted name; the delegate object itself is not
                // modified.
                Attachment att2 = new Attachment(att.getID(), att.getType(), filename, bytes, att.getWidth(), att.getHeight());
                
                // The move is keyed by the attachment's own ID rather than by the lookup key.
                putAttachment(att.getID(), att2);
                removeDelegateAttachment(att.getID());
                
                return att2;
            } else {
                return att;
            }
        }

        return null;
    }

    /**
     * 根据ＩＤ，删除attach对象
     *
     * @param key attachment的ＩＤ
     */
    public static void removeAttachment(String key) {
        // Affects only the main map; delegate entries are removed through
        // removeDelegateAttachment.
        attachmentMap.remove(key);
    }
    
    public static void putDelegateAttachment(String key, Attachment value) {
        delegateAttachMap.put(key, value);
    }
    
    public static Attachment getDelegateAttachment(String key) {
        return (Attachment) delegateAttachMap.get(key);
    }
    
    public static void removeDelegateAttachment(String key) {
        delegateAttachMap.remove(key);
    }
}
