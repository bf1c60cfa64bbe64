package app.nim.chat.init.api;

import com.header.chat.nim.R;

import app.nim.chat.init.NimChatInitManager;

/**
 * Addresses on the chat account server, whose base URL is in the app's settings.
 */
public class ApiUrlBuilder {

    public static String build(String path) {
        // path is appended unchanged, and no separator is added after the base URL.
        return NimChatInitManager.getInstance().application.getString(R.string.chat_account_base_url) + path;
    }
}
