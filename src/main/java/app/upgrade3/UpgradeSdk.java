/*
 * Static entry point that stores the Application and credentials in shared config, then hands
 * checks and downloads to one lazily built Upgrader. init or initWithCredentials must run first,
 * because VersionInfoTask reads the stored application; both also start a server-time sync.
 * release tears down the manager so the next call builds a fresh one.
 */
package app.upgrade3;

import android.app.Application;
import android.content.Context;

import app.upgrade2.Upgrader;
import app.upgrade.callback.UpgradeCallback;
import app.upgrade.callback.UpgradeCheckListener;

/**
 * @Description: upgrade business util
 */
public class UpgradeSdk {

    public static String TAG = "UpgradeManager";

    public static Application application;

    public static Upgrader manager;

    public static void init(Application app, String appKey, String platform) {
        application = app;
        UpgradeConfig.appKey = appKey;
        UpgradeConfig.platform = platform;
        TimeManager.getInstance().syncServerTime();
    }

    /**
     * Synchronized so that concurrent first calls create and initialise a single UpgradeBusiness.
     */
    public static synchronized Upgrader getManager() {
        if (manager == null) {
            manager = new UpgradeBusiness();
            manager.init();
        }
        return manager;
    }

    public static void check(UpgradeCheckListener listener) {
        getManager().check(listener);
    }

    /**
     * Same as init, but also sets the host and gateway URLs.
     */
    public static void initWithCredentials(Application app, String appKey, String platform, String hostUrl, String gatewayUrl) {
        application = app;
        UpgradeConfig.appKey = appKey;
        UpgradeConfig.platform = platform;
        UpgradeConfig.hostUrl = hostUrl;
        UpgradeConfig.gatewayUrl = gatewayUrl;
        TimeManager.getInstance().syncServerTime();
    }

    /**
     * Starts the download flow on the manager: the offered package goes to dir/apkName.
     */
    public static void download(String dir, String apkName, UpgradeCallback callback) {
        getManager().download(dir, apkName, callback);
    }

    public static String getDeviceInfo(Context context) {
        return UpgradeManager.getInstance().getDeviceId(context);
    }


    public static void release() {
        UpgradeManager.getInstance().release();
        if (manager != null) {
            // Setting the field to null after destroy lets getManager rebuild and re-initialise
            // the manager on next use.
            manager.destroy();
            manager = null;
        }
    }


}
