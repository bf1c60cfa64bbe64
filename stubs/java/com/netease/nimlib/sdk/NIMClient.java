package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the NetEase IM SDK (basesdk). The vendor's IM servers can't be reached, so this
 * process holds the IM service itself: sign-in accepts any non-empty account and token (the
 * vendor's sign-in is not rebuilt), and messages, recent contacts and history live in memory
 * (MsgService). Results reach callbacks and observers on the main thread, as the SDK delivers them.
 */
public class NIMClient {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private static Context context;
    private static SDKOptions options;
    private static String account = "";
    private static boolean notificationOn = true;
    private static StatusBarNotificationConfig notificationConfig;

    public static void init(Context appContext, LoginInfo autoLogin, SDKOptions sdkOptions) {
        context = appContext;
        options = sdkOptions;
        if (autoLogin != null) {
            signIn(autoLogin, null);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            try {
                service = type.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no such service: " + type, e);
            }
            SERVICES.put(type, service);
        }
        return (T) service;
    }

    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }

    public static SDKOptions getOptions() {
        return options;
    }

    /** The signed-in account, "" when none. */
    public static String getAccount() {
        return account;
    }

    /** Signs in: a non-empty account and token are accepted. */
    public static AbortableFuture<LoginInfo> signIn(final LoginInfo info, final RequestCallback<LoginInfo> callback) {
        final boolean[] aborted = {false};
        getService(AuthServiceObserver.class).notifyStatus(StatusCode.LOGINING);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (aborted[0]) {
                    return;
                }
                if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                    getService(AuthServiceObserver.class).notifyStatus(StatusCode.PWD_ERROR);
                    if (callback != null) {
                        callback.onFailed(ResponseCode.RES_EUNAUTHORIZED);
                    }
                    return;
                }
                account = info.getAccount();
                getService(AuthServiceObserver.class).notifyStatus(StatusCode.LOGINED);
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }
        });
        return new AbortableFuture<LoginInfo>() {
            @Override
            public boolean abort() {
                aborted[0] = true;
                return true;
            }

            @Override
            public void setCallback(RequestCallback<LoginInfo> ignored) {
            }
        };
    }

    public static void signOut() {
        account = "";
        getService(AuthServiceObserver.class).notifyStatus(StatusCode.UNLOGIN);
    }

    /** Runs on the main thread after the current event, as SDK results arrive. */
    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
