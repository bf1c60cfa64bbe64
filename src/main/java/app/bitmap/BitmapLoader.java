package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files, downsampled by a power of two so that neither side exceeds MAX_SIDE.
 */
public class BitmapLoader {

    /**
     * Enough for a barcode to stay readable while a photo from the camera stays small in memory.
     */
    public static final int MAX_SIDE = 1024;

    /**
     * Returns null when the file is missing or is not an image.
     */
    public static Bitmap loadBitmap(String path) {
        // The first pass only reads the size. A missing or non-image file leaves both sides unset,
        // which the check below catches.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // For example, 4000x3000 stops at 4, because 4000/2 = 2000 > 1024 but 4000/4 = 1000.
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
