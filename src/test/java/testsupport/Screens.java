package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.cloud.util.JsBridge;
import app.cloud.util.activity.ActivityStack;
import cn.com.fenroto.educloudstardard.module.MainActivity;

/** The app's screens as a user meets them: the stand-in up, permissions given, the main page open. */
public final class Screens {

    private Screens() {
    }

    /** Forgets the activities of earlier tests, which the app's stack outlives. */
    public static void reset() throws Exception {
        // Removes the top activity until none is left; if remove did not take it off the stack,
        // this loop would never end.
        for (Activity a; (a = ActivityStack.getInstance().getTopActivity()) != null; ) {
            ActivityStack.getInstance().remove(a);
        }
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    public static void grantAll() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET);
    }

    public static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    public static JsBridge bridge(WebView webView) {
        // The page's bridge is the object added under the name "android".
        return (JsBridge) shadowOf(webView).getJavascriptInterface("android");
    }

    /** Waits until the page has been sent a script containing text, and returns that script. */
    public static String pageGets(WebView webView, String text) {
        // A one-element array lets the lambda hand out the last script it saw. If the wait gives
        // up, that script may be null or lack the text.
        String[] seen = new String[1];
        Wait.until(() -> {
            seen[0] = shadowOf(webView).getLastEvaluatedJavascript();
            return seen[0] != null && seen[0].contains(text);
        });
        return seen[0];
    }
}
