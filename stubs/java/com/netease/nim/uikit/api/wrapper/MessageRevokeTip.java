package com.netease.nim.uikit.api.wrapper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Stand-in for the NetEase IM UIKit: the tip left where a message was recalled. */
public class MessageRevokeTip {

    public static String getRevokeTipContent(IMMessage item, String revokeAccount) {
        String account = revokeAccount != null ? revokeAccount : item.getFromAccount();
        return NIMClient.getAccount().equals(account) ? "你撤回了一条消息" : account + "撤回了一条消息";
    }
}
