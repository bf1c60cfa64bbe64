/*
 * Butter Knife click handler that forwards each accepted click to CombWebActivity.click with the
 * tapped view; the debouncing base drops clicks that arrive right after a previous one.
 */
package app.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import cn.com.fenroto.educloudstardard.module.CombWebActivity;
import cn.com.fenroto.educloudstardard.module.CombWebActivity_ViewBinding;

public class CombViewClickListener extends DebouncingOnClickListener {

    public final CombWebActivity_ViewBinding binding;
    public final CombWebActivity activity;

    public CombViewClickListener(CombWebActivity_ViewBinding binding, CombWebActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public void doClick(View v) {
        activity.click(v);
    }
}
