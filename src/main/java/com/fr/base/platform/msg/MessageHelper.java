/*
 * Keeps a static registry of named message DAOs and routes calls either to one DAO by name or to
 * all of them, concatenating the results. getMessageJSONObject builds a client payload from two
 * queries: the user's sorted messages filtered by keyword, and the user's untoasted messages.
 * Keyword filtering is a case-insensitive substring match on each message's JSON "message" text.
 */
package com.fr.base.platform.msg;

import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能：对Message接口的动作类。
 */
public class MessageHelper {

    /**
     * Keys are registration names; registering an existing name replaces the earlier DAO.
     * ConcurrentHashMap rejects null names and null DAOs with a NullPointerException.
     */
    private static Map<String, MessageDataAccessObject> map = new ConcurrentHashMap<String, MessageDataAccessObject>();

    public static int getMessageDataAccessObjectCount() {
        return map.size();
    }

    public static void registerMessageDataAccessObject(String name, MessageDataAccessObject mDAO) {
        map.put(name, mDAO);
    }

    public static MessageDataAccessObject getMessageDataAccessObject(String name) {
        return map.get(name);
    }

    public static long save(String name, Message message) throws Exception {
        // An unregistered name makes getMessageDataAccessObject return null, so this call throws a
        // NullPointerException.
        return getMessageDataAccessObject(name).save(message);
    }

    public static void updateToasted(String name, long id) throws Exception {
        // The DAO's boolean result is discarded.
        getMessageDataAccessObject(name).updateToasted(id);
    }

    public static void updateReaded(String name, long id) throws Exception {
    	getMessageDataAccessObject(name).updateReaded(id);    	
    }
    
    public static Message findByID(String name, long id) throws Exception {
        return getMessageDataAccessObject(name).findByID(id);
    }

    public static boolean deleteByID(String name, long id) throws Exception {
        return getMessageDataAccessObject(name).deleteByID(id);
    }

    /**
     * Deletes the same id from every registered DAO and ignores whether each deletion succeeded;
     * an exception from one DAO stops the loop.
     */
    public static void deleteAll(long id) throws Exception {
        for (String name : map.keySet()) {
            MessageDataAccessObject messageDAO;

            messageDAO = getMessageDataAccessObject(name);

            if (messageDAO != null) {
                messageDAO.deleteByID(id);
            }
        }
    }

    public static List<Message> getMessages(String username) throws Exception {
        List<Message> list = new ArrayList<Message>();

        for (String name : map.keySet()) {
            MessageDataAccessObject messageDAO;

            messageDAO = getMessageDataAccessObject(name);

            if (messageDAO != null) {
                list.addAll(messageDAO.getMessages(username));
            }
        }

        return list;
    }

    public static List<Message> getMessagesSortByDate(String username) throws Exception {
        List<Message> list = new ArrayList<Message>();

        // Each DAO returns its own list newest first, but the lists are appended in map iteration
        // order, so with two or more DAOs the combined list is not sorted as a whole.
        for (String name : map.keySet()) {
            MessageDataAccessObject messageDAO;

            messageDAO = getMessageDataAccessObject(name);

            if (messageDAO != null) {
                list.addAll(messageDAO.getMessagesSortByDate(username));
            }
        }

        return list;
    }

    public static List<Message> getFreshMessages(String username) throws Exception {
        List<Message> list = new ArrayList<Message>();

        for (String name : map.keySet()) {
            MessageDataAccessObject messageDAO;

            messageDAO = getMessageDataAccessObject(name);

            if (messageDAO != null) {
                list.addAll(messageDAO.getFreshMessages(username));
            }
        }

        return list;
    }
    
    /**
     * Creates a {@code JSON} object for client
     * @param userName
     * @param msgContent wild-card matching with msg content
     */
    public static JSONObject getMessageJSONObject(String userName, String msgContent) throws Exception {
        List<Message> list = getMessagesSortByDate(userName);
        // Only the sorted history is filtered by the keyword; the fresh list below is not.
        list = getFilterMessages(list,  msgContent);
        List<Message> freshList = getFreshMessages(userName);
        
        JSONObject jo = new JSONObject();
        JSONArray array = new JSONArray();

        for (Message message : list) {
            array.put(message.createJSONObject());
        }

        // The "toasted" key holds the full sorted, filtered history, which is not limited by the
        // toasted flag; "fresh" holds only untoasted messages.
        jo.put("toasted", array);

        array = new JSONArray();

        for (Message message : freshList) {
            array.put(message.createJSONObject());
        }

        jo.put("fresh", array);

        return jo;
    }
    
    /**
     * 过滤出满足关键词的消息
     * @param messageList 消息
     * @param keyword 关键词
     * @return 过滤后的消息列表
     */
    public static List<Message> getFilterMessages(List<Message> messageList, String keyword) throws Exception {
        List<Message> list = new ArrayList<Message>();
        // An empty keyword returns the given list object itself rather than a copy.
        if (StringUtils.isEmpty(keyword)) {
            list = messageList;
        } else {
            for (Message message : messageList){
                // Each message is rendered to JSON so that its "message" field can be searched.
                JSONObject jo = message.createJSONObject();
                if(isKeywordInMessages(jo,keyword)){
                    list.add(message);
                }
            }
        }

        return list;
    }
    
    /**
     * 判断消息是否是用户需要的消息
     * @param  jo 消息队列的消息
     */
    public static boolean isKeywordInMessages(JSONObject jo, String keyword){
        String msg = jo.optString("message", "");
        // Case-insensitive substring match: keyword "Err" matches "Server error"; a message
        // without a "message" field yields "" and never matches a non-empty keyword.
        return msg.toLowerCase().contains(keyword.toLowerCase());
    }
}
