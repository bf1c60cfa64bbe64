package cn.com.fenroto.educloudstardard;

import android.app.Application;
import android.content.Context;

import app.cloud.ActivityTracker;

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
    }
}
