/*
 * Reads and writes notification settings in the chat module's preferences file; the status bar
 * config is kept as Gson JSON under one key.
 */
package app.nim.chat.init.config.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import app.cloud.util.GsonHolder;
import app.nim.chat.init.AppConfig;

/**
 * 通知栏提醒设置, kept in the chat module's preferences.
 */
public class NotificationSettings {

    /**
     * Needs AppConfig.init to have run first, because application is read on every call.
     */
    private static SharedPreferences prefs() {
        return AppConfig.application.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getNotificationToggle() {
        // Reminders count as on until a value has been saved under this key.
        return prefs().getBoolean("notification_toggle", true);
    }

    /** Null when none was saved. */
    public static StatusBarNotificationConfig getStatusConfig() {
        return GsonHolder.getGson().fromJson(prefs().getString("status_config", ""), StatusBarNotificationConfig.class);
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        // Stores the whole config object as JSON, which getStatusConfig reads back with the same
        // Gson.
        prefs().edit().putString("status_config", GsonHolder.getGson().toJson(config)).apply();
    }
}
