package app.ui;

import cn.com.fenroto.educloudstardard.module.LoadingActivity;

/**
 * Delayed task that moves from the loading screen to the main screen.
 */
public class LoadingRunnable implements Runnable {

    public final LoadingActivity activity;

    public LoadingRunnable(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LoadingActivity.goToMain(activity);
    }

}
