package lib.picker.core.engine.impl;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Stand-in for the unserved photo picker's image engine: loads the list's thumbnails with Glide. */
public class PhotoPickerCallback {

    public void loadThumbnail(ImageView view, Uri uri, int size) {
        Glide.with(view.getContext()).load(uri).override(size, size).centerCrop().into(view);
    }
}
