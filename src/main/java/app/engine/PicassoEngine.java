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

import g.m.a.C;
import g.m.a.D;
import g.m.a.H;
import g.m.a.Q;
import g.m.a.X;
import g.m.a.Z;
import g.m.a.z;

import java.io.File;

public class PicassoEngine implements ImageEngine {

    /**
     * Static and replaced by each new PicassoEngine, so the last one constructed is used by all.
     */
    public volatile static H picasso;

    public Context context;

    public z downloader;

    public final String cacheDirName = "picasso-cache";

    public PicassoEngine(Context context) {
        this.context = context;
        downloader = new z(context);
        picasso = new H.a_2(context)
                .a(downloader)
                .a();
    }

    private H getPicasso() {
        return picasso;
    }

    @Override
    public void clearMemoryCache() {
        downloader.clear();
    }

    @Override
    public void clearDiskCache() {
        File cacheDirectory = new File(context.getCacheDir(), cacheDirName);
        if (cacheDirectory.exists()) {
        }
    }

    @Override
    public void load2(LoadRequest request) {
        Q requestCreator = null;

        if (request.url != null) {
            requestCreator = getPicasso().b(request.url);
        } else if (request.file != null) {
            requestCreator = getPicasso().b(request.file);
        } else if (request.resourceId != 0) {
            requestCreator = getPicasso().a(request.resourceId);
        } else if (request.uri != null) {
            requestCreator = getPicasso().b(request.uri);
        }

        // Unlike the Glide path, a request with no source throws here.
        if (requestCreator == null) {
            throw new NullPointerException("requestCreator must not be null");
        }

        if (request.overrideHeight > 0 && request.overrideWidth > 0) {
            requestCreator.a(request.overrideWidth, request.overrideHeight);
        }

        // NONE, CENTERCROP and SCALING apply only when both sizes are set. FIT applies only when
        // both sizes are 0.
        if (request.overrideHeight > 0 && request.overrideWidth > 0) {
            if (request.scaleMode == ScaleMode.NONE) {
                requestCreator.j();
            } else if (request.scaleMode == ScaleMode.CENTERCROP) {
                requestCreator.a();
            } else if (request.scaleMode == ScaleMode.SCALING) {
                requestCreator.b();
            }
        }

        if (request.scaleMode == ScaleMode.FIT && request.overrideHeight == 0 && request.overrideWidth == 0) {
            requestCreator.e();
        }

        if (request.config != null) {
            requestCreator.a(request.config);
        }

        if (request.errorRes != 0) {
            requestCreator.b(request.errorRes);
        } else if (request.errorDrawable != null) {
            requestCreator.a(request.errorDrawable);
        }

        if (request.placeholderRes != 0) {
            requestCreator.c(request.placeholderRes);
        } else if (request.placeholderDrawable != null) {
            requestCreator.b(request.placeholderDrawable);
        }

        if (!request.memoryCache) {
            // Applied only when caching is turned off; otherwise the library defaults stand.
            requestCreator.a(C.NO_CACHE, new C[]{C.NO_STORE});
        }

        if (!request.diskCache) {
            requestCreator.a(D.NO_CACHE, new D[]{D.NO_STORE});
        }

        if (request.roundRadius != 0) {
            requestCreator.a(new PicassoRoundTransform(request.roundRadius));
        }

        if (request.rotation != 0) {
            requestCreator.a((float) request.rotation);
        }

        // An ImageView target takes precedence; the callback is used only when there is no
        // ImageView.
        if (request.target instanceof ImageView) {
            requestCreator.a((ImageView) request.target);
        } else if (request.callback != null) {
            requestCreator.a(new PicassoCallbackAdapter(request.callback));
        }
    }

    /**
     * Same rounding as the Glide version. The key holds the radius rounded to an integer, so 7.6
     * and 8 share a key.
     */
    class PicassoRoundTransform implements Z {

        public float radius;

        public PicassoRoundTransform(float radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap a(Bitmap source) {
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

            // The source is recycled after drawing and must not be used afterwards.
            source.recycle();
            return result;
        }

        @Override
        public String a() {
            return PicassoRoundTransform.class.getName() + Math.round(radius);
        }
    }

    /**
     * Forwards results to a LoadCallback; a null callback is tolerated.
     */
    class PicassoCallbackAdapter implements X {

        public LoadCallback callback;

        public PicassoCallbackAdapter(LoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void a(Bitmap bitmap, H.d_2 from) {
            if (callback != null)
                callback.onSuccess(bitmap);
        }

        @Override
        public void a(Exception e, Drawable drawable) {
            if (callback != null)
                callback.onError(e);
        }

        /**
         * The third notification is ignored.
         */
        @Override
        public void a(Drawable drawable) {

        }
    }
}
