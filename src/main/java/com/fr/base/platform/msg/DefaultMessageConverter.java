/*
 * Maps a user, given by id or by name, to a one-entry field map that message queries use.
 */
package com.fr.base.platform.msg;

import java.util.Collections;
import java.util.Map;

/**
 * 按 userId 或 username 字段查询.
 */
public class DefaultMessageConverter implements MessageConverter {

    public Map convert(long userId) {
        // The id is boxed to Long, and Collections.singletonMap gives a map that cannot be
        // changed.
        return Collections.singletonMap("userId", userId);
    }

    public Map convert(String username) {
        return Collections.singletonMap("username", username);
    }
}
