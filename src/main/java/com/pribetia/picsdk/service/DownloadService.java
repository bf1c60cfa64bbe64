/*
 * Downloads a fixed zip file as "newapp.zip" when the service handles an intent, and mirrors the
 * transfer in notification 1 on the "文件下载" channel. onHandleIntent gets the notification manager,
 * then hands DownloadUtils a listener whose callbacks update the shared builder and
 * notificationManager fields. The builder is created only in downloadStart, so downloading and
 * downloadSuccess rely on DownloadUtils calling start before them, which it does for a successful
 * response.
 */
package com.pribetia.picsdk.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pribetia.picsdk.R;
import com.pribetia.picsdk.utils.DownloadUtils;
import com.pribetia.picsdk.utils.NotificationChannelCreateUtils;

public class DownloadService extends IntentService {
    public NotificationCompat.Builder builder;
    public NotificationManager notificationManager;


    public DownloadService() {
        super("DownloadFileService");

    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        DownloadUtils.getInstance().downloadFile(this, "https://downloads.example/appupdator/www/android/aphone_teacher/teacher.zip", "newapp.zip", new DownloadUtils.DownloadListener() {
            // Set only by downloadSuccess, so that downloadFinish, which DownloadUtils calls after
            // every outcome, knows whether to leave the success notification up.
            boolean succeeded;

            @Override
            public void downloadStart() {
                // On Android 8.0 and later the channel must exist before a notification posted to
                // it can show, and the builder below uses the same id.
                NotificationChannelCreateUtils.createNotificationChannelOnO(DownloadService.this, "文件下载", "文件下载", NotificationManager.IMPORTANCE_LOW);
                builder = new NotificationCompat.Builder(DownloadService.this, "文件下载");
                builder.setAutoCancel(true).setSmallIcon(R.drawable.ic_preview_radio_on).setProgress(100, 0, false)
                        .setContentTitle("开始下载");
                if (notificationManager != null) {
                    notificationManager.notify(1, builder.build());
                }

            }

            @Override
            public void downloading(float progress, long total, long downloaded) {
                // progress arrives as a percentage from 0 to 100, e.g. 50.0 after half the bytes,
                // and is cast to int for the bar.
                builder.setContentTitle("正在下载中..").setProgress(100, (int) progress, false).build();
                notificationManager.notify(1, builder.build());
            }

            @Override
            public void downloadSuccess(String filePath) {
                builder.setContentTitle("下载成功").build();
                notificationManager.notify(1, builder.build());
                succeeded = true;

            }

            @Override
            public void downloadFailed(String message) {
                // Failure and finish both cancel notification 1; a success keeps its 下载成功.
                notificationManager.cancel(1);
            }

            @Override
            public void downloadFinish() {
                if (!succeeded) {
                    notificationManager.cancel(1);
                }
            }
        });

    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

}
