/*
 * Gives Glide a PackageIconModelLoader for String models, built with this factory's context.
 */
package app.glide.pkgicon;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class PackageIconLoaderFactory implements ModelLoaderFactory<String, InputStream> {
    public Context context;

    public PackageIconLoaderFactory(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory unused) {
        // The MultiModelLoaderFactory is not used because this loader delegates to no other
        // loaders; each call returns a new loader.
        return new PackageIconModelLoader(this.context);
    }

    @Override
    public void teardown() {
    }
}
