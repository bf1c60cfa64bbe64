package app.engine;

import android.content.Context;
import android.widget.ImageView;

import app.contract.ImageEngine;
import app.request.LoadRequest;
import app.request.ScaleMode;

import g.j.a.b.a.e_2;
import g.j.a.b.a.g_2;
import g.j.a.b.f_2;
import g.j.a.b.h_2;

public class UilEngine implements ImageEngine {

    public h_2 config;

    public Context context;

    public volatile static f_2 universalLoader;

    public UilEngine(Context context) {
        this.context = context;
        initConfig();
    }

    /**
     * Double-checked lazy creation of the shared loader, the same pattern as
     * ImageManager.getInstance.
     */
    public static f_2 getLoader() {
        if (universalLoader == null) {
            synchronized (UilEngine.class) {
                if (universalLoader == null) {
                    universalLoader = f_2.g();
                }
            }
        }
        return universalLoader;
    }

    @Override
    public void load2(LoadRequest request) {
        g.j.a.b.d_2.a_2 options = new g.j.a.b.d_2.a_2();

        // The error resource is set into two option slots of the same builder.
        if (request.errorRes != 0) {
            options.b(request.errorRes).c(request.errorRes);
        } else if (request.errorDrawable != null) {
            options.a(request.errorDrawable).b(request.errorDrawable);
        }

        if (request.placeholderRes != 0) {
            options.d(request.placeholderRes);
        } else if (request.placeholderDrawable != null) {
            options.c(request.placeholderDrawable);
        }

        if (!request.memoryCache) {
            options.a(false);
        } else if (request.memoryCache) {
            options.a(true);
        }

        if (!request.diskCache) {
            options.c(false);
        } else if (request.diskCache) {
            options.c(true);
        }

        // CENTERCROP has no mapping here, so it keeps the loader default.
        if (request.scaleMode == ScaleMode.NONE) {
            options.a(g.j.a.b.a.d_2.NONE);
        } else if (request.scaleMode == ScaleMode.SCALING) {
            options.a(g.j.a.b.a.d_2.EXACTLY_STRETCHED);
        } else if (request.scaleMode == ScaleMode.FIT) {
            options.a(g.j.a.b.a.d_2.EXACTLY);
        }

        if (request.config != null) {
            options.a(request.config);
        }

        if (request.roundRadius != 0) {
            options.a(new g.j.a.b.c.d_2(request.roundRadius));
        }

        if (request.crossFadeDuration != 0) {
            options.a(new g.j.a.b.c.c_2(request.crossFadeDuration));
        }

        e_2 size = null;
        if (request.overrideWidth > 0 && request.overrideHeight > 0) {
            size = new e_2(request.overrideWidth, request.overrideHeight);
        }

        // Only url is read as the source, and the target is cast to ImageView, so any other view
        // type throws ClassCastException. When a size is given, the built options are not passed.
        if (request.target != null) {
            if (size != null) {
                getLoader().a(request.url, (ImageView) request.target, size);
            } else {
                getLoader().a(request.url, (ImageView) request.target, options.a());
            }
        }
    }

    public void initConfig() {
        config = new h_2.a_2(context)
                .a(480, 800)
                .g(3)
                .h(3)
                .b()
                .a(new g.j.a.a.b.a.g_2(2 * 1024 * 1024))
                .e(2 * 1024 * 1024)
                .d(50 * 1024 * 1024)
                .b(new g.j.a.a.a.b.c_2())
                .a(g_2.LIFO)
                .c(100)
                .a(g.j.a.b.d_2.a())
                .a(new g.j.a.b.d.b_2(context, 5000, 30000))
                .c()
                .a();
        // Runs in the constructor, so the loader is configured before any load.
        getLoader().a(config);
    }

    @Override
    public void clearMemoryCache() {
        // Uses the field directly, which is set by initConfig through getLoader.
        universalLoader.c();
    }

    @Override
    public void clearDiskCache() {
        universalLoader.b();
    }
}
