/*
 * Turns a LoadRequest into a Picasso RequestCreator and submits it. The constructor builds a new
 * Picasso around an LruCache kept in a field, so clearMemoryCache empties that same cache; the
 * static picasso field is replaced by each construction. load picks one source or throws, then
 * applies resizing with a matching scale mode, bitmap config, images, cache policies, rounding and
 * rotation, and delivers into an ImageView or through PicassoCallbackAdapter to a LoadCallback.
 */
package app.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.contract.ImageEngine;
import app.contract.LoadCallback;
import app.request.LoadRequest;
import app.request.ScaleMode;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;

public class PicassoEngine implements ImageEngine {

    public volatile static Picasso picasso;

    public Context context;

    public LruCache memoryCache;

    public final String cacheDirName = "picasso-cache";

    public PicassoEngine(Context context) {
        this.context = context;
        // LruCache(context) sizes itself from the device's available memory.
        memoryCache = new LruCache(context);
        picasso = new Picasso.Builder(context)
                .memoryCache(memoryCache)
                .build();
    }

    private Picasso getPicasso() {
        return picasso;
    }

    @Override
    public void clearMemoryCache() {
        memoryCache.clear();
    }

    @Override
    public void clearDiskCache() {
        File cacheDirectory = new File(context.getCacheDir(), cacheDirName);
        if (cacheDirectory.exists()) {
        }
    }

    @Override
    public void load(LoadRequest request) {
        // Same source order as the other engines: url, file, resourceId, uri; with none set, load
        // throws NullPointerException before any option is applied.
        RequestCreator requestCreator = null;

        if (request.url != null) {
            requestCreator = getPicasso().load(request.url);
        } else if (request.file != null) {
            requestCreator = getPicasso().load(request.file);
        } else if (request.resourceId != 0) {
            requestCreator = getPicasso().load(request.resourceId);
        } else if (request.uri != null) {
            requestCreator = getPicasso().load(request.uri);
        }

        if (requestCreator == null) {
            throw new NullPointerException("requestCreator must not be null");
        }

        if (request.overrideHeight > 0 && request.overrideWidth > 0) {
            requestCreator.resize(request.overrideWidth, request.overrideHeight);
        }

        // Picasso's centerCrop and centerInside require a resize, so scale modes apply only with
        // both dimensions; NONE uses onlyScaleDown, so a 200x100 source with an override of
        // 300x200 stays 200x100.
        if (request.overrideHeight > 0 && request.overrideWidth > 0) {
            if (request.scaleMode == ScaleMode.NONE) {
                requestCreator.onlyScaleDown();
            } else if (request.scaleMode == ScaleMode.CENTERCROP) {
                requestCreator.centerCrop();
            } else if (request.scaleMode == ScaleMode.SCALING) {
                requestCreator.centerInside();
            }
        }

        // fit() resizes to the ImageView's measured size and is used only with no override; a
        // one-sided override such as 300 by 0 gets neither resize nor fit.
        if (request.scaleMode == ScaleMode.FIT && request.overrideHeight == 0 && request.overrideWidth == 0) {
            requestCreator.fit();
        }

        // LoadRequest defaults config to RGB_565, so this applies unless the caller sets null.
        if (request.config != null) {
            requestCreator.config(request.config);
        }

        if (request.errorRes != 0) {
            requestCreator.error(request.errorRes);
        } else if (request.errorDrawable != null) {
            requestCreator.error(request.errorDrawable);
        }

        if (request.placeholderRes != 0) {
            requestCreator.placeholder(request.placeholderRes);
        } else if (request.placeholderDrawable != null) {
            requestCreator.placeholder(request.placeholderDrawable);
        }

        // NO_CACHE skips the lookup and NO_STORE skips the write, so the load neither reads nor
        // fills that cache.
        if (!request.memoryCache) {
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }

        if (!request.diskCache) {
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
        }

        if (request.roundRadius != 0) {
            requestCreator.transform(new PicassoRoundTransform(request.roundRadius));
        }

        if (request.rotation != 0) {
            requestCreator.rotate(request.rotation);
        }

        // An ImageView target takes precedence; the callback is used only when the target is not
        // an ImageView.
        if (request.target instanceof ImageView) {
            requestCreator.into((ImageView) request.target);
        } else if (request.callback != null) {
            requestCreator.into(new PicassoCallbackAdapter(request.callback));
        }
    }

    /**
     * Same rounding as the Glide version. The key holds the exact radius.
     */
    class PicassoRoundTransform implements Transformation {

        public float radius;

        public PicassoRoundTransform(float radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // Same mask-and-SRC_IN drawing as the Glide rounding: the output is source-sized with
            // transparent corners.
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, radius, radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, rect, rect, paint);

            // Picasso requires a transformation that returns a new bitmap to recycle its input,
            // otherwise it throws IllegalStateException.
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            // The float is concatenated, so radius 12 yields a key ending in 12.0; Picasso keys
            // cached results by it, so different radii never share an entry.
            return PicassoRoundTransform.class.getName() + radius;
        }
    }

    /**
     * Forwards Picasso Target events to a LoadCallback; the null checks allow a null callback, and
     * onPrepareLoad ignores the placeholder.
     */
    class PicassoCallbackAdapter implements Target {

        public LoadCallback callback;

        public PicassoCallbackAdapter(LoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (callback != null)
                callback.onSuccess(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable drawable) {
            if (callback != null)
                callback.onError(e);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    }
}
