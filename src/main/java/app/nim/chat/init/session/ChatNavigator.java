package app.nim.chat.init.session;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * Opens the P2P chat page. The app keeps the UIKit's chat page as it is.
 */
public class ChatNavigator {

    /**
     * There is nothing to register, so the UIKit's default chat page is used.
     */
    public static void init() {
    }

    public static void startChat(Context context, String account) {
        // account is the other party's IM account.
        NimUIKit.startP2PSession(context, account);
    }
}
