/*
 * Starts icon requests into an ImageView by prefixing a package name or APK path with the scheme
 * that PackageIconModelLoader accepts, showing the placeholder meanwhile; for example
 * com.example.app becomes data:packageName/com.example.app.
 */
package app.glide.pkgicon;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class PackageIconLoader {

    public static void loadPackageName(Context context, String packageName, ImageView imageView, @DrawableRes int placeholder) {
        PackageIconGlide.with(context)
                .load("data:packageName/" + packageName)
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.a_4)
                .into(imageView);
    }

    /**
     * The file path is appended unchanged, so it must be a path PackageManager can parse as an
     * archive.
     */
    public static void loadPackageFilePath(Context context, String packageFilePath, ImageView imageView, @DrawableRes int placeholder) {
        PackageIconGlide.with(context)
                .load("data:packageFilePath/" + packageFilePath)
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.a_4)
                .into(imageView);
    }
}
