/*
 * Binds CombWebActivity's view fields by id and wires the close button, then undoes both in
 * unbind. The one-argument constructor searches from the window's decor view, and unbind works
 * only once, throwing when the target is already cleared.
 */
package cn.com.fenroto.educloudstardard.module;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import cn.com.fenroto.szeducloudstardard.R;

import app.ui.CombViewClickListener;

public class CombWebActivity_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind, which uses that null to detect a second call.
     */
    public CombWebActivity target;

    public View closeView;

    @UiThread
    public CombWebActivity_ViewBinding(CombWebActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CombWebActivity_ViewBinding(final CombWebActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from the layout or the view has
        // another type, so a layout change fails here rather than later.
        target.mWebContainer = Utils.findRequiredViewAsType(source, R.id.web_container, "field 'mWebContainer'", FrameLayout.class);
        target.mGroup = Utils.findRequiredViewAsType(source, R.id.group, "field 'mGroup'", Group.class);
        target.mTvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'mTvError'", AppCompatTextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", AppCompatTextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'click'");
        closeView = view;
        // The listener is built from this binding and the target; the view is kept so unbind can
        // detach it.
        view.setOnClickListener(new CombViewClickListener(this, target));
    }

    @Override
    @CallSuper
    public void unbind() {
        CombWebActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebContainer = null;
        target.mGroup = null;
        target.mTvError = null;
        target.mTvTitle = null;
        target.mProgressBar = null;

        // Detaching the listener stops the button from referring to the binding and activity after
        // unbinding.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
