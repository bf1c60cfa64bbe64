package app.cloud.ui;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.fenroto.educloudstardard.module.MainActivity;

/**
 * Keeps the main page's links in its WebView and shows the error group when the page itself
 * fails to load.
 */
public class MainWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load every link itself instead of handing it to another
        // app.
        return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failed images or scripts leave the page in place. Only a failure of the page itself
        // shows the error group.
        if (request.isForMainFrame()) {
            MainActivity.callShowError(activity);
        }
    }
}
