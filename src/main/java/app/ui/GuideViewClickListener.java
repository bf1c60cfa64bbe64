/*
 * Butter Knife click handler that passes each accepted click to GuideActivity.onViewClick with the
 * tapped view; the debouncing base drops clicks that arrive right after a previous one.
 */
package app.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import cn.com.fenroto.educloudstardard.module.GuideActivity;
import cn.com.fenroto.educloudstardard.module.GuideActivity_ViewBinding;

public class GuideViewClickListener extends DebouncingOnClickListener {

    public final GuideActivity_ViewBinding binding;
    public final GuideActivity activity;

    public GuideViewClickListener(GuideActivity_ViewBinding binding, GuideActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public void doClick(View v) {
        activity.onViewClick(v);
    }
}
