/*
 * Glide listener for an ImageFragment that hides the fragment's loading indicator once the image
 * is ready.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import cn.com.fenroto.educloudstardard.module.ImageFragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener implements RequestListener<Drawable> {
    public final ImageFragment fragment;

    public ImageLoadListener(ImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        fragment.mPbLoad.setVisibility(View.GONE);
        // Returning false lets Glide still place the drawable into its target.
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // On failure the indicator stays visible, and false leaves Glide's normal failure handling
        // in place.
        return false;
    }

}
