package com.netease.nim.uikit.api.model.location;

/** Stand-in for the NetEase IM UIKit: the app's location service for location messages. */
public interface LocationProvider {
}
