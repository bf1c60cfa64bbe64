package app.ui;

import cn.com.fenroto.educloudstardard.module.MainActivity;

import app.nim.chat.init.NimChatInitManager;

/**
 * Hands the chat list to the main page; the page reads the unread counts from the list.
 */
public class MainActivityJsCallback implements NimChatInitManager.RecentContactListener {

    public final MainActivity activity;

    public MainActivityJsCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUnreadCountChanged(int unreadCount) {
    }

    @Override
    public void onRecentContactsChanged(String json) {
        activity.callOnUiThread(json);
    }
}
