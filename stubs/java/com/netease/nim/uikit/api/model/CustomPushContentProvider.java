package com.netease.nim.uikit.api.model;

/** Stand-in for the NetEase IM UIKit: the app's push texts for sent messages. */
public interface CustomPushContentProvider {
}
