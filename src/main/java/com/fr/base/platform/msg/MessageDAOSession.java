package com.fr.base.platform.msg;

import com.fr.data.dao.DataAccessObjectSession;

/**
 * 消息表的数据库操作, 集群中的成员节点通过RPC代理访问主节点的这个会话.
 */
public interface MessageDAOSession extends DataAccessObjectSession {
}
