package app.nim.chat.init;

import android.app.Application;
import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The chat module's settings: the application, the last IM account and the default notification config.
 */
public class AppConfig {

    public static final String PREFS_NAME = "nim_app_config";

    /**
     * Null until init, and saveAccount throws before then.
     */
    public static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void saveAccount(String account) {
        application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("account", account).apply();
    }

    public static StatusBarNotificationConfig createNotificationConfig() {
        // Each call returns a fresh config with the library's defaults.
        return new StatusBarNotificationConfig();
    }
}
