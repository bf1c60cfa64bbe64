/*
 * Forwards named messages that page JavaScript posts to one replaceable callback. post queues each
 * message on the handler, and dispatch later runs on that handler's thread, skips the message when
 * no callback is set, and prints and swallows any exception the callback throws.
 */
package app.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

public final class JsBridge {
    public final Context context;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so the bridge must be
     * built on a looper thread.
     */
    public final Handler handler = new Handler();
    public Callback callback;

    public JsBridge(final Context context) {
        this.context = context;
    }

    private void dispatch(final String callName, final String callBody) {
        try {
            if (null != this.callback) {
                this.callback.handle(this.context, callName, callBody);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(final Callback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void post(final String name, final String body) {
        // Calls from JavaScript arrive on a background thread; hand them to this handler's thread
        this.handler.post(() -> dispatch(name, body));
    }

    public interface Callback {
        void handle(final Context context, final String name, final String body);
    }
}
