/*
 * Sets up the NetEase IM SDK and UI kit, signs the host's user in from JSON, and keeps a cache of
 * recent conversations that it reports back as JSON. Callers start with init, then loginWithJson
 * or checkRelationFromJson. Those parse the JSON, query the account server over HTTP and hand the
 * reply to callback objects that hold this manager. loginOrRefreshContacts and handleLoginInfo
 * then choose between logging in, refreshing contacts and opening the chat page. pendingAccount
 * carries the chat target across an asynchronous login, and loginFuture holds the login in flight.
 * After registerObservers(true), SDK events update recentContacts, which is re-sorted newest first
 * and pushed to at most one registered RecentContactListener.
 */
package app.nim.chat.init;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.bean.ChatterInfoBean;
import com.netease.nim.uikit.business.ChatterInfoManager;
import com.netease.nim.uikit.business.contact.core.query.PinYin;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.util.NIMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.nim.chat.init.account.SessionCleaner;
import app.nim.chat.init.api.ApiUrlBuilder;
import app.cloud.util.GsonHolder;
import app.nim.chat.init.common.util.sdk.AppInitializer;
import app.nim.chat.init.config.prefs.NotificationSettings;
import app.nim.chat.init.contact.DataInitializer;
import app.nim.chat.init.model.ChatRelation;
import app.nim.chat.init.model.ChatRelationResponse;
import app.nim.chat.init.model.UserExistResponse;
import app.nim.chat.init.online.OnlineStateProvider;
import app.nim.chat.init.push.PushContentProvider;
import app.nim.chat.init.session.ChatNavigator;
import app.nim.chat.init.session.LocationProvider;

import com.header.chat.nim.bean.ConversationBean;
import com.header.chat.nim.bean.ConversationListResultBean;

public class NimChatInitManager {

    /**
     * SingletonHolder is loaded on the first execution of Singleton.getInstance()
     * or the first access to SingletonHolder.INSTANCE, not before.
     */
    private static final class SingletonHolder {

        /**
         * Built when SingletonHolder is first loaded, so every getInstance call after that returns
         * this same object. JVM class initialisation makes that first creation happen once, even
         * with several threads.
         */
        public static final NimChatInitManager INSTANCE = new NimChatInitManager();

        public static NimChatInitManager getInstance() {
            return INSTANCE;
        }

    }

    public NimChatInitManager() {

    }

    /**
     * 获取单例
     */
    public static NimChatInitManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public static final String TAG = "NimChatInitManager";

    /**
     * 上下文
     */
    public Application application;

    /**
     * 是否进行SDK初始化
     */
    public boolean initialized;

    /***正在等待登录******/
    public AbortableFuture<LoginInfo> loginFuture;

    /**
     * 等待登录账号
     */
    public String pendingAccount;

    /**
     * 登录状态监听回调
     */
    public List<LoginListener> loginListeners;

    /***最近联系人回调**/
    public List<RecentContactListener> recentContactListeners;

    /***最近联系人数据*/
    public List<RecentContact> recentContacts;

    public Map<String, RecentContact> recentContactMap;

    /**
     * 最近联系人排序
     */
    public static Comparator<RecentContact> comp = new Comparator<RecentContact>() {
        @Override
        public int compare(RecentContact o1, RecentContact o2) {
            // Sorts newest first: with o1 at time 200 and o2 at 100 the difference is 100, so the
            // result is -1 and o1 comes first. Only the sign of the long difference is returned,
            // so a large gap is never cut down into a wrong int.
            long time = o1.getTime() - o2.getTime();
            return time == 0 ? 0 : (time > 0 ? -1 : 1);
        }
    };


    /**
     * 用户资料变化监听
     */
    public UserInfoObserver userInfoObserver;

    /**
     * Set at the start of checkRelationFromJson and read by enterChatPage to log how many
     * milliseconds passed before the chat page opened.
     */
    public long startTime;

    public static final long DEFAULT_VALUE = 1L;


