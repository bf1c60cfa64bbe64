package com.header.chat.nim.bean;

/**
 * One session in the chat list sent to the page; every value is a string.
 */
public class ConversationBean {
    public String contactId;
    public String content;
    public String msgStatus;
    public String time;
    public String unreadCount;

    /**
     * All five arguments are strings, so swapped arguments still compile. Keep the order
     * contactId, content, msgStatus, time, unreadCount.
     */
    public ConversationBean(String contactId, String content, String msgStatus, String time, String unreadCount) {
        this.contactId = contactId;
        this.content = content;
        this.msgStatus = msgStatus;
        this.time = time;
        this.unreadCount = unreadCount;
    }
}
