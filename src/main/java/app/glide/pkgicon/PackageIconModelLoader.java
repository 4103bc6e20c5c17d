/*
 * Accepts only the two prefixed string forms and pairs each model with a cache key and a
 * PackageIconFetcher that does the loading.
 */
package app.glide.pkgicon;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class PackageIconModelLoader implements ModelLoader<String, InputStream> {
    public Context context;

    public PackageIconModelLoader(Context context) {
        this.context = context;
    }

    @Override
    @Nullable
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
        // The model string alone is the key, so width, height and options never change it; the
        // same package or path always maps to the same source key.
        return new ModelLoader.LoadData<>(new ObjectKey(model), new PackageIconFetcher(this.context, model));
    }

    @Override
    public boolean handles(@NonNull String model) {
        // Strings with neither prefix give false and are left to Glide's other loaders.
        return model.startsWith("data:packageName/") || model.startsWith("data:packageFilePath/");
    }
}