    /**
     * Unregisters the SDK and UI kit observers, drops the pending chat target and all listeners,
     * and wipes session data. initialized stays true, so a later init call only logs and returns,
     * and the SDK is not set up again.
     */
    public void release() {
        registerObservers(false);
        pendingAccount = null;
        NimHttpClient.getInstance().release();

        if (loginListeners != null) {
            loginListeners.clear();
        }

        if (recentContactListeners != null) {
            recentContactListeners.clear();
        }
        clearSessionState();
        ChatterInfoManager.get().reset();
    }

    /***注销的时候清除会话数据*/
    public void clearSessionState() {
        pendingAccount = null;
        SessionCleaner.clear();
    }

    /**
     * 初始或化
     */
    public void init(Application application) {
        initSdk(application);
    }

    private void initSdk(Application application) {
        // Repeated init calls only log and return, because the flag is set before any SDK work
        // below.
        if (initialized) {
            AbsNimLog.d(TAG, "\u5df2\u7ecf\u521d\u59cb\u5316\u4e86===========");
            return;
        }

        initialized = true;

        this.application = application;

        AppConfig.init(application);

        SDKOptions options = new SDKOptions();
        // Revoke tips and notification texts for incoming messages are produced by
        // RevokeTipNotifier.
        options.messageNotifierCustomization = new RevokeTipNotifier();
        // Runs in every process of the app and passes null for the login info; sign-in happens
        // later through doLogin.
        NIMClient.init(application, null, options);

        AppInitializer.init(application);

        // PinYin, the UI kit and SdkStateManager are set up only in the main process; other
        // processes stop after the SDK core and AppInitializer.
        if (NIMUtil.isMainProcess(application)) {
            PinYin.init(application);
            PinYin.validate();

            // 初始化uikit功能
            initUIKit();

            // 初始化消息提醒
            SdkStateManager.getInstance().register(true);
        }
    }

    /**
     * Static helper so callers can check the process without an instance; it delegates to NIMUtil.
     */
    public static boolean isMainProcess(Context context) {
        return NIMUtil.isMainProcess(context);
    }


    /**
     * Runs after NIMClient.init and AppInitializer, and only in the main process. It installs the
     * app's providers for location, push content and online state, plus the chat and contact
     * customisations.
     */
    private void initUIKit() {
        // 初始化
        NimUIKit.init(application, createUIKitOptions());

        // 设置地理位置提供者
        NimUIKit.setLocationProvider(new LocationProvider());

        // 会话窗口的定制初始化。
        ChatNavigator.init();

        // 通讯录列表定制初始化
        DataInitializer.init();

        // 设置Push内容提供者。
        NimUIKit.setCustomPushContentProvider(new PushContentProvider());

        // 设置在线状态内容提供者。
        NimUIKit.setOnlineStateContentProvider(new OnlineStateProvider());
    }


    private UIKitOptions createUIKitOptions() {
        // 设置app图片/音频/日志等缓存目录
        UIKitOptions options = new UIKitOptions();
        // The cache directory is the storage dir plus "/app", e.g. a storage dir of /data/x gives
        // /data/x/app.
        options.appCacheDir = StorageUtil.getStorageDir(application) + "/app";

        return options;
    }

    /**
     * 通知栏提醒配置，没有保存的配置时使用默认配置
     */
    private void initNotificationConfig() {
        NIMClient.toggleNotification(NotificationSettings.getNotificationToggle());
        StatusBarNotificationConfig config = NotificationSettings.getStatusConfig();
        if (config == null) {
            config = AppConfig.createNotificationConfig();
            NotificationSettings.setStatusConfig(config);
        }
        NIMClient.updateStatusBarNotificationConfig(config);
    }


