/*
 * Keeps the shared ActivityStack in step with the activity lifecycle: each activity is pushed when
 * created and removed when destroyed, and every other callback does nothing.
 * PushNotificationClickHandler reads the size of this same stack to choose a launch screen.
 */
package app.cloud;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.cloud.util.Logger;
import app.cloud.util.activity.ActivityStack;

import cn.com.fenroto.educloudstardard.CloudApplication;

/**
 * activity 生命周期管理回调
 *
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks{

    public final CloudApplication application;

    public ActivityTracker(CloudApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Pushing at creation, before start or resume, means the activity is counted from the
        // moment it exists.
        Logger.info("CloudApplication","onActivityCreated: into of stack <<<<<<<<<<<<<<<<<<<< " + activity.getClass().getName());
        // 添加activity
        ActivityStack.getInstance().push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removal on destroy balances the push in onActivityCreated; without it, finished
        // activities would stay in the stack and keep its size above zero.
        Logger.info("CloudApplication","onActivityDestroyed: out of stack >>>>>>>>>>>>>>>>>>>> " + activity.getClass().getName()  + ", time:" + System.currentTimeMillis());
        // 移除activity
        ActivityStack.getInstance().remove(activity);
    }
}
