package cn.com.fenroto.educloudstardard;

import android.app.Application;
import android.content.Context;

import app.cloud.ActivityTracker;
import app.engine.GlideEngine;
import app.manager.ImageManager;

public class CloudApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // activity 生命周期管理
        registerActivityLifecycleCallbacks(new ActivityTracker(this));
        // 图片加载引擎
        ImageManager.getInstance().setEngine(new GlideEngine(this));
    }
}
