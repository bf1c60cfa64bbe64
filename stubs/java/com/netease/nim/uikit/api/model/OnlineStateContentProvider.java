package com.netease.nim.uikit.api.model;

/** Stand-in for the NetEase IM UIKit: the app's texts for a contact's online state. */
public interface OnlineStateContentProvider {
}
