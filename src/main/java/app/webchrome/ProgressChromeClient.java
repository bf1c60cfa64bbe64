/*
 * Turns JavaScript alerts into native dialogs, sends load progress to the handler given at
 * construction, and passes non-empty titles of a ProgressWebView to its callback as JSON. Progress
 * messages carry the value as an Integer in obj, with no what code set.
 */
package app.webchrome;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.pribetia.sdk.bztwebview.remotewebview.ProgressWebView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ProgressChromeClient extends WebChromeClient {
    public Handler progressHandler;

    public ProgressChromeClient(Handler progressHandler) {
        this.progressHandler = progressHandler;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message,
                             final JsResult result) {

        new AlertDialog.Builder(webView.getContext())
                .setTitle(android.R.string.dialog_alert_title)//设置对话框标题
                .setMessage(message)//设置显示的内容
                .setPositiveButton(android.R.string.ok, new OkClickListener(this, webView))//添加确定按钮
                .show(); // 使用链式调用实现显示
        // The alert is confirmed at once, so the page's script continues without waiting for OK;
        // returning true stops the WebView from showing its own dialog.
        result.confirm();
        return true;
    }


    @Override
    public void onProgressChanged(WebView view, int progress) {
        Message msg = new Message();
        // A final 100 is sent 200 ms late, while any lower value under 10 is raised to 10, so 3 is
        // sent as 10 and 42 is sent unchanged.
        if (progress == 100) {
            msg.obj = progress;
            progressHandler.sendMessageDelayed(msg, 200);
        } else {
            progress = progress < 10 ? 10 : progress;//控制最少10%
            msg.obj = progress;
            progressHandler.sendMessage(msg);

        }
        // The superclass receives the raised value, not the original.
        super.onProgressChanged(view, progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The JSON holds one entry, keyed by the method name plus the title suffix, whose value is
        // the title.
        if (view instanceof ProgressWebView && !TextUtils.isEmpty(title)) {
            Map<String, String> params = new HashMap<>();
            final String methodName = "bzt_webview_update_title";
            params.put(methodName + "_params_title", title);
            ((ProgressWebView) view).getWebViewCallBack().exec(view.getContext(), 0, methodName, new Gson().toJson(params), view);
        }

    }

}
