/*
 * Keeps Glide's fluent request chain typed as this subclass: the overrides call the superclass
 * method and cast its result back, so chained calls such as placeholder and diskCacheStrategy
 * still return PackageIconRequestBuilder. The casts hold because the superclass methods return
 * this builder or a clone of it, and cloning keeps the runtime class. The class adds no state of
 * its own; every option lives in the inherited RequestBuilder. Builders come from
 * PackageIconRequestManager.as, or from the copy constructor that getDownloadOnlyRequest uses.
 */
package app.glide.pkgicon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * RequestBuilder whose chained calls keep returning this type instead of the base builder.
 *
 * @param <TranscodeType> type of the loaded resource
 */
public class PackageIconRequestBuilder<TranscodeType> extends
        RequestBuilder<TranscodeType>
        implements Cloneable {

    /**
     * Copy constructor used by getDownloadOnlyRequest; it takes the other builder's model and
     * options under a new transcode class.
     */
    public PackageIconRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull
            RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Used by PackageIconRequestManager.as to start a fresh builder bound to that manager and its
     * context.
     */
    public PackageIconRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> thumbnail(
            @Nullable
                    RequestBuilder<TranscodeType> thumbnailRequest) {
        // The thumbnail request loads alongside this one and is shown until the full image is
        // ready; passing null clears any thumbnail set before.
        return (PackageIconRequestBuilder<TranscodeType>) super.thumbnail(
                thumbnailRequest);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> addListener(
            @Nullable
                    RequestListener<TranscodeType> requestListener) {
        // Unlike listener, this adds to the listeners already set instead of replacing them, so
        // several callbacks can observe one request.
        return (PackageIconRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @NonNull
    @CheckResult
    @SafeVarargs
    @Override
    public final PackageIconRequestBuilder<TranscodeType> thumbnail(
            @Nullable
                    RequestBuilder<TranscodeType>... thumbnails) {
        // The thumbnails are chained so each one falls back to the next in argument order; a null
        // or empty array clears the thumbnail.
        return (PackageIconRequestBuilder<TranscodeType>) super.thumbnail(thumbnails);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> apply(
            @NonNull
                    BaseRequestOptions<?> requestOptions) {
        // Options are merged into this builder, and whatever the argument sets overrides what was
        // set before.
        return (PackageIconRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> timeout(
            @IntRange(from = 0)
                    int timeout) {
        // Timeout in milliseconds for the fetch; the annotation allows only 0 or more.
        return (PackageIconRequestBuilder<TranscodeType>) super.timeout(timeout);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> thumbnail(final float sizeMultiplier) {
        // A multiplier of 0.25 requests a thumbnail of this same model at a quarter of the target
        // size.
        return (PackageIconRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> centerCrop() {
        // Scales the image so it fills the target, then crops whatever overflows.
        return (PackageIconRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> transform(
            @NonNull
                    Transformation<Bitmap> transformation) {
        // Replaces any earlier bitmap transformation with this single one.
        return (PackageIconRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> centerInside() {
        // Scales down only when needed, keeping the whole image inside the target.
        return (PackageIconRequestBuilder<TranscodeType>) super.centerInside();
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> PackageIconRequestBuilder<TranscodeType> transform(
            @NonNull
                    Class<Y> resourceClass, @NonNull
                    Transformation<Y> transformation) {
        // The transformation applies only to resources of resourceClass; other resource types are
        // left as decoded.
        return (PackageIconRequestBuilder<TranscodeType>) super.transform(
                resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> circleCrop() {
        // Center-crops first, then masks the result to a circle.
        return (PackageIconRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> transform(
            @NonNull
                    Transformation<Bitmap> ... transformations) {
        // More than one transformation runs in argument order as one combined transformation; an
        // empty array leaves the builder unchanged.
        return (PackageIconRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> clone() {
        // Returns an independent copy, so one configured builder can branch into several requests
        // without them sharing later changes.
        return (PackageIconRequestBuilder<TranscodeType>) super.clone();
    }

    @Deprecated
    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> transforms(
            @NonNull
                    Transformation<Bitmap> ... transformations) {
        // Deprecated alias that behaves like the varargs transform above.
        return (PackageIconRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> decode(
            @NonNull
                    Class<?> clazz) {
        // Sets the class to decode into, which is separate from the transcode type this builder
        // returns.
        return (PackageIconRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> transition(
            @NonNull
                    TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // The transition options decide how the resource is animated in when it is shown.
        return (PackageIconRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> disallowHardwareConfig() {
        // Stops Glide from decoding into hardware bitmaps, whose pixels cannot be read back by
        // software drawing.
        return (PackageIconRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> useAnimationPool(
            boolean useAnimationPool) {
        return (PackageIconRequestBuilder<TranscodeType>) super.useAnimationPool(
                useAnimationPool);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> diskCacheStrategy(
            @NonNull
                    DiskCacheStrategy strategy) {
        // The strategy decides whether source data, transformed resources or neither are written
        // to the disk cache.
        return (PackageIconRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(
            boolean useUnlimitedSourceGeneratorsPool) {
        return (PackageIconRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(
                useUnlimitedSourceGeneratorsPool);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> dontAnimate() {
        // Turns off the transition when the resource is shown.
        return (PackageIconRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> dontTransform() {
        // Drops every transformation set so far and stops into from adding one based on the
        // ImageView's scale type.
        return (PackageIconRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> downsample(
            @NonNull
                    DownsampleStrategy strategy) {
        // Chooses how the decoded image is scaled down to fit the requested size.
        return (PackageIconRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> encodeFormat(
            @NonNull
                    Bitmap.CompressFormat format) {
        // Format used when a transformed bitmap is written to the disk cache.
        return (PackageIconRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> encodeQuality(
            @IntRange(from = 0, to = 100)
                    int quality) {
        // Quality for the encode format above; PNG ignores it.
        return (PackageIconRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> error(
            @DrawableRes
                    int resourceId) {
        // Drawable resource shown when the load fails.
        return (PackageIconRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> error(
            @Nullable
                    Drawable drawable) {
        return (PackageIconRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @NonNull
    @Override
    public PackageIconRequestBuilder<TranscodeType> error(
            @Nullable
                    RequestBuilder<TranscodeType> errorBuilder) {
        // A whole second request that starts only if this one fails.
        return (PackageIconRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> fallback(
            @DrawableRes
                    int resourceId) {
        // Shown when the model itself is null, as opposed to a load that failed.
        return (PackageIconRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> fallback(
            @Nullable
                    Drawable drawable) {
        return (PackageIconRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> fitCenter() {
        // Scales to fit inside the target while keeping the aspect ratio, enlarging small images
        // as well.
        return (PackageIconRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> format(
            @NonNull
                    DecodeFormat format) {
        // Preferred bitmap configuration for decoding, such as ARGB_8888 or RGB_565.
        return (PackageIconRequestBuilder<TranscodeType>) super.format(format);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> frame(
            @IntRange(from = 0)
                    long value) {
        // Position in microseconds of the video frame to decode.
        return (PackageIconRequestBuilder<TranscodeType>) super.frame(value);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<File> getDownloadOnlyRequest() {
        // Builds a new File-typed builder from this one, then applies Glide's download-only
        // options so the request fetches the source data without decoding it.
        return new PackageIconRequestBuilder<>(File.class, this)
                .apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> listener(
            @Nullable
                    RequestListener<TranscodeType> requestListener) {
        // Replaces all listeners with this one; addListener keeps the existing ones.
        return (PackageIconRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    @NonNull
    @CheckResult
    public PackageIconRequestBuilder<TranscodeType> load(
            @Nullable
                    File file) {
        return (PackageIconRequestBuilder<TranscodeType>) super.load(file);
    }

    @CheckResult
    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public PackageIconRequestBuilder<TranscodeType> load(
            @Nullable
                    URL url) {
        return (PackageIconRequestBuilder<TranscodeType>) super.load(url);
    }

    @Override
    @NonNull
    @CheckResult
    public PackageIconRequestBuilder<TranscodeType> load(
            @Nullable
                    byte[] model) {
        // Unless caching was set earlier, Glide turns off disk and memory caching for byte-array
        // models.
        return (PackageIconRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public PackageIconRequestBuilder<TranscodeType> load(
            @Nullable
                    Object model) {
        return (PackageIconRequestBuilder<TranscodeType>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> load(
            @Nullable
                    String model) {
        // A string such as data:packageName/com.example.app is the form
        // PackageIconModelLoader.handles accepts.
        return (PackageIconRequestBuilder<TranscodeType>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> load(
            @Nullable
                    Uri uri) {
        return (PackageIconRequestBuilder<TranscodeType>) super.load(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> load(
            @DrawableRes
            @Nullable
            @RawRes Integer resourceId) {
        // Integer models are Android resource ids, either drawable or raw.
        return (PackageIconRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> load(
            @Nullable
                    Bitmap bitmap) {
        // Bitmap and drawable models are used as they are, and Glide turns off disk caching for
        // them.
        return (PackageIconRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> load(
            @Nullable
                    Drawable drawable) {
        return (PackageIconRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public <T> PackageIconRequestBuilder<TranscodeType> set(
            @NonNull
                    Option<T> option, @NonNull
                    T value) {
        // Sets a typed option that decoders and loaders holding the same key can read.
        return (PackageIconRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> signature(
            @NonNull
                    Key signature) {
        // Adds a key to the cache key, so otherwise equal models can be told apart in the caches.
        return (PackageIconRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> onlyRetrieveFromCache(
            boolean onlyRetrieveFromCache) {
        // When true, a cache miss fails the request instead of loading from the source.
        return (PackageIconRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> sizeMultiplier(
            @FloatRange(from = 0, to = 1)
                    float sizeMultiplier) {
        // A multiplier of 0.5 on a 200 by 200 target loads the image at 100 by 100.
        return (PackageIconRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> priority(
            @NonNull
                    Priority priority) {
        // The priority is handed to the fetcher's loadData as an ordering hint.
        return (PackageIconRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> skipMemoryCache(
            boolean skipMemoryCache) {
        return (PackageIconRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    @Override
    public PackageIconRequestBuilder<TranscodeType> theme(
            @Nullable
                    Resources.Theme theme) {
        // Theme used when resolving drawable resources for this request.
        return (PackageIconRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @NonNull
    @CheckResult
    @SuppressWarnings("deprecation")
    @Override
    public PackageIconRequestBuilder<TranscodeType> optionalCenterCrop() {
        // Optional variants apply only to resource types that have a matching transformation,
        // instead of failing for the rest.
        return (PackageIconRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @SuppressWarnings("deprecation")
    @Override
    public PackageIconRequestBuilder<TranscodeType> optionalCenterInside() {
        return (PackageIconRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @SuppressWarnings("deprecation")
    @Override
    public PackageIconRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (PackageIconRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @CheckResult
    @NonNull
    @SuppressWarnings("deprecation")
    @Override
    public PackageIconRequestBuilder<TranscodeType> optionalFitCenter() {
        return (PackageIconRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    @SuppressWarnings("deprecation")
    @Override
    public PackageIconRequestBuilder<TranscodeType> optionalTransform(
            @NonNull
                    Transformation<Bitmap> transformation) {
        return (PackageIconRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    @CheckResult
    @NonNull
    @SuppressWarnings("deprecation")
    @Override
    public <Y> PackageIconRequestBuilder<TranscodeType> optionalTransform(
            @NonNull
                    Class<Y> resourceClass, @NonNull
                    Transformation<Y> transformation) {
        return (PackageIconRequestBuilder<TranscodeType>) super.optionalTransform(resourceClass,
                transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public PackageIconRequestBuilder<TranscodeType> override(int width, int height) {
        // Fixed size in pixels that replaces the target's measured size.
        return (PackageIconRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public PackageIconRequestBuilder<TranscodeType> override(int size) {
        // Same as override(size, size).
        return (PackageIconRequestBuilder<TranscodeType>) super.override(size);
    }

    @CheckResult
    @NonNull
    @Override
    public PackageIconRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        // Shown while the load runs and also used for error and fallback when those are not set.
        return (PackageIconRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public PackageIconRequestBuilder<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return (PackageIconRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

}
