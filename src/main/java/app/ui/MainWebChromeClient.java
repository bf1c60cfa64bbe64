/*
 * Chrome client of MainActivity's WebView: progress updates show, fill and hide the activity's
 * progress bar, and file inputs go to the FileChooserHelper singleton.
 */
package app.ui;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.com.fenroto.educloudstardard.module.MainActivity;

/**
 * Drives the main page's progress bar and hands its file inputs to FileChooserHelper.
 */
public class MainWebChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public MainWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress can still arrive after the activity is destroyed, and its views are then left
        // alone.
        if (activity.isDestroyed()) {
            return;
        }
        // At 100 the bar hides; any lower value, such as 40, shows the bar filled to that value.
        if (100 <= newProgress) {
            activity.mProgressBar.setVisibility(View.GONE);
        } else {
            activity.mProgressBar.setVisibility(View.VISIBLE);
            activity.mProgressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Stored before the picker opens so that handleActivityResult can answer it. Returning
        // true tells the WebView that the app will call the callback.
        FileChooserHelper.getInstance().filePathCallback = filePathCallback;
        FileChooserHelper.getInstance().showAcceptDialog(activity, fileChooserParams.getAcceptTypes());
        return true;
    }
}
