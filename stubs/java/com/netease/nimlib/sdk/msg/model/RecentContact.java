package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** Stand-in for the NetEase IM SDK (basesdk): a session's latest message and unread count. */
public class RecentContact {

    private final String contactId;
    private final SessionTypeEnum sessionType;
    private final IMMessage latest;
    private final int unreadCount;
    private MsgStatusEnum msgStatus;

    /**
     * The SDK's RecentContact is an interface; this stub's unread count stays as constructed, and
     * content, time and message id follow latest.
     */
    public RecentContact(String contactId, SessionTypeEnum sessionType, IMMessage latest, int unreadCount) {
        this.contactId = contactId;
        this.sessionType = sessionType;
        this.latest = latest;
        this.unreadCount = unreadCount;
        this.msgStatus = latest.getStatus();
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getContent() {
        return latest.getContent();
    }

    public long getTime() {
        return latest.getTime();
    }

    public String getRecentMessageId() {
        return latest.getUuid();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MsgStatusEnum msgStatus) {
        this.msgStatus = msgStatus;
    }

    @Override
    public String toString() {
        return contactId + ":" + getContent();
    }
}
