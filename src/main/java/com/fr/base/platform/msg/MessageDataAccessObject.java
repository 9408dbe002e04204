/*
 * Contract for one message table: it stores, marks, finds and deletes Message rows and lists a
 * user's messages, and it describes the mapped class, the table name and the connection details.
 */
package com.fr.base.platform.msg;

import com.fr.data.dao.JDBCDataAccessObjectProperties;

import java.util.List;

/**
 * 一张消息表的存取.
 */
public interface MessageDataAccessObject {

    /**
     * The returned key is the id that findByID, deleteByID and the update methods take.
     */
    long save(Message message) throws Exception;

    boolean updateToasted(long id) throws Exception;

    boolean updateReaded(long id) throws Exception;

    Message findByID(long id) throws Exception;

    boolean deleteByID(long id) throws Exception;

    List<Message> getMessages(String username) throws Exception;

    List<Message> getMessagesSortByDate(String username) throws Exception;

    List<Message> getFreshMessages(String username) throws Exception;

    /**
     * 消息的类.
     */
    Class getDBClass();

    /**
     * 消息表名.
     */
    String getTable();

    /**
     * 数据库连接信息与表映射.
     */
    JDBCDataAccessObjectProperties createDataAccessObjectProperties();
}
