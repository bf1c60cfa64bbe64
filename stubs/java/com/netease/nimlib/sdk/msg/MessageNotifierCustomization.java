package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Stand-in for the NetEase IM SDK (basesdk): the app's texts for message notifications. */
public interface MessageNotifierCustomization {
    String makeRevokeMsgTip(String revokeAccount, IMMessage item);

    String makeTicker(String sender, IMMessage message);

    String makeNotifyContent(String sender, IMMessage message);
}
