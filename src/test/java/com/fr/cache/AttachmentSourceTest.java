/*
 * Exercises the static attachment store: entries are put, read, removed one by one or cleared
 * together, and a separate delegate slot holds entries until their first read. The first test
 * checks that clearing counts entries from both slots. The second checks that the first read of a
 * delegate moves it into the main store and adds a file extension to its name, chosen from the
 * stored bytes.
 */
package com.fr.cache;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AttachmentSourceTest {

    @Test
    public void putsReadsRemovesAndCountsAttachments() {
        // The store is static and outlives each test, so it is emptied first; otherwise "img" from
        // the other test could raise the count checked below.
        AttachmentSource.removeAllAttach();
        byte[] bytes = {1, 2, 3};
        AttachmentSource.putAttachment("a", new Attachment("a", "image", "a.png", bytes, 10, 20));
        AttachmentSource.putAttachment("b", new Attachment("b", "image", "b.png", new byte[]{4}, 1, 1));
        Attachment a = AttachmentSource.getAttachment("a");
        assertArrayEquals(bytes, a.getBytes());
        assertEquals("a.png", a.getFilename());
        assertEquals(20, a.getHeight());

        AttachmentSource.removeAttachment("b");
        assertNull(AttachmentSource.getAttachment("b"));
        AttachmentSource.putDelegateAttachment("c", new Attachment("c", "image", "c.png", bytes, -1, -1));
        // Worked count: "a" is still stored, "b" was removed, and the delegate "c" was never read,
        // so the two cleared entries are "a" and "c".
        assertEquals(2, AttachmentSource.removeAllAttach());
        assertNull(AttachmentSource.getAttachment("a"));
        assertNull(AttachmentSource.getAttachment("c"));
    }

    @Test
    public void movesADelegateInOnItsFirstReadAndNamesItsType() {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        AttachmentSource.putDelegateAttachment("img", new Attachment("img", "image", "Download", png, -1, -1));
        assertEquals("Download.png", AttachmentSource.getAttachment("img").getFilename());
        // After the first read the delegate slot for "img" is empty, so the next read is served
        // from the main store with the same bytes.
        assertNull(AttachmentSource.getDelegateAttachment("img"));
        assertArrayEquals(png, AttachmentSource.getAttachment("img").getBytes());
    }
}
