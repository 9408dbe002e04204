/*
 * Holds one platform message as a plain bean and turns it into JSON by reflection over its own
 * declared fields.
 */
package com.fr.base.platform.msg;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * 发给用户的平台消息.
 */
public class Message {

    private long id;

    private long userId;

    private String username;

    private String message;

    private boolean toasted;

    private Date datetime;

    private Date createTime;

    private String url;

    private boolean readed;

    private String type;

    private Date deadLine;

    /**
     * 从数据库读取时使用.
     */
    public Message() {
    }

    /**
     * 发送者创建的新消息, 时间为当前时间, 还没有弹出也没有读过.
     */
    public Message(long userId, String username, String message, String url, String type, Date deadLine) {
        this.userId = userId;
        this.username = username;
        this.message = message;
        this.url = url;
        this.type = type;
        this.deadLine = deadLine;
        this.datetime = new Date();
        // createTime shares the very Date object of datetime, so both start out identical.
        this.createTime = this.datetime;
    }

    public long getId() {
        return id;
    }

    /**
     * 给客户端的JSON, 键为字段名, 空值不写.
     */
    public JSONObject createJSONObject() throws Exception {
        JSONObject jo = new JSONObject();
        // Each declared field becomes a key named after it, so a field added to this class shows
        // up in the JSON too; org.json drops a key whose value is null, which is how empty fields
        // are left out.
        for (Field field : Message.class.getDeclaredFields()) {
            jo.put(field.getName(), field.get(this));
        }
        return jo;
    }
}
