package com.pribetia.sdk.bztwebview.remotewebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView whose page events go to its host through a callback: exec(context, level, method
 * name, JSON parameters, web view).
 */
public class ProgressWebView extends WebView {

    /**
     * Implemented by the host; the view only stores the callback given to it and never calls exec
     * itself.
     */
    public interface WebViewCallBack {
        void exec(Context context, int level, String methodName, String params, WebView webView);
    }

    /**
     * Null until setWebViewCallBack is called, so a caller of getWebViewCallBack must check before
     * calling exec.
     */
    private WebViewCallBack webViewCallBack;

    public ProgressWebView(Context context) {
        super(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewCallBack getWebViewCallBack() {
        return webViewCallBack;
    }

    public void setWebViewCallBack(WebViewCallBack callBack) {
        webViewCallBack = callBack;
    }
}
