package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.UUID;

/** Stand-in for the NetEase IM SDK (basesdk): one text message. */
public class IMMessage {

    private final String uuid = UUID.randomUUID().toString();
    private final String fromAccount;
    private final String toAccount;
    private final SessionTypeEnum sessionType;
    private final String content;
    private final long time = System.currentTimeMillis();
    private MsgStatusEnum status = MsgStatusEnum.sending;

    /**
     * The SDK's IMMessage is an interface built through MessageBuilder; this stub is a class whose
     * constructor sets uuid and time.
     */
    public IMMessage(String fromAccount, String toAccount, SessionTypeEnum sessionType, String content) {
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
        this.sessionType = sessionType;
        this.content = content;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getToAccount() {
        return toAccount;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }
}
