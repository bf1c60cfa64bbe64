/*
 * Adapts a LoadRequest to Universal Image Loader. The constructor's initConfig builds a fixed
 * configuration and initializes the shared ImageLoader obtained through getLoader, so the static
 * universalLoader is set before any load or clear call. load maps the request's images, cache
 * flags, scale mode, bitmap config and displayers into DisplayImageOptions, then displays into the
 * target, passing an explicit size when both override dimensions are positive.
 */
package app.engine;

import android.content.Context;
import android.widget.ImageView;

import app.contract.ImageEngine;
import app.request.LoadRequest;
import app.request.ScaleMode;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class UilEngine implements ImageEngine {

    public ImageLoaderConfiguration config;

    public Context context;

    public volatile static ImageLoader universalLoader;

    public UilEngine(Context context) {
        this.context = context;
        initConfig();
    }

    /**
     * Double-checked locking on the volatile field fetches ImageLoader's singleton at most once.
     */
    public static ImageLoader getLoader() {
        if (universalLoader == null) {
            synchronized (UilEngine.class) {
                if (universalLoader == null) {
                    universalLoader = ImageLoader.getInstance();
                }
            }
        }
        return universalLoader;
    }

    @Override
    public void load(LoadRequest request) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();

        if (request.errorRes != 0) {
            // The error image also stands in when the url is null or empty.
            options.showImageForEmptyUri(request.errorRes).showImageOnFail(request.errorRes);
        } else if (request.errorDrawable != null) {
            options.showImageForEmptyUri(request.errorDrawable).showImageOnFail(request.errorDrawable);
        }

        if (request.placeholderRes != 0) {
            options.showImageOnLoading(request.placeholderRes);
        } else if (request.placeholderDrawable != null) {
            options.showImageOnLoading(request.placeholderDrawable);
        }

        if (!request.memoryCache) {
            options.cacheInMemory(false);
        } else {
            options.cacheInMemory(true);
        }

        if (!request.diskCache) {
            options.cacheOnDisk(false);
        } else {
            options.cacheOnDisk(true);
        }

        // CENTERCROP has no branch here, so it keeps the builder's default scale type; FIT only
        // scales down toward the target size, while SCALING may also scale up to it.
        if (request.scaleMode == ScaleMode.NONE) {
            options.imageScaleType(ImageScaleType.NONE);
        } else if (request.scaleMode == ScaleMode.SCALING) {
            options.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        } else if (request.scaleMode == ScaleMode.FIT) {
            options.imageScaleType(ImageScaleType.EXACTLY);
        }

        if (request.config != null) {
            options.bitmapConfig(request.config);
        }

        if (request.roundRadius != 0) {
            options.displayer(new RoundedBitmapDisplayer(request.roundRadius));
        }

        if (request.crossFadeDuration != 0) {
            options.displayer(new FadeInBitmapDisplayer(request.crossFadeDuration));
        }

        ImageSize size = null;
        if (request.overrideWidth > 0 && request.overrideHeight > 0) {
            size = new ImageSize(request.overrideWidth, request.overrideHeight);
        }

        // Only url is read as the source, and the target is cast to ImageView, so any other view
        // type throws ClassCastException. A given size goes with the built options.
        if (request.target != null) {
            if (size != null) {
                // The size overload takes an ImageAware, hence the ImageViewAware wrapper; the two
                // nulls are the loading and progress listeners, so no LoadCallback is notified.
                getLoader().displayImage(request.url, new ImageViewAware((ImageView) request.target), options.build(), size, null, null);
            } else {
                getLoader().displayImage(request.url, (ImageView) request.target, options.build());
            }
        }
    }

    public void initConfig() {
        // Limits: a 2 MiB LRU memory cache holding one size per URI, decodes capped at 480x800 for
        // memory, 50 MiB and 100 files on disk named by MD5, three threads serving the newest task
        // first, 5000 ms connect and 30000 ms read timeouts.
        config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(context, 5000, 30000))
                .writeDebugLogs()
                .build();
        // ImageLoader is process-wide, so only the first init takes effect; a later UilEngine's
        // config is not applied.
        getLoader().init(config);
    }

    @Override
    public void clearMemoryCache() {
        // universalLoader is non-null here because the constructor already ran getLoader through
        // initConfig.
        universalLoader.clearMemoryCache();
    }

    @Override
    public void clearDiskCache() {
        universalLoader.clearDiskCache();
    }
}
