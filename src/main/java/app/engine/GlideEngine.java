/*
 * Turns a LoadRequest into a Glide request. load picks one source, copies sizing, placeholder,
 * error, cache and animation settings into RequestOptions, gathers bitmap transformations into one
 * MultiTransformation, and submits the request into an ImageView target. The constructor stores
 * the process-wide Glide instance in a static field, which clearMemoryCache uses directly and
 * ClearDiskTask reads from a background thread. Two inner BitmapTransformation classes supply
 * corner rounding and rotation.
 */
package app.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.contract.ImageEngine;
import app.request.LoadRequest;
import app.request.ScaleMode;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class GlideEngine implements ImageEngine {

    public Context context;

    /**
     * Static and volatile so ClearDiskTask, running on its own thread, sees the instance; each new
     * GlideEngine overwrites it with Glide.get(context).
     */
    public static volatile Glide glide;

    public GlideEngine(Context context) {
        this.context = context;
        GlideEngine.glide = Glide.get(context);
    }

    public static Glide getGlide() {
        return glide;
    }

    @Override
    public void load(final LoadRequest request) {
        // The first source set wins, checked as url, file, resourceId, then uri; a request with no
        // source still builds a Glide request instead of failing here.
        RequestBuilder<Drawable> requestBuilder;

        if (request.url != null) {
            requestBuilder = Glide.with(context).load(request.url);
        } else if (request.file != null) {
            requestBuilder = Glide.with(context).load(request.file);
        } else if (request.resourceId != 0) {
            requestBuilder = Glide.with(context).load(request.resourceId);
        } else if (request.uri != null) {
            requestBuilder = Glide.with(context).load(request.uri);
        } else {
            requestBuilder = Glide.with(context).load("");
        }

        // Glide first shows a copy decoded at this fraction of full size, e.g. 0.25 gives a
        // quarter-size thumbnail; 0 or a negative value skips it.
        if (request.thumbnailMultiplier > 0) {
            requestBuilder.thumbnail(request.thumbnailMultiplier);
        }

        RequestOptions options = new RequestOptions();

        // Both sides must be positive; an override of 300 by 0 is ignored and Glide sizes from the
        // view.
        if (request.overrideHeight > 0 && request.overrideWidth > 0) {
            options.override(request.overrideWidth, request.overrideHeight);
        }

        // A resource id takes precedence over a drawable when both are set; the error image below
        // follows the same rule.
        if (request.placeholderRes != 0) {
            options.placeholder(request.placeholderRes);
        } else if (request.placeholderDrawable != null) {
            options.placeholder(request.placeholderDrawable);
        }

        if (request.errorRes != 0) {
            options.error(request.errorRes);
        } else if (request.errorDrawable != null) {
            options.error(request.errorDrawable);
        }

        if (!request.memoryCache) {
            options.skipMemoryCache(true);
        } else {
            options.skipMemoryCache(false);
        }

        if (!request.diskCache) {
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            // DATA caches only the original fetched bytes, so transformed results are recomputed
            // on each disk-cache hit.
            options.diskCacheStrategy(DiskCacheStrategy.DATA);
        }

        if (request.crossFadeDuration != 0)
            requestBuilder.transition(new DrawableTransitionOptions().crossFade(request.crossFadeDuration));

        // The transformations add up, scaling first; dontTransform drops those before it.
        List<Transformation<Bitmap>> transforms = new ArrayList<>();
        if (request.roundRadius != 0) {
            transforms.add(new GlideRoundTransform(context, request.roundRadius));
        }

        if (request.dontTransform) {
            options.dontTransform();
            transforms.clear();
        }

        if (request.dontAnimate) {
            options.dontAnimate();
        }

        // Example: roundRadius 8, CENTERCROP and rotation 90 give [CenterCrop, round, rotate];
        // NONE empties the list, yet a rotation added afterwards still ends up in it.
        if (request.scaleMode == ScaleMode.NONE) {
            options.dontTransform();
            transforms.clear();
        } else if (request.scaleMode == ScaleMode.CENTERCROP) {
            transforms.add(0, new CenterCrop());
        } else if (request.scaleMode == ScaleMode.FIT) {
            transforms.add(0, new FitCenter());
        }

        if (request.rotation != 0) {
            transforms.add(new GlideRotateTransform(context, request.rotation));
        }

        // Only a non-empty list is applied, because MultiTransformation rejects an empty
        // collection.
        if (!transforms.isEmpty()) {
            options.transform(new MultiTransformation<>(transforms));
        }

        requestBuilder.apply(options);

        // The request is submitted only when the target is an ImageView.
        if (request.target instanceof ImageView) {
            requestBuilder.into((ImageView) request.target);
        }
    }

    @Override
    public void clearMemoryCache() {
        glide.clearMemory();
    }

    @Override
    public void clearDiskCache() {
        // Glide's clearDiskCache must run off the main thread, so each call starts a fresh thread
        // running ClearDiskTask.
        new Thread(new ClearDiskTask(this)).start();
    }

    /**
     * Clips the bitmap to a rounded rectangle with the given corner radius, leaving the corners
     * transparent.
     */
    class GlideRoundTransform extends BitmapTransformation {

        public float radius;

        public GlideRoundTransform(Context context, float radius) {
            this.radius = radius;
        }

        /**
         * The radius is rounded, so 7.6 and 8 give the same id suffix 8.
         */
        public String getId() {
            return GlideRoundTransform.class.getName() + Math.round(radius);
        }

        @Override
        public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The output keeps the source size and ignores outWidth and outHeight; ARGB_8888 is
            // needed so the clipped corners can hold transparency.
            Bitmap result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, toTransform.getWidth(), toTransform.getHeight());
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, radius, radius, paint);

            // SRC_IN keeps each source pixel only where the mask has alpha, so pixels outside the
            // rounded shape, left transparent by drawARGB, stay transparent; the mask's color
            // never shows, only its full alpha counts.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(toTransform, rect, rect, paint);
            // Glide puts the source back in its pool itself, so it is not recycled here.
            return result;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }
    }

    public class GlideRotateTransform extends BitmapTransformation {

        public float angle = 0f;

        public GlideRotateTransform(Context context, float rotateRotationAngle) {
            angle = rotateRotationAngle;
        }

        public String getId() {
            return GlideRotateTransform.class.getName() + Math.round(angle);
        }

        @Override
        public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // createBitmap sizes the result to the rotated bounds, so 90 degrees turns 200x100
            // into 100x200; filter true smooths angles that are not right angles.
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }
    }
}
