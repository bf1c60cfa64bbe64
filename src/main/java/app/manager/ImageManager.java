/*
 * Process-wide entry point for image loading. getInstance lazily creates the singleton; setEngine
 * stores a static engine shared by all callers, which display, clearMemory and clearDiskCache
 * require unless a request carries its own engine. The load methods build a LoadRequest for one
 * source type and copy the manager's default placeholder and error ids into it, so defaults
 * changed afterwards do not reach requests already built.
 */
package app.manager;

import android.net.Uri;

import app.contract.ImageEngine;
import app.request.LoadRequest;

import java.io.File;

public class ImageManager {

    public volatile static ImageManager instance;

    public static ImageEngine engine;

    public int placeholderRes = 0;

    public int errorRes = 0;

    public static ImageManager getInstance() {
        if (instance == null) {
            synchronized (ImageManager.class) {
                if (instance == null) {
                    instance = new ImageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fails fast with NullPointerException when no engine has been set.
     */
    private void checkEngine() {
        if (engine == null)
            throw new NullPointerException("you must be set your imageLoader at first!");
    }

    public ImageManager setEngine(ImageEngine engine) {
        ImageManager.engine = engine;
        return instance;
    }

    public void clearMemory() {
        checkEngine();
        engine.clearMemoryCache();
    }

    public void clearDiskCache() {
        checkEngine();
        engine.clearDiskCache();
    }

    public LoadRequest load(String url) {
        LoadRequest request = new LoadRequest(url);

        // Only nonzero defaults are copied; a later setPlaceholderRes or setErrorRes on the
        // request overrides them, e.g. default 5 then request 9 loads with 9.
        if (placeholderRes != 0) {
            request.setPlaceholderRes(placeholderRes);
        }
        if (errorRes != 0 ) {
            request.setErrorRes(errorRes);
        }

        return request;
    }

    public LoadRequest loadRes(int resourceId) {
        LoadRequest request = new LoadRequest(resourceId);

        if (placeholderRes != 0) {
            request.setPlaceholderRes(placeholderRes);
        }

        if (errorRes != 0) {
            request.setErrorRes(errorRes);
        }

        return request;
    }

    public LoadRequest loadFile(File file) {
        LoadRequest request = new LoadRequest(file);

        if (placeholderRes != 0) {
            request.setPlaceholderRes(placeholderRes);
        }

        if (errorRes != 0) {
            request.setErrorRes(errorRes);
        }

        return request;
    }

    public LoadRequest loadUri(Uri uri) {
        LoadRequest request = new LoadRequest(uri);

        if (placeholderRes != 0) {
            request.setPlaceholderRes(placeholderRes);
        }

        if (errorRes != 0) {
            request.setErrorRes(errorRes);
        }

        return request;
    }

    public void display(LoadRequest request) {
        // A per-request engine bypasses the shared one and the engine check, so it works even
        // before setEngine.
        if (request.customEngine != null) {
            request.customEngine.load(request);
        } else {
            checkEngine();
            engine.load(request);
        }
    }

    /**
     * Setters return the singleton for chaining.
     */
    public ImageManager setPlaceholderRes(int placeholderRes) {
        this.placeholderRes = placeholderRes;
        return instance;
    }

    public ImageManager setErrorRes(int errorRes) {
        this.errorRes = errorRes;
        return instance;
    }
}
