/*
 * Helpers for notification setup: createNotificationChannelOnO registers a channel on Android 8.0
 * and later, and openNotification sends the user to a system settings screen where notifications
 * can be turned back on. openNotification checks the "文件下载" channel, the id that DownloadService
 * posts to, and picks the settings screen by API level.
 */
package com.pribetia.picsdk.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class NotificationChannelCreateUtils {

    public static final int NO_REMIND_TO_OPEN_NOTIFICATION = -1;
    public static final int REMINF_TO_OPEN_NOTIFICATION = 1;

    /**
     * 设置notification的channel属性,仅8.0以上操作
     */
    public static void createNotificationChannelOnO(Context context, String id, String name, int importance) {
        // Channels do not exist below Android 8.0, so the call does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            } else {
                // On 8.0 and later a missing manager is reported by throwing, not by quietly
                // skipping the channel.
                throw new IllegalArgumentException("manager 为null！");
            }
        }
    }

    /**
     * 通知未开启时跳转至app通知设置页面
     */
    public static void openNotification(Context context) {
        // When notifications are already enabled, no settings page is opened.
        boolean mOpenNotification = NotificationManagerCompat.from(context).areNotificationsEnabled();
        Intent intent = new Intent();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        //通知已开启时直接返回
        if (mOpenNotification) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //跳转指定的通道
            NotificationChannel channel = manager.getNotificationChannel("文件下载");
            // If that one channel is switched off (IMPORTANCE_NONE), its own settings page opens;
            // otherwise the app-wide notification page is used.
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } else {
                //进入app通知界面
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // This branch covers API 21 up to 25, since 26 and above are handled above, and it
            // passes the uid as well as the package.
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // Below API 21 the code opens the app's details screen, addressed by a package URI.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from such a context requires it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
