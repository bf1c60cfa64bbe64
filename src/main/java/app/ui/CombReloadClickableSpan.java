package app.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import cn.com.fenroto.educloudstardard.module.CombWebActivity;

/**
 * Clickable "reload" text of the secondary page: hides the error group, shows the WebView again
 * and reloads it.
 */
public class CombReloadClickableSpan extends ClickableSpan {

    public final CombWebActivity activity;

    public CombReloadClickableSpan(CombWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The WebView is shown before reload so the new load is visible and not hidden behind the
        // error group.
        activity.mGroup.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        activity.webView.reload();
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super applies the link colour, and the underline is then taken away.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
