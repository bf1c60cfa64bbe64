/*
 * Click listener that ends the activity hosting an image preview fragment.
 */
package app.cloud.edu.common.ui;

import android.app.Activity;
import android.view.View;

import cn.com.fenroto.educloudstardard.module.ImageFragment;

/**
 * A tap on the image closes the preview.
 */
public class ImageClickListener implements View.OnClickListener {

    public final ImageFragment fragment;

    public ImageClickListener(ImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getActivity is null once the fragment is detached, and an activity that is already
        // finishing is not finished again.
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
