package app.ui;

import android.content.Intent;

import cn.com.fenroto.educloudstardard.module.GuideActivity;
import cn.com.fenroto.educloudstardard.module.LoadingActivity;

/**
 * Delayed task that moves from the loading screen to the guide, which goes on to the main screen.
 */
public class LoadingRunnable implements Runnable {

    public final LoadingActivity activity;

    public LoadingRunnable(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, GuideActivity.class).putExtras(activity.getIntent()));
        activity.finish();
    }

}
