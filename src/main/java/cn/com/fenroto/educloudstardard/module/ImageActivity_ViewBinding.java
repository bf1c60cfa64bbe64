package cn.com.fenroto.educloudstardard.module;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import support.annotation.Inject;
import support.annotation.OnUnbind;

import cn.com.fenroto.szeducloudstardard.R;

public class ImageActivity_ViewBinding implements Unbinder {
    public ImageActivity target;

    @Inject
    public ImageActivity_ViewBinding(ImageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @Inject
    public ImageActivity_ViewBinding(ImageActivity target, View source) {
        this.target = target;

        target.mVp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mVp'", ViewPager.class);
    }

    @Override
    @OnUnbind
    public void unbind() {
        ImageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVp = null;
    }
}
