/*
 * Clickable text span that hides MainActivity's error group, shows the WebView again and reloads
 * the current page.
 */
package app.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import cn.com.fenroto.educloudstardard.module.MainActivity;

public class MainReloadClickableSpan extends ClickableSpan {

    public final MainActivity activity;

    public MainReloadClickableSpan(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        activity.mGroup.setVisibility(View.GONE);
        activity.mWebView.setVisibility(View.VISIBLE);
        activity.mWebView.reload();
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Super applies the default link colour and underline, and the underline is then turned
        // off.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
