package app.ui;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.fenroto.educloudstardard.module.CombWebActivity;

/**
 * Keeps the secondary page's links in its WebView and shows its error view when the page itself
 * fails to load.
 */
public class CombWebViewClient extends WebViewClient {

    public final CombWebActivity activity;

    public CombWebViewClient(CombWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false keeps every link in this WebView instead of another app.
        return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors of images or scripts leave the page as it is. Only a failure of the page itself
        // shows the error view.
        if (request.isForMainFrame()) {
            CombWebActivity.showErrorView(activity);
        }
    }
}
