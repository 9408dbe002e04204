/*
 * Carries the JDBC driver class, URL and credentials together with the object-table mappings, and
 * turns them into a connection factory.
 */
package com.fr.data.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.Callable;

/**
 * JDBC数据库的连接信息与对象表映射.
 */
public class JDBCDataAccessObjectProperties {

    private String driver;

    private String url;

    private String user;

    private String password;

    private ObjectTableMapper[] objTableMappers;

    public JDBCDataAccessObjectProperties(String driver, String url, String user, String password,
                                          ObjectTableMapper... objTableMappers) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
        this.objTableMappers = objTableMappers;
    }

    /**
     * 数据库连接: 每次调用打开一个新的 java.sql.Connection.
     */
    public Callable<Connection> createDatabaseConnection() {
        // Nothing is opened here; each call of the returned Callable loads the driver class and
        // asks DriverManager for a new connection, which is then the caller's to close.
        return () -> {
            // Loads the driver class by name before connecting; a missing driver surfaces as
            // ClassNotFoundException from call().
            Class.forName(driver);
            return DriverManager.getConnection(url, user, password);
        };
    }

    public ObjectTableMapper[] getAllObjTableMappers() {
        return objTableMappers;
    }
}
