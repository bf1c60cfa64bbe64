package com.header.chat.nim.bean;

import java.util.List;

/**
 * The chat list sent to the page, newest first.
 */
public class ConversationListResultBean {
    public List<ConversationBean> conversations;

    public ConversationListResultBean(List<ConversationBean> conversations) {
        // The list is kept as given, in the caller's order.
        this.conversations = conversations;
    }
}
