/*
 * Stores, finds, updates and deletes messages through a database session, passing the subclass's
 * getDBClass() to every call. Each operation calls createSession, which builds a new operator and
 * picks a session by cluster state. On the leader, it checks the tables and registers the session
 * for RPC. On a member, it returns an RPC proxy to the main service. Otherwise it uses a local
 * session. Per-user and per-id queries build a field-to-value map, adding toasted=false for fresh
 * messages, and let the converter supply the fields that identify the recipient. The column
 * mappers here define the table's layout.
 */
package com.fr.base.platform.msg;

import com.fr.base.FRContext;
import com.fr.cluster.rpc.RPC;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.JDBCDataAccessObjectProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.file.BaseClusterHelper;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GeneralMessageDataAccessObject implements MessageDataAccessObject {

    public long save(Message message) throws Exception {
        return createSession().save(message);
    }

    public boolean delete(Message message) throws Exception {
        // A null message returns false without opening a session; otherwise deletion goes by the
        // message's id.
        return (message != null) && deleteByID(message.getId());
    }

    public boolean deleteByID(long id) throws Exception {
        // Negative ids are rejected before any session is created, so deleteByID(-1) returns
        // false.
        return (id >= 0) && createSession().deleteByPrimaryKey(getDBClass(), id);
    }

    public Message findByID(long id) throws Exception {
        // The cast relies on the session loading an instance of getDBClass() that is a Message.
        return (Message) createSession().load(getDBClass(), id);
    }

    public List<Message> findAll() throws Exception {
        return createSession().list(getDBClass());
    }

    public boolean updateToasted(long id) throws Exception {
        // A negative id returns false without touching the database.
        if (id < 0) {
            return false;
        }

        Map map = new HashMap();

        // Only the toasted column is changed; the map lists field names and new values for the row
        // whose primary key is id.
        map.put("toasted", true);

        return createSession().update(getDBClass(), id, map);
    }

    public boolean updateReaded(long id) throws Exception {
        if (id < 0) {
            return false;
        }

        Map map = new HashMap();

        map.put("readed", true);

        return createSession().update(getDBClass(), id, map);
    }

    public List<Message> getMessagesSortByDate(String username) throws Exception {
        // One filter on username with match type 0, sorted on createTime with ascending false, so
        // the newest messages come first.
        return listByFieldsAndSort(new String[]{"username"}, new Object[]{username}, new int[]{0}, "createTime",
                                   false);
    }

    public List listByFieldsAndSort(String[] fieldNames, Object[] values, int[] matchTypes,
                                    String sortField, boolean ascending) throws Exception {
        return createSession().listByFieldsAndSort(getDBClass(), fieldNames, values, matchTypes,
                                                   sortField, ascending);
    }
    
    public List listByFieldValue(String fieldName, Object value) throws Exception {
        return createSession().listByFieldValue(getDBClass(), fieldName, value);
    }
    
    public List listByFieldValues(Map map) throws Exception {
        return createSession().listByFieldValues(getDBClass(), map);
    }

    public List<Message> getMessages(long id) throws Exception {
        Map map = new HashMap();

        // The converter decides which fields and values identify the messages for this id.
        map.putAll(converter().convert(id));

        return listByFieldValues(map);
    }

    public List<Message> getFreshMessages(long id) throws Exception {
        Map map = new HashMap();

        // Restricts the result to messages not yet shown as toasts; because putAll runs after, a
        // converter entry with the same key would replace this one.
        map.put("toasted", false);
        map.putAll(converter().convert(id));

        return listByFieldValues(map);
    }

    public List<Message> getMessages(String username) throws Exception {
        Map map = new HashMap();

        map.putAll(converter().convert(username));

        return listByFieldValues(map);
    }

    public List<Message> getFreshMessages(String username) throws Exception {
        Map map = new HashMap();

        map.put("toasted", false);
        map.putAll(converter().convert(username));

        return listByFieldValues(map);
    }

    /**
     * 创建一个数据库操作.
     * @return 数据库操作对象.
     */
    public DataAccessObjectSession createSession() {
        // New properties and a new operator are made on every call, so each DAO method works on
        // its own session.
        JDBCDataAccessObjectProperties jdbcDAOProp = createDataAccessObjectProperties();
        return  initSessionCheckCluster(new MessageDataAccessObjectOperator(jdbcDAOProp.createDatabaseConnection(), jdbcDAOProp.getAllObjTableMappers()));
    }

    private DataAccessObjectSession initSessionCheckCluster(JDBCDataAccessObjectOperator operator) {
        switch (BaseClusterHelper.getClusterState()) {
            case LEADER:
                try {
                    // A failed table check is only logged; the session is still started and
                    // registered.
                    dealCompatibility(operator);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                DataAccessObjectSession session =  operator.startSession();
                // Registering the leader's session as an RPC skeleton is what lets members reach
                // it through the proxy returned in the MEMBER branch.
                RPC.registerSkeleton(session);
                return session;
            case MEMBER:
                String mainIP = BaseClusterHelper.getMainServiceIP();
                // Members ignore the operator they were given and skip the table check; every
                // session call is forwarded to the main service at this IP.
                return (DataAccessObjectSession)RPC.getProxy(MessageDAOSession.class, mainIP);
            default:
                try {
                    // The non-cluster path does the same table check as the leader but registers
                    // nothing for RPC.
                    dealCompatibility(operator);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                return  operator.startSession();
        }
    }

    /**
     * Public and overridable, so subclasses can add steps; this default only asks the operator to
     * check the tables.
     */
    public void dealCompatibility(JDBCDataAccessObjectOperator operator) throws Exception {
        operator.checkTables();
    }

    /**
     * 相应字段到数据库字段的映射.
     * @return 映射关系.
     */
    public FieldColumnMapper[] messageFieldColumnMapper() {
        FieldColumnMapper[] fcMappers;

        // id is the primary key (BIGINT); every other column is built with false as its last
        // argument, and toasted and readed are BOOLEAN columns of size 1.
        fcMappers = new FieldColumnMapper[] {
                            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                            new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10), false),
                            new CommonFieldColumnMapper("username", Types.VARCHAR, new ColumnSize(128), false),
                            new CommonFieldColumnMapper("message", Types.VARCHAR, new ColumnSize(1024), false),
                            new CommonFieldColumnMapper("toasted", Types.BOOLEAN, new ColumnSize(1), false),
                            new CommonFieldColumnMapper("datetime", Types.DATE, new ColumnSize(10), false),
                            new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(10), false),
                            new CommonFieldColumnMapper("url", Types.VARCHAR, new ColumnSize(512), false),
                            new CommonFieldColumnMapper("readed", Types.BOOLEAN, new ColumnSize(1), false),
                            new CommonFieldColumnMapper("type", Types.VARCHAR, new ColumnSize(128), false),
                            new CommonFieldColumnMapper("deadLine", Types.TIMESTAMP, new ColumnSize(10), false),
                       };

        return fcMappers;
    }

    /**
     * 指明哪些字段作为主键.
     * @return 指明主键的二维数组.
     */
    public String[][] uniqueColumns() {
        // A single unique key made of the one column id.
        return (new String[][] {new String[]{"id"}});
    }

    /**
     * 得到对象与表的数据库映射关系.
     * @return 数据库映射关系类.
     */
    public ObjectTableMapper getObjectTableMapper() {
        // Combines the subclass's class and table with the column mappers above.
        return new ObjectTableMapper(getDBClass(), getTable(), messageFieldColumnMapper(), 0);
    }

    public MessageConverter converter() {
        // A new DefaultMessageConverter is created on each call.
        return new DefaultMessageConverter();
    }
}
