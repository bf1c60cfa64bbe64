package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NetEase IM SDK (basesdk): kinds of session. */
public enum SessionTypeEnum {
    /**
     * Only P2P and Team here; the SDK's enum also has System and ChatRoom.
     */
    P2P, Team
}
