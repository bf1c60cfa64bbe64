/*
 * Sets up the app's process-wide services once, in onCreate: activity tracking, the image engine,
 * the upgrade SDK and manager, chat, the gateway client and Umeng push. It also publishes the
 * Application as a static Context for code that has none of its own. ApiRequestBiz, for one, reads
 * its base URL through getAppContext().
 */
package cn.com.fenroto.educloudstardard;

import android.app.Application;
import android.content.Context;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

import app.cloud.ActivityTracker;
import app.cloud.PushMessageHandler;
import app.cloud.PushNotificationClickHandler;
import app.cloud.PushRegisterCallback;
import app.cloud.util.ApiClient;
import app.engine.GlideEngine;
import app.manager.ImageManager;
import app.nim.chat.init.NimChatInitManager;
import app.upgrade3.UpgradeManager;
import app.upgrade3.UpgradeSdk;
import cn.com.fenroto.szeducloudstardard.R;

public class CloudApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate and before any init call, so code that those calls run
        // can already use getAppContext().
        appContext = this;
        // activity 生命周期管理
        registerActivityLifecycleCallbacks(new ActivityTracker(this));
        // 图片加载引擎
        ImageManager.getInstance().setEngine(new GlideEngine(this));
        // 应用升级: the notification shows the channelId argument as its text and files itself
        // under the channelName argument
        UpgradeSdk.initWithCredentials(this, getString(R.string.upgrade_app_key), getString(R.string.upgrade_platform),
                getString(R.string.upgrade_host_url), getString(R.string.upgrade_gateway_url));
        // Runs after UpgradeSdk.initWithCredentials above. The last argument is the package name
        // with ".upgrade.fileprovider" appended.
        UpgradeManager.getInstance().init(R.drawable.ic_upgrade_notification, getString(R.string.app_name),
                "正在下载新版本", "upgrade", getPackageName() + ".upgrade.fileprovider");
        // 聊天
        NimChatInitManager.getInstance().init(this);
        // 网关
        ApiClient.getInstance().initRetrofit();
        // 友盟推送
        UMConfigure.init(this, getString(R.string.umeng_app_key), getString(R.string.umeng_channel),
                UMConfigure.DEVICE_TYPE_PHONE, getString(R.string.umeng_message_secret));
        // Push is set up only after UMConfigure.init above.
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new PushMessageHandler(this));
        pushAgent.setNotificationClickHandler(new PushNotificationClickHandler(this));
        // Both handlers are attached before register is called.
        pushAgent.register(new PushRegisterCallback(this));
    }
}
