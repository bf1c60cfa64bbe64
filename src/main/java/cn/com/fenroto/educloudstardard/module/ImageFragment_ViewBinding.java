/*
 * Binds ImageFragment's pinch view and progress bar from the root view passed as source, and
 * clears them in unbind. There is only a two-argument constructor, since a fragment has no window
 * of its own to search; each lookup throws on a missing id or wrong type.
 */
package cn.com.fenroto.educloudstardard.module;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import cn.com.fenroto.educloudstardard.view.PinchImageView.PinchImageView;
import cn.com.fenroto.szeducloudstardard.R;

public class ImageFragment_ViewBinding implements Unbinder {
    public ImageFragment target;

    @UiThread
    public ImageFragment_ViewBinding(ImageFragment target, View source) {
        this.target = target;

        target.mPiv = Utils.findRequiredViewAsType(source, R.id.piv, "field 'mPiv'", PinchImageView.class);
        target.mPbLoad = Utils.findRequiredViewAsType(source, R.id.pb_load, "field 'mPbLoad'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageFragment target = this.target;
        // A second unbind throws because target was already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPiv = null;
        target.mPbLoad = null;
    }
}
