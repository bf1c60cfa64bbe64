/*
 * Binds ImageActivity's ViewPager field and clears it in unbind; the default constructor searches
 * from the window's decor view and throws if the id is missing or not a ViewPager.
 */
package cn.com.fenroto.educloudstardard.module;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import cn.com.fenroto.szeducloudstardard.R;

public class ImageActivity_ViewBinding implements Unbinder {
    public ImageActivity target;

    @UiThread
    public ImageActivity_ViewBinding(ImageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ImageActivity_ViewBinding(ImageActivity target, View source) {
        this.target = target;

        target.mVp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mVp'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageActivity target = this.target;
        // unbind works once; a second call throws because target was already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVp = null;
    }
}
