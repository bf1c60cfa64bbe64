/*
 * Binds GuideActivity's pager and main layout views and attaches the skip view's click listener,
 * then clears all three in unbind. The one-argument constructor searches from the window's decor
 * view, and each lookup throws if the id is absent or the view has the wrong type.
 */
package cn.com.fenroto.educloudstardard.module;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import cn.com.fenroto.szeducloudstardard.R;

import app.ui.GuideViewClickListener;

public class GuideActivity_ViewBinding implements Unbinder {
    public GuideActivity target;

    public View skipView;

    @UiThread
    public GuideActivity_ViewBinding(GuideActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GuideActivity_ViewBinding(final GuideActivity target, View source) {
        this.target = target;

        target.mVp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mVp'", ViewPager.class);
        // Untyped lookup, so any View class is accepted for this field.
        target.mRlMain = Utils.findRequiredView(source, R.id.rl_main, "field 'mRlMain'");
        View view;
        view = Utils.findRequiredView(source, R.id.tv_skip, "method 'onViewClick'");
        skipView = view;
        // The skip listener is built from this binding and the target; the view is kept so unbind
        // can detach it.
        view.setOnClickListener(new GuideViewClickListener(this, target));
    }

    @Override
    @CallSuper
    public void unbind() {
        GuideActivity target = this.target;
        // A second unbind throws because target was already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVp = null;
        target.mRlMain = null;

        skipView.setOnClickListener(null);
        skipView = null;
    }
}
