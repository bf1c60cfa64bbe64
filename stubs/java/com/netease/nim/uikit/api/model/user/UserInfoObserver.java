package com.netease.nim.uikit.api.model.user;

import java.util.List;

/** Stand-in for the NetEase IM UIKit: user profile changes. */
public interface UserInfoObserver {
    void onUserInfoChanged(List<String> accounts);
}
