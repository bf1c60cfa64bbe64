/*
 * Mutable description of one image load, filled by fluent setters that return this and finished by
 * into or intoCallback, which hand it to the ImageManager singleton. Each constructor sets exactly
 * one source; engines read the public fields directly, checking url, file, resourceId and uri in
 * that order. Apart from the cache flags, which default to true, and config, zero, false and null
 * mean unset.
 */
package app.request;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import app.contract.ImageEngine;
import app.contract.LoadCallback;
import app.manager.ImageManager;

import androidx.annotation.DrawableRes;

import java.io.File;

public class LoadRequest {

    public String url;

    public File file;

    public int resourceId;

    public Uri uri;

    public boolean memoryCache = true;

    public boolean diskCache = true;

    /**
     * RGB_565 uses two bytes per pixel and no alpha; Picasso and UIL receive it unless changed,
     * while the Glide engine does not read it.
     */
    public Bitmap.Config config = Bitmap.Config.RGB_565;

    public ImageEngine customEngine;

    public int overrideWidth;
    public int overrideHeight;

    public int placeholderRes;

    public int errorRes;

    public int roundRadius;

    public Drawable placeholderDrawable;

    public Drawable errorDrawable;

    public LoadCallback callback;

    public int crossFadeDuration;

    public boolean dontTransform;

    public boolean noPlaceholder;

    public boolean noCrop;

    public boolean noFadeIn;

    public boolean dontAnimate;

    public boolean retry;

    public boolean fallback;

    /**
     * Null until setScaleMode is called, which matches no engine branch; scaleSet records that it
     * was set explicitly.
     */
    public ScaleMode scaleMode;

    public boolean scaleSet;

    /**
     * Fraction of full size for a Glide thumbnail; 0 turns it off.
     */
    public float thumbnailMultiplier;

    public View target;

    /**
     * Degrees; Glide rotates through a bitmap transformation, Picasso through its rotate option,
     * and UIL does not read it.
     */
    public int rotation;

    public int tagKey;

    public int tagValue;

    public boolean useCache;

    public LoadRequest(String url) {
        this.url = url;
    }

    public LoadRequest(File file) {
        this.file = file;
    }

    public LoadRequest(int resourceId) {
        this.resourceId = resourceId;
    }

    public LoadRequest(Uri uri) {
        this.uri = uri;
    }

    /**
     * Dispatches immediately, so it must be the last call; setters applied afterwards do not
     * affect this load.
     */
    public void into(View target) {
        this.target = target;
        ImageManager.getInstance().display(this);
    }

    /**
     * Engines use the size only when both values are positive.
     */
    public LoadRequest setSize(int overrideWidth, int overrideHeight) {
        this.overrideWidth = overrideWidth;
        this.overrideHeight = overrideHeight;
        return this;
    }

    public LoadRequest setPlaceholder(Drawable drawable) {
        this.placeholderDrawable = drawable;
        return this;
    }

    public LoadRequest setRotation(int degrees) {
        this.rotation = degrees;
        return this;
    }

    public LoadRequest setErrorRes(@DrawableRes int errorRes) {
        this.errorRes = errorRes;
        return this;
    }

    public LoadRequest setPlaceholderRes(@DrawableRes int placeholderRes) {
        this.placeholderRes = placeholderRes;
        return this;
    }

    public LoadRequest setCrossFade(int durationMillisecond) {
        this.crossFadeDuration = durationMillisecond;
        return this;
    }

    public LoadRequest dontAnimate() {
        this.dontAnimate = true;
        return this;
    }

    public LoadRequest dontTransform() {
        this.dontTransform = true;
        return this;
    }

    public LoadRequest noPlaceholder() {
        this.noPlaceholder = true;
        return this;
    }

    /**
     * Leaves target unset; of the engines here, only Picasso delivers to the callback.
     */
    public void intoCallback(LoadCallback callback) {
        this.callback = callback;
        ImageManager.getInstance().display(this);
    }

    public LoadRequest setDiskCache(boolean diskCache) {
        this.diskCache = diskCache;
        return this;
    }

    public LoadRequest noFadeIn() {
        this.noFadeIn = true;
        return this;
    }

    public LoadRequest setEngine(ImageEngine customEngine) {
        this.customEngine = customEngine;
        return this;
    }

    public LoadRequest setError(Drawable drawable) {
        this.errorDrawable = drawable;
        return this;
    }

    public LoadRequest setScaleMode(ScaleMode scaleMode) {
        this.scaleSet = true;
        this.scaleMode = scaleMode;
        return this;
    }

    public LoadRequest setConfig(Bitmap.Config config) {
        this.config = config;
        return this;
    }

    public LoadRequest setRound(int roundRadius) {
        this.roundRadius = roundRadius;
        return this;
    }

    public LoadRequest setMemoryCache(boolean cache) {
        this.memoryCache = cache;
        return this;
    }

    public LoadRequest noCrop() {
        this.noCrop = true;
        return this;
    }

    public LoadRequest setThumbnail(float multiplier) {
        this.thumbnailMultiplier = multiplier;
        return this;
    }
}
