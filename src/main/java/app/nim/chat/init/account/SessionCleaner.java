package app.nim.chat.init.account;

import com.netease.nim.uikit.api.NimUIKit;

import app.nim.chat.init.AppConfig;

/**
 * Signs the IM account out and forgets it, before another account signs in or on
 * release.
 */
public class SessionCleaner {

    public static void clear() {
        NimUIKit.logout();
        // Before AppConfig.init the application is null, and saveAccount would throw.
        if (AppConfig.application != null) {
            AppConfig.saveAccount("");
        }
    }
}
