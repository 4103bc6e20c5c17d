/*
 * Turns a string model naming an installed package or an APK file into a PNG byte stream for
 * Glide. loadData calls loadIconStream, which picks a PackageInfo lookup by the model's prefix,
 * loads the application icon through PackageManager, draws it into a bitmap with drawableToBitmap
 * and compresses that bitmap in memory. The stream is kept in the stream field so that cleanup,
 * which Glide calls after loadData, can close it.
 */
package app.glide.pkgicon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the launcher icon of an installed package or an APK file as a PNG stream.
 */
public class PackageIconFetcher implements DataFetcher<InputStream> {
    /**
     * Application context taken in the constructor, so the fetcher keeps no reference to an
     * Activity that was passed in.
     */
    public Context context;
    /**
     * Prefixed model string, either data:packageName/<name> or data:packageFilePath/<path>; any
     * other form yields no icon.
     */
    public String model;
    /**
     * Set only by a successful loadData and read by cleanup; it stays null until then.
     */
    public InputStream stream;

    public PackageIconFetcher(Context context, String pkg) {
        this.context = context.getApplicationContext();
        this.model = pkg;
    }

    @Override
    @NonNull
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        InputStream inputStream = this.stream;
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
        }
    }

    @Override
    @NonNull
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
        // Exceptions other than NameNotFoundException reach the catch and are reported through
        // onLoadFailed; a null result from loadIconStream is still passed to onDataReady.
        InputStream loadIconStream;
        try {
            loadIconStream = loadIconStream();
            this.stream = loadIconStream;
        } catch (Exception ex) {
            callback.onLoadFailed(ex);
            return;
        }
        callback.onDataReady(loadIconStream);
    }

    @Override
    public void cancel() {
    }

    /**
     * Returns null when the prefix is unknown, the package is not installed, the archive lookup
     * gives no info, or the icon comes back null; NameNotFoundException is caught here and only
     * printed.
     */
    public final InputStream loadIconStream() {
        Drawable drawable = null;
        try {
            PackageInfo pkg = getPackageInfo2();
            if (pkg == null) {
                return null;
            }
            ApplicationInfo applicationInfo = pkg.applicationInfo;
            Drawable drawable2 = applicationInfo.loadIcon(this.context.getPackageManager());
            drawable = drawable2;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (drawable == null) {
            return null;
        }
        return drawableToStream(drawable);
    }

    /**
     * For an installed package, getPackageInfo throws NameNotFoundException when it is absent. For
     * a file path, getPackageArchiveInfo parses the file and returns null when it cannot be read.
     */
    public final PackageInfo getPackageInfo2() throws PackageManager.NameNotFoundException {
        if (this.model.startsWith("data:packageName/")) {
            PackageManager pkgManager = this.context.getPackageManager();
            String stripPrefix = stripPrefix("data:packageName/");
            PackageInfo packageInfo = pkgManager.getPackageInfo(stripPrefix, 0);
            return packageInfo;
        } else if (this.model.startsWith("data:packageFilePath/")) {
            PackageManager pkgManager2 = this.context.getPackageManager();
            String stripPrefix2 = stripPrefix("data:packageFilePath/");
            PackageInfo packageArchiveInfo = pkgManager2.getPackageArchiveInfo(stripPrefix2, 0);
            return packageArchiveInfo;
        } else {
            return null;
        }
    }

    /**
     * Example: with model data:packageName/com.example.app and that prefix, the result is
     * com.example.app. The prefix is applied as a regular expression over the whole model.
     */
    public final String stripPrefix(String prefix) {
        return this.model.replaceAll(prefix, "");
    }

    public final InputStream drawableToStream(Drawable icon) {
        Bitmap bitmap = drawableToBitmap(icon);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        // PNG is lossless, so the quality of 100 has no effect; the whole encoded image is held in
        // memory before the stream wraps it.
        bitmap.compress(format, 100, baos);
        byte[] bitmapByte = baos.toByteArray();
        InputStream input = new ByteArrayInputStream(bitmapByte);
        return input;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as it is, without a copy.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        }
        // Drawables without an intrinsic size are drawn at 1x1
        int width = drawable.getIntrinsicWidth();
        // Each side is replaced on its own: a drawable reporting 0 by 48 gives a 1 by 48 bitmap.
        int width2 = width <= 0 ? 1 : width;
        int height = drawable.getIntrinsicHeight();
        int height2 = height > 0 ? height : 1;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(width2, height2, config);
        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable keeps its default empty rectangle and draws nothing
        // into the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
