package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NetEase IM SDK (basesdk): the state of a message. */
public enum MsgStatusEnum {
    /**
     * The SDK's enum also has a draft state; this stub has none.
     */
    sending, success, fail, unread, read
}
