package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;

/** Stand-in for the NetEase IM SDK (basesdk): options given to NIMClient.init. */
public class SDKOptions {
    public MessageNotifierCustomization messageNotifierCustomization;
}
