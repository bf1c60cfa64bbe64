/*
 * Shows upgrade notifications, all under id 0, so each new one replaces the one before. show
 * builds a plain notification with text and an optional tap action, while updateProgress keeps one
 * RemoteViews layout with a title, percent text and progress bar and reposts it on each call.
 * Builder collects icon, title, text and channel id and copies them in through the static apply
 * helpers. On Android O and later every build registers a high-importance channel with the current
 * channel id and title before the notification is created.
 */
package app.upgrade3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.header.upgrade.R;

public class UpgradeNotifier {
    public final static String DEFAULT_CHANNEL_ID = "UpgradeNotification";
    public String title = "";
    public String channelId = "";
    public String contentText = "";
    public int smallIcon;
    public Context context;
    public NotificationManager notificationManager;
    public Notification notification;
    public RemoteViews remoteViews;

    /**
     * The system NotificationManager is fetched once here, and every post and cancel goes through
     * it.
     */
    public UpgradeNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Used by Builder.build to copy each collected value into the private fields.
     */
    public static void applyTitle(UpgradeNotifier notifier, String title) {
        notifier.setTitle(title);
    }

    public static void applyText(UpgradeNotifier notifier, String contentText) {
        notifier.setContentText(contentText);
    }

    public static void applyChannelId(UpgradeNotifier notifier, String channelId) {
        notifier.setChannelId(channelId);
    }

    public static void applySmallIcon(UpgradeNotifier notifier, int smallIcon) {
        notifier.setSmallIcon(smallIcon);
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void setContentText(String contentText) {
        this.contentText = contentText;
    }

    private void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    private void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * On O and later a notification needs an existing channel, so one is created on each build;
     * creating one with an id that already exists adds no second channel. Below O the builder's
     * channel argument is ignored by NotificationCompat.
     */
    private NotificationCompat.Builder buildNotification() {
        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //     适配Android 8.0的通知
            NotificationChannel channel = new NotificationChannel(channelId, title,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context, contentText);
        }
        builder.setSmallIcon(smallIcon).setPriority(NotificationCompat.PRIORITY_DEFAULT).setOnlyAlertOnce(true).setWhen(System.currentTimeMillis());
        return builder;
    }

    public void cancelAll() {
        if (null != notificationManager) {
            notificationManager.cancelAll();
        }
    }

    public void show(String contentText, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = buildNotification();
        builder.setContentTitle(title).setContentText(contentText);
        if (null != pendingIntent) {
            builder.setContentIntent(pendingIntent);
        }
        notification = builder.build();
        // Marking it ongoing keeps the user from swiping it away, so it stays until replaced under
        // id 0 or removed by cancelAll.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(0, notification);
    }

    /**
     * The layout is inflated once and its title fixed on the first call, and later calls change
     * only the percent text and the bar, whose maximum is 100, so progress 45 shows "45%" and a
     * bar filled 45 of 100. If show has already run, its notification is reused; otherwise a base
     * one is built once here.
     */
    public void updateProgress(int progress) {
        if (null == remoteViews) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.hf_upgrade_notification_download);
            remoteViews.setTextViewText(R.id.tv_title, title + "正在下载...");
        }
        remoteViews.setTextViewText(R.id.tv_percent, progress + "%");
        remoteViews.setProgressBar(R.id.pb_progress, 100, progress, false);
        if (null == notification) {
            NotificationCompat.Builder builder = buildNotification();
            builder.setContentText(contentText);
            notification = builder.build();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }
        // contentView replaces the standard layout, and posting again under id 0 updates the
        // notification in place.
        notification.contentView = remoteViews;
        notificationManager.notify(0, notification);
    }

    public final static class Builder {

        public String title;
        public String text;
        public String channelId;
        public int smallIcon;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
        }

        /**
         * Copies each collected value into a new notifier; any value never set arrives as null,
         * replacing the notifier's empty-string defaults.
         */
        public UpgradeNotifier build(Context context) {
            UpgradeNotifier notifier = new UpgradeNotifier(context);
            applySmallIcon(notifier, smallIcon);
            applyTitle(notifier, title);
            applyText(notifier, text);
            applyChannelId(notifier, channelId);
            return notifier;
        }

    }
}
