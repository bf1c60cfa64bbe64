package com.netease.nimlib.sdk;

/** Stand-in for the NetEase IM SDK (basesdk): how new messages are shown in the status bar. */
public class StatusBarNotificationConfig {
    public boolean ring = true;
    public boolean vibrate = true;
    public Class<?> notificationEntrance;
}
