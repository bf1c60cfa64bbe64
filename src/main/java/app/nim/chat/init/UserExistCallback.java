/*
 * Handles the server's reply to a user-existence check. A 200 reply whose JSON has code "000000"
 * and data with a non-empty sender account goes to NimChatInitManager.handleLoginInfo. The same
 * success code with no data tells each recent-contact listener that there are no contacts and no
 * unread messages, instead of reporting a failure. Every other case reports onLoginFailed with the
 * HTTP code.
 */
package app.nim.chat.init;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import app.nim.chat.init.model.UserExistResponse;
import app.cloud.util.GsonHolder;

public class UserExistCallback implements NimHttpClient.NimHttpCallback {

    public final NimChatInitManager manager;
    public final Context context;

    public UserExistCallback(NimChatInitManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onResponse(String response, int code, Throwable exception) {
        AbsNimLog.d("NimChatInitManager", "用户是否存在返回======" + code);
        AbsNimLog.d("NimChatInitManager", "用户是否存在返回======" + response);
        if (200 == code && !TextUtils.isEmpty(response)) {
            UserExistResponse userExistResponse = null;
            try {
                userExistResponse = GsonHolder.getGson().fromJson(response,
                        new UserExistTypeToken(this).getType());
            } catch (JsonParseException e) {
                // a body that is not this JSON, such as an error page, is a failure
            }
            if (userExistResponse != null && TextUtils.equals("000000", userExistResponse.getCode())) {
                // Three outcomes branch here. Data with a sender account leads to login. Data with
                // an empty sender leaves both branches and reaches the failure loop. Null data is
                // treated as a user with nothing to show.
                if (userExistResponse.getData() != null) {
                    if (!TextUtils.isEmpty(userExistResponse.getData().getSenderAccount())) {
                        NimChatInitManager.handleLoginInfo(manager, context, userExistResponse.getData());
                        return;
                    }
                } else {
                    if (manager.recentContactListeners != null) {
                        for (int i = 0; i < manager.recentContactListeners.size(); i++) {
                            if (manager.recentContactListeners.get(i) != null) {
                                // The empty string and 0 stand for no recent contacts and zero
                                // unread messages.
                                manager.recentContactListeners.get(i).onRecentContactsChanged("");
                                manager.recentContactListeners.get(i).onUnreadCountChanged(0);
                            }
                        }
                    }
                    // This return keeps the no-data case from also reporting a login failure.
                    return;
                }
            }
        }
        // A 200 reply with a code other than "000000" lands here too and calls onLoginFailed(200).
        if (manager.loginListeners != null) {
            for (int i = 0; i < manager.loginListeners.size(); i++) {
                if (manager.loginListeners.get(i) != null) {
                    manager.loginListeners.get(i).onLoginFailed(code);
                }
            }
        }
    }
}
