/*
 * Exercises the message helper and its DAO base against H2 in-memory databases: saving, marking,
 * listing, JSON grouping and deleting messages, rejecting bad ids, and the cluster path where a
 * member reaches the leader's data. Each test uses its own database names.
 */
package com.fr.base.platform.msg;

import com.fr.data.dao.JDBCDataAccessObjectProperties;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MessageHelperTest {

    /** A caller's DAO over an in-memory H2 database; counts the sessions it is asked for. */
    static class H2MessageDAO extends GeneralMessageDataAccessObject {
        private String url;
        int sessions;

        H2MessageDAO(String name) {
            // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection
            // closes, so later DAOs with the same name see the same rows.
            this.url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
        }

        public Class getDBClass() {
            return Message.class;
        }

        public String getTable() {
            return "FR_MESSAGE";
        }

        public JDBCDataAccessObjectProperties createDataAccessObjectProperties() {
            // Counted so a test can check that rejected input never got as far as asking for
            // connection details.
            sessions++;
            return new JDBCDataAccessObjectProperties("org.h2.Driver", url, "sa", "", getObjectTableMapper());
        }
    }

    private static long save(String dao, long userId, String user, String text) throws Exception {
        // Pauses so that each message gets a later creation time than the one before, which keeps
        // sorting by date deterministic.
        Thread.sleep(5);
        return MessageHelper.save(dao, new Message(userId, user, text, null, null, null));
    }

    private static String texts(JSONArray array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            sb.append(array.getJSONObject(i).getString("message")).append('|');
        }
        return sb.toString();
    }

    @Test
    public void savesMarksListsAndDeletesAUsersMessages() throws Exception {
        H2MessageDAO platform = new H2MessageDAO("platform");
        MessageHelper.registerMessageDataAccessObject("platform", platform);
        long first = save("platform", 1, "alice", "Disk ERROR on node 1");
        long second = save("platform", 1, "alice", "report ready");
        long third = save("platform", 2, "bob", "disk error again");
        // Keys in one table are expected to rise by one per save.
        assertEquals(first + 1, second);
        assertEquals(second + 1, third);
        assertEquals("report ready", MessageHelper.findByID("platform", second).createJSONObject().getString("message"));

        MessageHelper.updateToasted("platform", first);
        MessageHelper.updateReaded("platform", second);
        // Newest first: the second message comes before the first.
        List<Message> sorted = MessageHelper.getMessagesSortByDate("alice");
        assertEquals(second, sorted.get(0).getId());
        assertEquals(first, sorted.get(1).getId());
        assertEquals(2, MessageHelper.getMessages("alice").size());
        // Only the message that is not toasted counts as fresh; marking it read does not remove it
        // from the fresh list.
        assertEquals(second, MessageHelper.getFreshMessages("alice").get(0).getId());
        assertEquals(1, MessageHelper.getFreshMessages("alice").size());
        // Lookup by user id 1 must match the two messages saved for that user.
        assertEquals(2, platform.getMessages(1L).size());
        assertEquals(1, platform.getFreshMessages(1L).size());
        assertEquals(3, platform.findAll().size());
        assertEquals(1, platform.listByFieldValue("username", "bob").size());

        // The filter ignores case: error matches Disk ERROR and leaves out report ready under
        // toasted, while fresh still lists the message that is not toasted.
        JSONObject alice = MessageHelper.getMessageJSONObject("alice", "error");
        assertEquals("Disk ERROR on node 1|", texts(alice.getJSONArray("toasted")));
        assertEquals("report ready|", texts(alice.getJSONArray("fresh")));
        assertTrue(alice.getJSONArray("fresh").getJSONObject(0).getBoolean("readed"));
        // A null filter keeps every message of the user under toasted.
        JSONObject bob = MessageHelper.getMessageJSONObject("bob", null);
        assertEquals("disk error again|", texts(bob.getJSONArray("toasted")));
        assertEquals("disk error again|", texts(bob.getJSONArray("fresh")));

        assertTrue(MessageHelper.deleteByID("platform", third));
        assertTrue(MessageHelper.getMessages("bob").isEmpty());
        assertTrue(platform.delete(MessageHelper.findByID("platform", second)));

        MessageHelper.registerMessageDataAccessObject("mobile", new H2MessageDAO("mobile"));
        // A second registered DAO has its own table, so its first key equals the first key of the
        // platform table.
        assertEquals(first, save("mobile", 1, "alice", "on the phone"));
        // Deleting by id through the helper is expected to remove that id from every registered
        // DAO, leaving the user with no messages.
        MessageHelper.deleteAll(first);
        assertTrue(MessageHelper.getMessages("alice").isEmpty());
    }

    @Test
    public void rejectsBadInputWithoutASessionAndUpdatesOneColumnOnly() throws Exception {
        H2MessageDAO dao = new H2MessageDAO("guards");
        // Saved directly through the DAO, not through the helper registry.
        long id = dao.save(new Message(3, "carol", "hello", "/view", "info", null));
        int sessions = dao.sessions;
        assertFalse(dao.delete(null));
        assertFalse(dao.deleteByID(-1));
        assertFalse(dao.updateToasted(-1));
        assertFalse(dao.updateReaded(-1));
        // Bad input must be rejected before any connection details are requested.
        assertEquals(sessions, dao.sessions);
        assertNull(dao.findByID(id + 1));

        // Only the toasted column changes; readed stays false and the other fields survive the
        // update.
        assertTrue(dao.updateToasted(id));
        JSONObject jo = dao.findByID(id).createJSONObject();
        assertTrue(jo.getBoolean("toasted"));
        assertFalse(jo.getBoolean("readed"));
        assertEquals("hello", jo.getString("message"));
        assertEquals("/view", jo.getString("url"));
        assertEquals(3, jo.getLong("userId"));
    }

    @Test
    public void memberReachesTheSessionThatTheLeaderRegistered() throws Exception {
        try {
            // The cluster state is read from this system property; as leader, the DAO saves into
            // its own database.
            System.setProperty("fr.cluster.state", "LEADER");
            long id = new H2MessageDAO("leader").save(new Message(4, "dave", "from the leader", null, null, null));
            System.setProperty("fr.cluster.state", "MEMBER");
            H2MessageDAO member = new H2MessageDAO("member");
            // The member DAO names a different database yet finds the leader's message, so its
            // calls reach the leader's session.
            assertEquals(id, member.getMessages("dave").get(0).getId());
            assertTrue(member.deleteByID(id));
        } finally {
            // Cleared in finally so the property cannot leak into other tests in the same JVM.
            System.clearProperty("fr.cluster.state");
        }
        // The delete made through the member shows in the leader's database.
        assertTrue(new H2MessageDAO("leader").getMessages("dave").isEmpty());
    }
}
