/*
 * Subclass of Glide's RequestOptions whose chained calls all return GlideOptions, so a chain keeps
 * this type. Each static xxxOf method creates a new instance and applies a single option. The six
 * no-argument transform and animation methods instead build one shared instance on first use and
 * cache it in a static field. Each instance override calls the RequestOptions method and casts the
 * result, which is either this object or a clone of it.
 */
package com.netease.nim.uikit.support.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions implements Cloneable {
    /**
     * Lazily filled caches behind fitCenterTransform, centerInsideTransform, centerCropTransform,
     * circleCropTransform, noTransformation and noAnimation. Each stays null until its method is
     * first called.
     */
    public static GlideOptions fitCenterTransform0;
    public static GlideOptions centerInsideTransform1;
    public static GlideOptions centerCropTransform2;
    public static GlideOptions circleCropTransform3;
    public static GlideOptions noTransformation4;
    public static GlideOptions noAnimation5;

    /**
     * Starts a fresh options object holding one custom Option, with option1 stored as its value.
     */
    @NonNull
    @CheckResult
    public static <T> GlideOptions option(@NonNull Option<T> option, @NonNull T option1) {
        return (new GlideOptions()).set(option, option1);
    }

    @NonNull
    @CheckResult
    public static GlideOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (new GlideOptions()).diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    public static GlideOptions priorityOf(@NonNull Priority priority) {
        return (new GlideOptions()).priority(priority);
    }

    @NonNull
    @CheckResult
    public static GlideOptions placeholderOf(@Nullable Drawable drawable) {
        return (new GlideOptions()).placeholder(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideOptions placeholderOf(@DrawableRes int drawable) {
        return (new GlideOptions()).placeholder(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideOptions errorOf(@Nullable Drawable drawable) {
        return (new GlideOptions()).error(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideOptions errorOf(@DrawableRes int drawable) {
        return (new GlideOptions()).error(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideOptions skipMemoryCacheOf(boolean skip) {
        return (new GlideOptions()).skipMemoryCache(skip);
    }

    /**
     * Both sides are annotated non-negative; the load is sized to these values instead of the
     * target's size.
     */
    @NonNull
    @CheckResult
    public static GlideOptions overrideOf(@IntRange(from = 0L) int width, @IntRange(from = 0L) int height) {
        return (new GlideOptions()).override(width, height);
    }

    /**
     * Uses one value for both sides, so overrideOf(200) asks for the same size as overrideOf(200,
     * 200).
     */
    @NonNull
    @CheckResult
    public static GlideOptions overrideOf(@IntRange(from = 0L) int size) {
        return (new GlideOptions()).override(size);
    }

    /**
     * The key becomes part of the cache key, so a different key loads the same model again instead
     * of reusing the cached entry.
     */
    @NonNull
    @CheckResult
    public static GlideOptions signatureOf(@NonNull Key key) {
        return (new GlideOptions()).signature(key);
    }

    @NonNull
    @CheckResult
    public static GlideOptions timeoutOf(@IntRange(from = 0L) int timeout) {
        return (new GlideOptions()).timeout(timeout);
    }

    @NonNull
    @CheckResult
    public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat compressFormat) {
        return (new GlideOptions()).encodeFormat(compressFormat);
    }

    /**
     * Scales the target size by a factor annotated between 0 and 1. For example, 0.5 on a 400 by
     * 300 target loads at 200 by 150.
     */
    @NonNull
    @CheckResult
    public static GlideOptions sizeMultiplierOf(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (new GlideOptions()).sizeMultiplier(sizeMultiplier);
    }

    /**
     * Quality is annotated 0 to 100 and applies when Glide encodes a bitmap in the chosen compress
     * format.
     */
    @NonNull
    @CheckResult
    public static GlideOptions encodeQualityOf(@IntRange(from = 0L, to = 100L) int encodeQuality) {
        return (new GlideOptions()).encodeQuality(encodeQuality);
    }

    @NonNull
    @CheckResult
    public static GlideOptions frameOf(@IntRange(from = 0L) long frame) {
        return (new GlideOptions()).frame(frame);
    }

    @NonNull
    @CheckResult
    public static GlideOptions downsampleOf(@NonNull DownsampleStrategy downsampleStrategy) {
        return (new GlideOptions()).downsample(downsampleStrategy);
    }

    /**
     * Unlike the cached transforms below, this returns a new object on every call, carrying the
     * given bitmap transformation.
     */
    @NonNull
    @CheckResult
    public static GlideOptions bitmapTransform(@NonNull Transformation<Bitmap> transformation) {
        return (new GlideOptions().transform(transformation));
    }

    @NonNull
    @CheckResult
    public static GlideOptions decodeTypeOf(@NonNull Class<?> clazz) {
        return (new GlideOptions()).decode(clazz);
    }

    @NonNull
    @CheckResult
    public static GlideOptions formatOf(@NonNull DecodeFormat decodeFormat) {
        return (new GlideOptions()).format(decodeFormat);
    }

    /**
     * Builds the shared center-crop options on the first call and returns that same object
     * afterwards. For example, centerCropTransform().placeholder(id) yields a new copy with both
     * settings, while the cached object keeps only the crop.
     */
    @NonNull
    @CheckResult
    public static GlideOptions centerCropTransform() {
        if (centerCropTransform2 == null) {
            // The crop is applied first, while the object is still unlocked. Calling autoClone
            // last leaves the stored object locked with copy-on-change turned on; the reverse
            // order would store an unlocked copy that callers could alter.
            centerCropTransform2 = (new GlideOptions()).centerCrop().autoClone();
        }

        return centerCropTransform2;
    }

    @NonNull
    @CheckResult
    public static GlideOptions centerInsideTransform() {
        if (centerInsideTransform1 == null) {
            centerInsideTransform1 = (new GlideOptions()).centerInside().autoClone();
        }

        return centerInsideTransform1;
    }

    /**
     * Uses the same lazy caching as centerCropTransform, but with a circle crop.
     */
    @NonNull
    @CheckResult
    public static GlideOptions circleCropTransform() {
        if (circleCropTransform3 == null) {
            circleCropTransform3 = (new GlideOptions()).circleCrop().autoClone();
        }

        return circleCropTransform3;
    }

    @NonNull
    @CheckResult
    public static GlideOptions fitCenterTransform() {
        if (fitCenterTransform0 == null) {
            fitCenterTransform0 = (new GlideOptions()).fitCenter().autoClone();
        }

        return fitCenterTransform0;
    }

    /**
     * Caches options that turn off transformation, so the image is loaded without any crop or fit.
     */
    @NonNull
    @CheckResult
    public static GlideOptions noTransformation() {
        if (noTransformation4 == null) {
            noTransformation4 = (new GlideOptions()).dontTransform().autoClone();
        }

        return noTransformation4;
    }

    /**
     * Caches options with animations turned off, shared by all callers in the same way.
     */
    @NonNull
    @CheckResult
    public static GlideOptions noAnimation() {
        if (noAnimation5 == null) {
            noAnimation5 = (new GlideOptions()).dontAnimate().autoClone();
        }

        return noAnimation5;
    }


    /**
     * Settings made in baseRequestOptions overwrite the matching ones here. On an auto-clone
     * object the merge lands on a copy, so the return value must be used.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideOptions apply(@NonNull BaseRequestOptions<?> baseRequestOptions) {
        return (GlideOptions) super.apply(baseRequestOptions);
    }

    /**
     * Locks this object and turns on copy-on-change; the static caches above rely on it.
     */
    @NonNull
    @Override
    public GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    /**
     * The cast holds because RequestOptions returns this object or a clone, and a clone keeps the
     * runtime class.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions decode(@NonNull Class<?> clazz) {
        return (GlideOptions) super.decode(clazz);
    }

    /**
     * Stops Glide from decoding into hardware bitmaps for this request.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideOptions disallowHardwareConfig() {
        return (GlideOptions) super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.downsample(downsampleStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
        return (GlideOptions) super.encodeFormat(compressFormat);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions encodeQuality(@IntRange(from = 0L, to = 100L) int encodeQuality) {
        return (GlideOptions) super.encodeQuality(encodeQuality);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions format(@NonNull DecodeFormat decodeFormat) {
        return (GlideOptions) super.format(decodeFormat);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions frame(@IntRange(from = 0L) long frameTimeMicros) {
        return (GlideOptions) super.frame(frameTimeMicros);
    }

    /**
     * Returns this directly, since locking makes no copy. After lock, a plain change throws
     * IllegalStateException unless auto-clone is on.
     */
    @NonNull
    @Override
    public GlideOptions lock() {
        super.lock();
        return this;
    }

    /**
     * With true, the load is served only from the memory or disk cache and fails when neither
     * holds the resource.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideOptions onlyRetrieveFromCache(boolean b) {
        return (GlideOptions) super.onlyRetrieveFromCache(b);
    }

    /**
     * The optional variants apply the transform only to resource types that have a matching
     * transformation, and skip other types instead of failing.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    /**
     * Stores t under the given Option key, replacing any value set earlier for the same key.
     */
    @NonNull
    @CheckResult
    @Override
    public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y t) {
        return (GlideOptions) super.set(option, t);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions signature(@NonNull Key key) {
        return (GlideOptions) super.signature(key);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float v) {
        return (GlideOptions) super.sizeMultiplier(v);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions skipMemoryCache(boolean b) {
        return (GlideOptions) super.skipMemoryCache(b);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions theme(@Nullable Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions timeout(@IntRange(from = 0L) int i) {
        return (GlideOptions) super.timeout(i);
    }

    /**
     * Deprecated varargs form that passes all the given transformations on to
     * RequestOptions.transforms.
     */
    @Deprecated
    @SafeVarargs
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transforms(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions useAnimationPool(boolean b) {
        return (GlideOptions) super.useAnimationPool(b);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean b) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(b);
    }

    /**
     * Returns an unlocked copy of the same runtime class, which callers can change even when this
     * object is locked.
     */
    @CheckResult
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions error(@Nullable Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions error(@DrawableRes int i) {
        return (GlideOptions) super.error(i);
    }

    /**
     * The fallback is shown when the model passed to the load is null, not when the load fails.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideOptions fallback(@DrawableRes int i) {
        return (GlideOptions) super.fallback(i);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions fallback(@Nullable Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    /**
     * Applies the bitmap transform, but skips resource types that have no matching transformation.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.optionalTransform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideOptions optionalTransform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transformation) {
        return (GlideOptions) super.optionalTransform(clazz, transformation);
    }

    /**
     * Width i and height i1 replace the target's measured size for this load.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideOptions override(int i, int i1) {
        return (GlideOptions) super.override(i, i1);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions override(int i) {
        return (GlideOptions) super.override(i);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions placeholder(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions placeholder(@DrawableRes int i) {
        return (GlideOptions) super.placeholder(i);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @SafeVarargs
    @NonNull
    @CheckResult
    @Override
    public final GlideOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transform(transformations);
    }

    /**
     * Registers the transformation for resource class clazz only.
     */
    @NonNull
    @CheckResult
    @Override
    public <Y> GlideOptions transform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transformation) {
        return (GlideOptions) super.transform(clazz, transformation);
    }

}
