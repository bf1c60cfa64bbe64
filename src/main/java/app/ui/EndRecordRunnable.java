package app.ui;

import cn.com.fenroto.educloudstardard.module.MainActivity;

/**
 * Tells the page that the playback of a recording has ended.
 */
public class EndRecordRunnable implements Runnable {

    public final MainActivity activity;

    public EndRecordRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The page must define window.native.onPlayRecordEnd, or the call fails inside the page.
        MainActivity.callEvaluateJs(activity, "javascript:window.native.onPlayRecordEnd();");
    }
}
