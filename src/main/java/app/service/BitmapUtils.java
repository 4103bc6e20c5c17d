package app.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.mivivel.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pictures the user picks: copied to a temporary file in the cache, decoded from a file path or
 * a content uri.
 */
public class BitmapUtils {

    /**
     * A new path for a temporary picture in the cache directory.
     */
    public static String createTempPath() {
        File dir = new File(BaseApplication.getInstance().getCacheDir(), "pic");
        dir.mkdirs();
        return new File(dir, "pic_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * Copies what the uri points at to path; false when it cannot be read.
     */
    public static boolean copyToFile(Uri uri, Context context, String path) {
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The picture at a file path (a uri without scheme, or file://) or a content uri; null when it
     * cannot be decoded.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