    /**
     * Signs the host's user in from a JSON ChatterInfoBean. Nothing happens before init, or with a
     * null context or empty JSON. If the bean's id matches the current UI kit account, it only
     * refreshes recent contacts; otherwise it asks the server whether the account exists.
     */
    public void loginWithJson(Context context, String loginJson) {

        if (!initialized) {
            AbsNimLog.d(TAG, "\u672a\u521d\u59cb\u5316==========");
            return;
        }

        if (context == null) {
            AbsNimLog.d(TAG, "\u53c2\u6570\u4e3a\u7a7a==========");
            return;
        }

        if (TextUtils.isEmpty(loginJson)) {
            AbsNimLog.d(TAG, "\u53c2\u6570\u4e3a\u7a7a==========");
            return;
        }

        // Gson throws JsonSyntaxException on malformed JSON and returns null for input such as the
        // literal null, which the next check catches.
        ChatterInfoBean keeperBean = GsonHolder.getGson().fromJson(loginJson,
                new TypeToken<ChatterInfoBean>() {
                }.getType());

        if (keeperBean == null) {
            AbsNimLog.d(TAG, "\u53c2\u6570\u4e3a\u7a7a==========");
            return;
        }

        // Both checks are needed: an empty current account never counts as a match, even when the
        // bean's id is also empty.
        if (!TextUtils.isEmpty(NimUIKit.getAccount()) && TextUtils.equals(NimUIKit.getAccount(), keeperBean.id)) {
            AbsNimLog.d(TAG, "\u8d26\u53f7\u5df2\u767b\u5f55==========");
            queryRecentContacts();
        } else {
            checkAccountExists(context, keeperBean.id, keeperBean.token);
        }
    }

    /**
     * Asks the account server whether keeperId exists, sending userId and ssoToken as query
     * parameters. UserExistCallback receives the reply together with this manager and the context.
     */
    private void checkAccountExists(Context context, String keeperId, String ssoToken) {

        // A missing id reports code 404 to every non-null login listener, and no request is sent.
        if (context == null || TextUtils.isEmpty(keeperId)) {

            AbsNimLog.d(TAG, "createRelationShip  \u53c2\u6570\u4e3a\u7a7a=============");
            if (loginListeners != null) {
                for (int i = 0; i < loginListeners.size(); i++) {
                    if (loginListeners.get(i) != null) {
                        loginListeners.get(i).onLoginFailed(404);
                    }
                }
            }
            return;

        }

        NimHttpClient.getInstance().init(context);

        String url = ApiUrlBuilder.build("/account/is-exist");

        NimHttpClient.getInstance().init(application);
        Map<String, String> sendParam = new HashMap<>();
        sendParam.put("userId", keeperId);
        sendParam.put("ssoToken", ssoToken);

        String newUrl = buildUrlWithParams(url, sendParam);
        NimHttpClient.getInstance().execute(newUrl,
                null, null,
                false, new UserExistCallback(this, context));

    }

    /**
     * Logs in whenever no account or a different account is active. It refreshes recent contacts
     * only when the same account is already logged in. In every case it clears pendingAccount, so
     * no chat page follows.
     */
    private void loginOrRefreshContacts(Context context, UserExistResponse.AccountParams accountParams) {
        if (TextUtils.isEmpty(NimUIKit.getAccount())) {
            AbsNimLog.d(TAG, "\u8d26\u53f7\u672a\u767b\u5f55==========");
            pendingAccount = null;
            login(context, accountParams.getAccount(), accountParams.getToken());
        } else {

            if (TextUtils.equals(NimUIKit.getAccount(), accountParams.getAccount())) {
                AbsNimLog.d(TAG, "\u8d26\u53f7\u5df2\u767b\u5f55==========");
                queryRecentContacts();
            } else {
                pendingAccount = null;
                login(context, accountParams.getAccount(), accountParams.getToken());
            }
        }
    }


    /**
     * Keeps at most one listener: the list is cleared before adding, so each call replaces the
     * previous listener. A null argument leaves the current one in place.
     */
    public void registerLoginListener(LoginListener listener) {

        if (listener == null) {
            return;
        }

        if (loginListeners == null) {
            loginListeners = new ArrayList<>();
        }

        loginListeners.clear();
        loginListeners.add(listener);
    }

