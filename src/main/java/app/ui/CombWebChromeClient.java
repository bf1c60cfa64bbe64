/*
 * Chrome client for CombWebActivity's WebView. It mirrors page-load progress on the activity's
 * progress bar, switches to the error view when the page title matches known error titles, and
 * hands file-chooser requests to the shared FileChooserHelper. The JavaScript alert, confirm and
 * prompt hooks keep the default WebView behaviour.
 */
package app.ui;

import android.annotation.TargetApi;
import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.com.fenroto.educloudstardard.module.CombWebActivity;

public class CombWebChromeClient extends WebChromeClient {

    public final CombWebActivity activity;

    public CombWebChromeClient(CombWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             android.webkit.JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               android.webkit.JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, android.webkit.JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress callbacks can still arrive after the activity is destroyed, and its views are
        // not touched then.
        if (activity.isDestroyed()) {
            return;
        }
        // At 100 or more the load is done and the bar hides; a value of 40, for example, shows the
        // bar filled to 40.
        if (100 <= newProgress) {
            activity.mProgressBar.setVisibility(View.GONE);

        } else {
            activity.mProgressBar.setVisibility(View.VISIBLE);
            activity.mProgressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Detection relies only on substrings of the title, so an error page whose title contains
        // none of these strings is shown as is.
        if (title.contains("网页无法打开") || title.contains("找不到网页") || title.contains("404 Not Found")) {
            CombWebActivity.showErrorView(activity);
        }
    }

    @Override
    @TargetApi(21)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // The callback is stored on the singleton before the dialog opens so the helper can
        // deliver the chosen files; returning true tells WebView that this client handles the
        // request.
        FileChooserHelper.getInstance().filePathCallback = filePathCallback;
        FileChooserHelper.getInstance().showAcceptDialog(activity, fileChooserParams.getAcceptTypes());
        return true;
    }


}
