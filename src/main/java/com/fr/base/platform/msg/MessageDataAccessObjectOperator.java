/*
 * Binds the generic JDBC operator to the message session interface, so message sessions get all
 * their behavior from JDBCDataAccessObjectOperator.
 */
package com.fr.base.platform.msg;

import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectTableMapper;

import java.sql.Connection;
import java.util.concurrent.Callable;

/**
 * 消息表的JDBC操作, startSession 得到一个 MessageDAOSession.
 */
public class MessageDataAccessObjectOperator extends JDBCDataAccessObjectOperator implements MessageDAOSession {

    public MessageDataAccessObjectOperator(Callable<Connection> connection, ObjectTableMapper[] objTableMappers) {
        // Both arguments pass to the superclass unchanged.
        super(connection, objTableMappers);
    }
}
