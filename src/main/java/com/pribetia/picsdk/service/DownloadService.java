package com.pribetia.picsdk.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import c.j.b.t;

import com.pribetia.picsdk.R;
import com.pribetia.picsdk.utils.DownloadUtils;

public class DownloadService extends IntentService {
    public t.e_2 builder;
    public NotificationManager notificationManager;


    public DownloadService() {
        super("DownloadFileService");

    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // The download always targets this fixed URL and saves as "newapp.zip"; the incoming
        // intent is not read.
        DownloadUtils.getInstance().downloadFile(DownloadService.this, "https://downloads.example/appupdator/www/android/aphone_teacher/teacher.zip", "newapp.zip", new DownloadUtils.DownloadListener() {
            @Override
            public void downloadStart() {
                // The builder and manager are set only here, so the later callbacks depend on
                // downloadStart having run first.
                builder = new t.e_2(DownloadService.this);
                builder.a(true).g(R.drawable.ic_preview_radio_on).a(100, 0, false)
                        .d("开始下载");
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.notify(1, builder.a());
                }

            }

            @Override
            public void downloading(float progress, long downloadSpeed, long remain) {
                // The progress is truncated to an int for the 0..100 bar.
                builder.d("正在下载中..").a(100, ((Float) progress).intValue(), false).a();
                notificationManager.notify(1, builder.a());
            }

            @Override
            public void downloadSuccess(String filePath) {
                builder.d("下载成功").a();
                notificationManager.notify(1, builder.a());

            }

            @Override
            public void downloadFailed(String message) {
                // Failure and finish both cancel notification 1, so the success text can be
                // replaced as soon as downloadFinish follows.
                notificationManager.cancel(1);
            }

            @Override
            public void downloadFinish() {
                notificationManager.cancel(1);
            }
        });

    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

}