    /**
     * Same replace-on-register rule as registerLoginListener: at most one recent-contact listener
     * is kept.
     */
    public void registerRecentContactListener(RecentContactListener listener) {

        if (listener == null) {
            return;
        }

        if (recentContactListeners == null) {
            recentContactListeners = new ArrayList<>();
        }

        recentContactListeners.clear();
        recentContactListeners.add(listener);
    }

    /**
     * Starts the open-chat flow from a JSON ChatRelation naming sender and receiver. It needs
     * init, a context and both parties; when a check fails it only logs and does not tell the
     * listeners.
     */
    public void checkRelationFromJson(Context context, String relationShipJson) {

        // Recorded before the guards, so even a rejected call resets the timer that enterChatPage
        // uses.
        startTime = System.currentTimeMillis();

        if (!initialized) {
            AbsNimLog.d(TAG, "\u672a\u521d\u59cb\u5316==========");
            return;
        }

        if (context == null) {
            AbsNimLog.d(TAG, "\u53c2\u6570\u4e3a\u7a7a==========");
            return;
        }

        if (TextUtils.isEmpty(relationShipJson)) {
            AbsNimLog.d(TAG, "\u53c2\u6570\u4e3a\u7a7a==========");
            return;
        }

        ChatRelation relationShipRequest = GsonHolder.getGson().fromJson(relationShipJson,
                new TypeToken<ChatRelation>() {
                }.getType());

        if (relationShipRequest == null) {
            AbsNimLog.d(TAG, "\u53c2\u6570\u4e3a\u7a7a==========");
            return;
        }

        if (relationShipRequest.sender == null) {
            AbsNimLog.d(TAG, "\u53d1\u9001\u8005\u4fe1\u606f\u4e3a\u7a7a==========");
            return;
        }


        if (relationShipRequest.receiver == null) {
            AbsNimLog.d(TAG, "\u63a5\u6536\u8005\u4e3a\u7a7a==========");
            return;
        }

        queryTalkBothRelation(context, relationShipRequest);
    }

    /**
     * Repeats the null checks so it can report failure (404) to login listeners. It then asks the
     * server for the pair's chat relation and passes the reply to ChatRelationCallback.
     */
    private void queryTalkBothRelation(Context context, ChatRelation relationShipRequest) {

        if (context == null || relationShipRequest == null ||
                relationShipRequest.receiver == null ||
                relationShipRequest.sender == null) {

            AbsNimLog.d(TAG, "createRelationShip  \u53c2\u6570\u4e3a\u7a7a=============");
            if (loginListeners != null) {
                for (int i = 0; i < loginListeners.size(); i++) {
                    if (loginListeners.get(i) != null) {
                        loginListeners.get(i).onLoginFailed(404);
                    }
                }
            }
            return;

        }


        NimHttpClient.getInstance().init(context);

        String url = ApiUrlBuilder.build("/account/get-talk-both");

        NimHttpClient.getInstance().init(application);
        Map<String, String> sendParam = new HashMap<>();
        // userId and ssoToken come from the sender, fuserId from the receiver; only the sender's
        // token is sent.
        sendParam.put("userId", relationShipRequest.sender.id);
        sendParam.put("fuserId", relationShipRequest.receiver.id);
        sendParam.put("ssoToken", relationShipRequest.sender.token);

        String newUrl = buildUrlWithParams(url, sendParam);
        NimHttpClient.getInstance().execute(newUrl,
                null, null,
                false, new ChatRelationCallback(this, relationShipRequest, context));

    }

