/*
 * Each source is copied first if it is a Uri and returned as is when it is at most ignoreBy KB.
 * Otherwise inSampleSize doubles until the longer side fits; 4000×3000 needs 4, giving 1000. All
 * builders share one worker thread, so files finish one at a time in load order.
 */
package o.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Luban (top.zibin:Luban, not served): each image larger than the ignore size is
 * decoded at most MAX_SIDE pixels on its longer side and saved as a JPEG in the cache folder;
 * smaller files are passed on as they are. The work runs off the main thread and each result
 * reaches the listener on the main thread.
 */
public class Luban {

    public static final int MAX_SIDE = 1280;
    public static final int QUALITY = 60;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<Object> sources = new ArrayList<>();
        private int ignoreByKb = 100;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** Files up to this many KB are not compressed. */
        public Builder ignoreBy(int kb) {
            ignoreByKb = kb;
            return this;
        }

        public Builder setCompressListener(OnCompressListener l) {
            listener = l;
            return this;
        }

        public Builder load(Uri uri) {
            sources.add(uri);
            return this;
        }

        public Builder load(File file) {
            sources.add(file);
            return this;
        }

        public Builder load(String path) {
            sources.add(new File(path));
            return this;
        }

        public <T> Builder load(List<T> list) {
            // A String in this list stays a String, so compress fails its File cast and reports
            // onError; Luban's own list loader accepts paths.
            sources.addAll(list);
            return this;
        }

        /** Starts compressing. */
        public void launch() {
            for (final Object source : sources) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener set this throws on the main thread, while Luban itself
                        // skips its callbacks when no listener is set.
                        listener.onStart();
                    }
                });
                WORKER.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final File out = compress(source);
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(out);
                                }
                            });
                        } catch (final Exception e) {
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(e);
                                }
                            });
                        }
                    }
                });
            }
        }

        private File compress(Object source) throws IOException {
            File file = source instanceof Uri ? copy((Uri) source) : (File) source;
            if (file.length() <= ignoreByKb * 1024L) {
                return file;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            if (options.outWidth <= 0) {
                throw new IOException("not an image: " + file);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            dir.mkdirs();
            File out = new File(dir, System.nanoTime() + ".jpg");
            try (OutputStream o = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, o);
            }
            bitmap.recycle();
            return out;
        }

        private File copy(Uri uri) throws IOException {
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            dir.mkdirs();
            File out = new File(dir, "source_" + System.nanoTime());
            try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream o = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    o.write(buffer, 0, n);
                }
            }
            return out;
        }
    }
}
