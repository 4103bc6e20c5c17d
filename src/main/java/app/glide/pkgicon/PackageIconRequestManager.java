/*
 * Swaps Glide's request manager for one whose builders are PackageIconRequestBuilder instances. as
 * constructs them directly; the asBitmap, asDrawable, asFile, asGif, download and load overrides
 * call the superclass, which in Glide starts from as, so the raw casts on their results hold.
 * setRequestOptions makes sure the stored default options have the PackageIconRequestOptions type.
 * Lifecycle handling and request tracking stay in the superclass.
 */
package app.glide.pkgicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * RequestManager that hands out {@link PackageIconRequestBuilder} instances.
 */
public class PackageIconRequestManager extends RequestManager {
    public PackageIconRequestManager(@NonNull Glide glide,
            @NonNull
                    Lifecycle lifecycle,
            @NonNull
                    RequestTracker requestTracker,
            @NonNull
                    Context context) {
        // The lifecycle and tracker go to the superclass, which uses them to start, pause and
        // clear this manager's requests.
        super(glide, lifecycle, requestTracker, context);
    }

    @Override
    @NonNull
    public PackageIconRequestManager addDefaultRequestListener(
            RequestListener<Object> requestListener) {
        // The listener joins the manager's defaults and applies to requests it starts afterwards.
        return (PackageIconRequestManager) super.addDefaultRequestListener(requestListener);
    }

    @Override
    @NonNull
    public synchronized PackageIconRequestManager applyDefaultRequestOptions(
            @NonNull
                    RequestOptions requestOptions) {
        // Merges into the current default options, whereas setDefaultRequestOptions replaces them
        // outright.
        return (PackageIconRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> PackageIconRequestBuilder<ResourceType> as(
            @NonNull
                    Class<ResourceType> resourceClass) {
        // Every builder this manager creates starts here, which is what makes the casts in the
        // other overrides valid.
        return new PackageIconRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<Bitmap> asBitmap() {
        // The superclass calls as(Bitmap.class) and adds bitmap decoding options, so the raw cast
        // is to the builder made above.
        return (PackageIconRequestBuilder) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<Drawable> asDrawable() {
        return (PackageIconRequestBuilder) super.asDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<File> asFile() {
        // File builders return the cached source file rather than a decoded image.
        return (PackageIconRequestBuilder) super.asFile();
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<GifDrawable> asGif() {
        return (PackageIconRequestBuilder) super.asGif();
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<File> download(
            @Nullable
                    Object model) {
        // Shorthand for downloadOnly followed by load of the given model.
        return (PackageIconRequestBuilder) super.download(model);
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<File> downloadOnly() {
        // Applies download-only options, so the request fetches and caches source data without
        // decoding it.
        return (PackageIconRequestBuilder) super.downloadOnly();
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<Drawable> load(
            @Nullable
                    Bitmap bitmap) {
        // Each load overload starts from asDrawable, so these chains produce Drawable resources.
        return (PackageIconRequestBuilder) super.load(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<Drawable> load(
            @Nullable
                    Drawable drawable) {
        return (PackageIconRequestBuilder) super.load(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<Drawable> load(
            @Nullable
                    Uri uri) {
        return (PackageIconRequestBuilder) super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<Drawable> load(
            @Nullable
                    File file) {
        return (PackageIconRequestBuilder) super.load(file);
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<Drawable> load(
            @DrawableRes
            @Nullable
            @RawRes Integer bitmapResource) {
        return (PackageIconRequestBuilder) super.load(bitmapResource);
    }

    @Override
    @CheckResult
    @Deprecated
    public PackageIconRequestBuilder<Drawable> load(
            @Nullable
                    URL url) {
        return (PackageIconRequestBuilder) super.load(url);
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<Drawable> load(
            @Nullable
                    byte[] model) {
        return (PackageIconRequestBuilder) super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<Drawable> load(
            @Nullable
                    Object model) {
        return (PackageIconRequestBuilder) super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public PackageIconRequestBuilder<Drawable> load(
            @Nullable
                    String string) {
        // A string like data:packageFilePath/<path> is one of the forms
        // PackageIconModelLoader.handles accepts.
        return (PackageIconRequestBuilder) super.load(string);
    }

    @Override
    @NonNull
    public synchronized PackageIconRequestManager setDefaultRequestOptions(
            @NonNull
                    RequestOptions requestOptions) {
        // Replaces the defaults outright; the superclass passes them on to setRequestOptions
        // below.
        return (PackageIconRequestManager) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * The superclass constructor calls this with Glide's global defaults, so it runs before any
     * code in this class's constructor body.
     */
    @Override
    public void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options that are not of the app's own options type are wrapped in it first
        if (requestOptions instanceof PackageIconRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // The new instance receives every field set in requestOptions, so nothing the caller
            // configured is lost by the wrap.
            super.setRequestOptions(new PackageIconRequestOptions().apply(requestOptions));
        }
    }
}
