package lib.picker.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import lib.picker.core.engine.impl.PhotoPickerCallback;

/**
 * Stand-in for the unserved photo picker: opens PickerActivity on the device's media store
 * images and returns the chosen Uris to the caller's onActivityResult.
 */
public final class PhotoPicker {

    private final Activity activity;

    private PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public static PhotoPicker from(Activity activity) {
        return new PhotoPicker(activity);
    }

    public Selection choose(PhotoPickerOptions options) {
        return new Selection(activity, options);
    }

    public static List<Uri> obtainResult(Intent data) {
        ArrayList<Uri> uris = data.getParcelableArrayListExtra(PickerActivity.EXTRA_RESULT);
        return uris != null ? uris : new ArrayList<Uri>();
    }

    /** The picker's settings, then forResult. */
    public static final class Selection {
        private final Activity activity;
        final Intent intent;
        static PhotoPickerCallback engine;

        Selection(Activity activity, PhotoPickerOptions options) {
            this.activity = activity;
            intent = new Intent(activity, PickerActivity.class).putExtra(PickerActivity.EXTRA_MIME, options.mimeType);
        }

        public Selection singleMediaType(boolean single) {
            intent.putExtra(PickerActivity.EXTRA_SINGLE_TYPE, single);
            return this;
        }

        public Selection theme(int theme) {
            intent.putExtra(PickerActivity.EXTRA_THEME, theme);
            return this;
        }

        public Selection countable(boolean countable) {
            intent.putExtra(PickerActivity.EXTRA_COUNTABLE, countable);
            return this;
        }

        public Selection maxSelectable(int max) {
            intent.putExtra(PickerActivity.EXTRA_MAX, max);
            return this;
        }

        public Selection thumbnailScale(float scale) {
            intent.putExtra(PickerActivity.EXTRA_THUMBNAIL_SCALE, scale);
            return this;
        }

        public Selection callback(PhotoPickerCallback callback) {
            engine = callback;
            return this;
        }

        public void forResult(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