    /**
     * pendingAccount holds the chat target while a login is in flight. It is cleared only in
     * enterChatPage, release, clearSessionState and loginOrRefreshContacts.
     */
    void handleLoginInfo(Context context, ChatRelationResponse.LoginParams loginData) {

        // Three cases. With no account yet, it remembers the chat target and logs in. With the
        // same account, it opens the chat at once. With a different account, it wipes the old
        // session data, remembers the target and logs in again.
        if (TextUtils.isEmpty(NimUIKit.getAccount())) {

            AbsNimLog.d(TAG, "\u8d26\u53f7\u672a\u767b\u5f55==========");

            // Stored before login so the chat target outlives the asynchronous login call.
            pendingAccount = loginData.getChatAccount();
            login(context, loginData.getAccount(), loginData.getToken());

        } else {
            AbsNimLog.d(TAG, "\u6709\u8d26\u53f7\u5df2\u767b\u5f55==========");
            if (TextUtils.equals(NimUIKit.getAccount(), loginData.getAccount())) {
                AbsNimLog.d(TAG, "\u8d26\u53f7\u5df2\u767b\u5f55==========");
                enterChatPage(context, loginData.getChatAccount());

            } else {
                AbsNimLog.d(TAG, "\u8d26\u4e0d\u4e00\u6837\u9000\u51fa\u767b\u5f55==========");
                SessionCleaner.clear();
                pendingAccount = loginData.getChatAccount();
                login(context, loginData.getAccount(), loginData.getToken());
            }
        }

    }

    /**
     * Signs in with the IM account and token that the account server answered, then opens the
     * chat with the receiver when the answer names one.
     */
    static void handleLoginInfo(NimChatInitManager manager, Context context, ChatRelationResponse.Data data) {
        // Maps the server data into LoginParams and delegates to the instance method above.
        manager.handleLoginInfo(context, new ChatRelationResponse.LoginParams(data.getReceiverAccount(),
                data.getSenderAccount(), data.getToken()));
    }

    /**
     * Removes one P2P conversation named by a JSON ChatterInfoBean, using its userId field rather
     * than id. It does nothing before init, with empty input or input that parses to null, or
     * while no account is logged in.
     */
    public void deleteRecentSession(String sessionParam) {
        if (!initialized) {
            AbsNimLog.d(TAG, "\u672a\u521d\u59cb\u5316==========");
            return;
        }

        if (TextUtils.isEmpty(sessionParam)) {
            AbsNimLog.d(TAG, "\u53c2\u6570\u4e3a\u7a7a==========");
            return;
        }

        ChatterInfoBean keeperBean = GsonHolder.getGson().fromJson(sessionParam,
                new TypeToken<ChatterInfoBean>() {
                }.getType());

        if (keeperBean == null) {
            AbsNimLog.d(TAG, "\u53c2\u6570\u4e3a\u7a7a==========");
            return;
        }


        if (TextUtils.isEmpty(NimUIKit.getAccount())) {
            return;
        }

        AbsNimLog.d(TAG, "\u5220\u9664\u7528\u6237\u4f1a\u8bdd==useId========" + keeperBean.userId);

        // The recent contact is deleted only if it is in the cached list, matched by contact id
        // alone; the P2P history below is cleared either way.
        RecentContact recentContact = findRecentContact(keeperBean.userId);
        if (recentContact != null) {
            AbsNimLog.d(TAG, "\u83b7\u53d6\u5230\u7528\u6237==========" + recentContact.toString());
            NIMClient.getService(MsgService.class).deleteRecentContact(recentContact);
        }
        NIMClient.getService(MsgService.class).clearChattingHistory(keeperBean.userId, SessionTypeEnum.P2P);

        AbsNimLog.d(TAG, "\u5220\u9664\u6210\u529f\u5237\u65b0\u6d88\u606f==========");
        // Re-reads the list from the SDK so listeners get it after the deletion; if a query is
        // already running, this call is dropped.
        queryRecentContacts();

    }

    private void login(Context context, String account, String token) {
        doLogin(context, account, token);
    }

    /**
     * Only one login is kept in flight: an earlier future is aborted and forgotten before the new
     * one starts.
     */
    private void doLogin(Context context, final String account, String token) {
        if (loginFuture != null) {
            loginFuture.abort(); // try to cancel the request
            clearLoginFutureInstance();
        }

        LoginInfo loginInfo = new LoginInfo(account, token);
        // Observers are registered before the login request, so the status and recent-contact
        // events it triggers are caught.
        registerObservers(true);
        loginFuture = NimUIKit.login(loginInfo, new LoginRequestCallback(this, context));
    }

