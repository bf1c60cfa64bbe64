/*
 * Static helpers that show a short or long toast with the application context.
 */
package app.cloud.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.com.fenroto.educloudstardard.CloudApplication;

/**
 * Toasts from any thread; the page's bridge calls arrive off the main thread.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String text) {
        toast(text, Toast.LENGTH_LONG);
    }

    private static void toast(final String text, final int duration) {
        // Posting to the main looper's handler lets a caller on any thread show a toast. The toast
        // appears after the main thread's current work, not at once.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CloudApplication.getAppContext(), text, duration).show();
            }
        });
    }
}
