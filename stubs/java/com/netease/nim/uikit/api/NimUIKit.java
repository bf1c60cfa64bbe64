package com.netease.nim.uikit.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.api.model.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.OnlineStateContentProvider;
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver;
import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.session.P2PMessageActivity;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the NetEase IM UIKit's entry point: sign-in through the IM SDK, the app's
 * providers, the observer registries and the P2P chat page.
 */
public class NimUIKit {

    /** Observers of one kind of change. */
    public static class ObserverRegistry<T> {
        private final List<T> observers = new CopyOnWriteArrayList<>();

        public void registerObserver(T observer, boolean register) {
            observers.remove(observer);
            if (register) {
                observers.add(observer);
            }
        }
    }

    private static final ObserverRegistry<ContactChangedObserver> CONTACTS = new ObserverRegistry<>();
    private static final ObserverRegistry<UserInfoObserver> USER_INFO = new ObserverRegistry<>();

    private static Context context;
    private static UIKitOptions options;
    private static LocationProvider locationProvider;
    private static CustomPushContentProvider pushContentProvider;
    private static OnlineStateContentProvider onlineStateContentProvider;

    public static void init(Context appContext, UIKitOptions uiKitOptions) {
        context = appContext;
        options = uiKitOptions;
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        pushContentProvider = provider;
    }

    public static void setOnlineStateContentProvider(OnlineStateContentProvider provider) {
        onlineStateContentProvider = provider;
    }

    public static String getAccount() {
        return NIMClient.getAccount();
    }

    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        return NIMClient.signIn(loginInfo, callback);
    }

    public static void logout() {
        NIMClient.signOut();
    }

    public static ObserverRegistry<ContactChangedObserver> getContactChangedObservable() {
        return CONTACTS;
    }

    public static ObserverRegistry<UserInfoObserver> getUserInfoObservable() {
        return USER_INFO;
    }

    /** Opens the chat page with account. */
    public static void startP2PSession(Context from, String account) {
        Intent intent = new Intent(from, P2PMessageActivity.class).putExtra(P2PMessageActivity.EXTRA_ACCOUNT, account);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }
}
