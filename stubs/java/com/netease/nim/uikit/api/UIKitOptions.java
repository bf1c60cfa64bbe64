package com.netease.nim.uikit.api;

/** Stand-in for the NetEase IM UIKit: its options. */
public class UIKitOptions {
    /** Where the UIKit keeps its images, audio and logs. */
    public String appCacheDir;
}