    /**
     * Opens the chat with account through ChatNavigator and logs the time since startTime. It then
     * clears pendingAccount because the target has been reached.
     */
    void enterChatPage(Context context, String account) {
        ChatNavigator.startChat(context, account);
        AbsNimLog.d(TAG, "\u8fdb\u5165\u804a\u5929\u9875\u9762\u82b1\u8d39\u65f6\u95f4=====" + (System.currentTimeMillis() - startTime));
        pendingAccount = null;
    }


    /**
     * 注册监听相关===============================================================================
     */
    private void registerObservers(boolean register) {

        // 用户状态变化
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);

        //消息相关的事件
        MsgServiceObserve msgOb = NIMClient.getService(MsgServiceObserve.class);
        // 最近联系人列表
        msgOb.observeRecentContact(recentContactObserver, register);
        //消息是否发送成功
        msgOb.observeMsgStatus(messageStatusObserver, register);
        //添加删除联系人
        NimUIKit.getContactChangedObservable().registerObserver(contactChangedObserver, register);
        //删除会话
        msgOb.observeRecentContactDeleted(recentContactDeletedObserver, register);

        // Registering also starts a fresh recentContactMap and adds the user info observer;
        // unregistering removes only the user info observer.
        if (register) {
            recentContactMap = new HashMap<>(3);
            registerUserInfoObserver();
        } else {
            unregisterUserInfoObserver();
        }


    }

    /**
     * 状态监听
     */

    public Observer<StatusCode> onlineStatusObserver = new OnlineStatusObserver();

    /**
     * 在线状态监听
     */
    private class OnlineStatusObserver implements Observer<StatusCode> {

        @Override
        public void onEvent(StatusCode statusCode) {
            // Statuses after which the SDK will not log in again on its own are only logged; every
            // other status reaches the login listeners as text.
            if (statusCode.wontAutoLogin()) {
                AbsNimLog.d(TAG, "doLogin 被踢了=======");
            } else {
                if (loginListeners != null) {
                    for (int i = 0; i < loginListeners.size(); i++) {
                        if (loginListeners.get(i) != null) {
                            loginListeners.get(i).onStatusChanged(statusCode.toString());
                        }
                    }
                }
            }
        }

    }

    public Observer<List<RecentContact>> recentContactObserver = new RecentContactsObserver();

    /**
     * 最近的消息
     */
    private class RecentContactsObserver implements Observer<List<RecentContact>> {

        @Override
        public void onEvent(List<RecentContact> messages) {
            // Each SDK batch is merged into the cache and pushed to listeners with a fresh unread
            // total.
            mergeRecentContacts(messages);
        }

    }

    public Observer<IMMessage> messageStatusObserver = new MessageStatusObserver();

    /**
     * 消息是否发送成功
     */
    private class MessageStatusObserver implements Observer<IMMessage> {

        @Override
        public void onEvent(IMMessage message) {
            // Finds the conversation whose latest message is this one, by uuid; status changes of
            // other messages are ignored.
            int index = findRecentIndexByMessageId(message.getUuid());
            if (index >= 0) {
                RecentContact r = recentContacts.get(index);
                r.setMsgStatus(message.getStatus());
                // false skips the unread total; the list is only re-sorted and the JSON resent.
                notifyRecentContactsUpdated(false);
            }

        }
    }

    public Observer<RecentContact> recentContactDeletedObserver = new RecentContactDeletedObserver();

    /**
     * 删除联系人会话
     */
    private class RecentContactDeletedObserver implements Observer<RecentContact> {
        @Override
        public void onEvent(RecentContact recentContact) {
            // Before any query or merge there is no list to remove from.
            if (recentContact != null && recentContacts != null) {
                // Removing inside the for-each is safe only because the method returns right
                // after the removal.
                for (RecentContact item : recentContacts) {
                    if (TextUtils.equals(item.getContactId(), recentContact.getContactId())
                            && (item.getSessionType() == recentContact.getSessionType())) {
                        recentContacts.remove(item);
                        notifyRecentContactsUpdated(true);
                        return;
                    }
                }
            }
        }
    }


    public ContactChangedObserver contactChangedObserver = new EmptyContactChangedObserver();

    /**
     * Registered with the UI kit but ignores every contact and blacklist change.
     */
    private class EmptyContactChangedObserver implements ContactChangedObserver {

        @Override
        public void onAddedOrUpdatedFriends(List<String> accounts) {

        }

        @Override
        public void onDeletedFriends(List<String> account) {

        }

        @Override
        public void onAddUserToBlackList(List<String> account) {

        }

        @Override
        public void onRemoveUserFromBlackList(List<String> account) {

        }
    }


    /**
     * 注册用户资料变化监听
     */
    private void registerUserInfoObserver() {
        // Created once and reused, so the same object is later unregistered.
        if (userInfoObserver == null) {
            userInfoObserver = new EmptyUserInfoObserver();
        }

        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, true);
    }

    private void unregisterUserInfoObserver() {
        if (userInfoObserver != null) {
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, false);
        }
    }

    private class EmptyUserInfoObserver implements UserInfoObserver {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
        }
    }


    /**
     * Replaces the cache with the SDK's full recent contact list. The querying flag drops
     * overlapping calls: a call made while one is pending returns at once and gets no separate
     * result.
     */
    void queryRecentContacts() {
        if (querying) {
            return;
        }

        querying = true;
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {

                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable e) {
                        // A failed code or a null list leaves the cache untouched. It reports e to
                        // the login listeners, not to the recent-contact listeners.
                        if (code != ResponseCode.RES_SUCCESS || recents == null) {

                            // querying is reset only after the listeners return, so a throwing
                            // listener leaves it stuck at true.
                            for (int i = 0; loginListeners != null && i < loginListeners.size(); i++) {
                                if (loginListeners.get(i) != null) {
                                    loginListeners.get(i).onException(e);
                                }
                            }

                            querying = false;
                            return;
                        }

                        // The SDK list replaces the cache wholesale, then the unread total is
                        // recomputed.
                        recentContacts = recents;
                        notifyRecentContactsUpdated(true);
                        querying = false;
                    }
                });
    }


    public boolean querying = false;

    /**
     * Upserts each changed conversation by contact id and session type: a matching entry is
     * removed and the new one appended. The sort in notifyRecentContactsUpdated restores the
     * order. Example: cache [A t=5, B t=3] plus an update B t=9 gives [A, B], then [B t=9, A t=5].
     */
    private void mergeRecentContacts(final List<RecentContact> messages) {

        for (RecentContact r : messages) {

            int index = -1;
            // A merge before any query starts an empty cache, so later updates have a list to use.
            if (recentContacts == null) {
                recentContacts = new ArrayList<>();
            }

            if (recentContacts != null) {
                for (int i = 0; i < recentContacts.size(); i++) {
                    if (r.getContactId().equals(recentContacts.get(i).getContactId())
                            && r.getSessionType() == (recentContacts.get(i).getSessionType())) {
                        index = i;
                        break;
                    }
                }
            }

            if (index >= 0) {
                recentContacts.remove(index);
            }

            recentContacts.add(r);

        }


        notifyRecentContactsUpdated(true);

    }


    /**
     * 排序联系人数据
     */
    private void sortRecentContacts(List<RecentContact> list) {
        // An empty list is left as is.
        if (list.size() == 0) {
            return;
        }

        Collections.sort(list, comp);
    }


    /**
     * 刷新列表
     */
    private void notifyRecentContactsUpdated(boolean isUnreadCountChange) {
        // With no cache yet, no listener is called.
        if (recentContacts == null) {
            return;
        }

        // The list is sorted in place before the JSON is built, so listeners always see the newest
        // conversation first.
        sortRecentContacts(recentContacts);

        if (isUnreadCountChange) {
            // The total adds every conversation's unread count, e.g. counts 2, 0 and 3 give 5.
            int unreadNum = 0;
            for (RecentContact recentContact : recentContacts) {
                unreadNum += recentContact.getUnreadCount();
            }

            if (recentContactListeners != null && recentContactListeners.size() > 0) {
                for (int i = 0; i < recentContactListeners.size(); i++) {
                    if (recentContactListeners.get(i) != null) {
                        recentContactListeners.get(i).onUnreadCountChanged(unreadNum);
                    }
                }
            }

        }

        // The JSON is built even when no listener is registered.
        String recentContactJson = buildConversationListJson(recentContacts);

        if (recentContactListeners != null && recentContactListeners.size() > 0) {
            for (int i = 0; i < recentContactListeners.size(); i++) {
                if (recentContactListeners.get(i) != null) {
                    recentContactListeners.get(i).onRecentContactsChanged(recentContactJson);
                }
            }

        }

    }


    /**
     * Converts each conversation into a ConversationBean of strings (contact id, content, message
     * status, time, unread count) and wraps the list in a ConversationListResultBean. A null or
     * empty input yields the wrapper with an empty list.
     */
    private String buildConversationListJson(List<RecentContact> conversationList) {

        List<ConversationBean> conversationNew = new ArrayList<>();
        if (conversationList != null && conversationList.size() > 0) {
            for (int i = 0; i < conversationList.size(); i++) {
                RecentContact result = conversationList.get(i);
                // Time is the raw millisecond value written as decimal text.
                String time = String.valueOf(result.getTime());
                ConversationBean con = new ConversationBean(result.getContactId(), result.getContent(),
                        String.valueOf(result.getMsgStatus()), time, String.valueOf(result.getUnreadCount()));
                conversationNew.add(con);
            }
        }


        ConversationListResultBean conversationListResult = new ConversationListResultBean(conversationNew);
        Gson gs = GsonHolder.getGson();
        return gs.toJson(conversationListResult);
    }

    /**
     * Returns the index of the first conversation whose recent message id equals uuid, or -1 when
     * none matches or there is no cache.
     */
    private int findRecentIndexByMessageId(String uuid) {
        if (recentContacts == null) {
            return -1;
        }

        for (int i = 0; i < recentContacts.size(); i++) {
            if (TextUtils.equals(recentContacts.get(i).getRecentMessageId(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    void clearLoginFutureInstance() {
        loginFuture = null;
    }

    /**
     * Appends each entry as an encoded query parameter, in HashMap iteration order rather than
     * insertion order. A null url, or null or empty params, returns url unchanged. Example: base
     * with {userId=u1} gives base?userId=u1.
     */
    private String buildUrlWithParams(String url, Map<String, String> params) {
        if (url != null && params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();

            // 添加所有参数
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.get(key));
            }

            // 构建完整的URI并转换为字符串
            Uri uri = builder.build();
            return uri.toString();
        }
        return url;
    }

    /**
     * Searches by contact id alone and returns the first match of any session type; an empty id or
     * an empty cache returns null.
     */
    private RecentContact findRecentContact(String keeperId) {

        if (TextUtils.isEmpty(keeperId)) {
            return null;
        }

        if (recentContacts != null && recentContacts.size() > 0) {
            for (int i = 0; i < recentContacts.size(); i++) {

                if (TextUtils.equals(keeperId, recentContacts.get(i).getContactId())) {
                    return recentContacts.get(i);
                }
            }
        }

        return null;
    }


    /**
     * Receives the unread total and the conversation list as JSON from
     * notifyRecentContactsUpdated.
     */
    public interface RecentContactListener {
        void onUnreadCountChanged(int unreadCount);

        void onRecentContactsChanged(String json);
    }

    /**
     * onLoginFailed gets 404 from the parameter checks here; onException gets the throwable of a
     * failed recent-contact query.
     */
    public interface LoginListener {
        void onLoginSuccess();

        void onLoginFailed(int code);

        void onStatusChanged(String statusCode);

        void onException(Throwable e);
    }
}
