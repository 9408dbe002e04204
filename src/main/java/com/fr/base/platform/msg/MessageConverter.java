/*
 * Strategy for how message lookups identify a user; DefaultMessageConverter keys on userId or
 * username.
 */
package com.fr.base.platform.msg;

import java.util.Map;

/**
 * 把用户转为查询消息的字段与值.
 */
public interface MessageConverter {

    Map convert(long userId);

    Map convert(String username);
}
