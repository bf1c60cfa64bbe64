/*
 * Receives the SDK's login result for NimChatInitManager and passes it on to the manager's login
 * listeners. On success it saves the account and reports the account through onStatusChanged. It
 * then opens the chat page for manager.pendingAccount, or queries recent contacts when none is
 * pending. Failure passes the SDK code to onLoginFailed, and an exception passes the throwable to
 * onException.
 */
package app.nim.chat.init;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * Result handler for the SDK login call; every outcome ends the pending login (manager.clearLoginFutureInstance()) before
 * any listener is notified.
 */
public class LoginRequestCallback implements RequestCallback<LoginInfo> {

    public final Context context;

    public final NimChatInitManager manager;

    public LoginRequestCallback(NimChatInitManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onSuccess(LoginInfo loginInfo) {
        AbsNimLog.i("NimChatInitManager", "login success");
        manager.clearLoginFutureInstance();
        AppConfig.saveAccount(loginInfo.getAccount());

        if (manager.loginListeners != null) {
            for (int i = 0; i < manager.loginListeners.size(); i++) {
                if (manager.loginListeners.get(i) != null) {
                    // The listeners are walked by index and null entries are skipped. Each
                    // listener receives the account id that just logged in.
                    manager.loginListeners.get(i).onStatusChanged(loginInfo.getAccount());
                }
            }
        }
        // pendingAccount decides the follow-up step. A non-empty value opens that account's chat,
        // while null or "" falls back to queryRecentContacts.
        if (!TextUtils.isEmpty(manager.pendingAccount)) {
            manager.enterChatPage(context, manager.pendingAccount);
        } else {
            manager.queryRecentContacts();
        }
    }

    @Override
    public void onFailed(int code) {
        // SDK failure codes reach onLoginFailed unchanged. ChatRelationCallback and
        // UserExistCallback call the same method with HTTP codes, so listeners can receive codes
        // from either source.
        manager.clearLoginFutureInstance();
        //** 登录失败 */
        if (manager.loginListeners != null) {
            for (int i = 0; i < manager.loginListeners.size(); i++) {
                if (manager.loginListeners.get(i) != null) {
                    manager.loginListeners.get(i).onLoginFailed(code);
                }
            }
        }
    }

    @Override
    public void onException(Throwable exception) {
        // The throwable can be null; it is still passed as is to listeners after
        // clearLoginFutureInstance().
        if (exception != null) {
            exception.printStackTrace();
        }
        manager.clearLoginFutureInstance();
        //** 登录失败 */
        if (manager.loginListeners != null) {
            for (int i = 0; i < manager.loginListeners.size(); i++) {
                if (manager.loginListeners.get(i) != null) {
                    manager.loginListeners.get(i).onException(exception);
                }
            }
        }
    }
}
