package app.service;

import android.content.Context;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: existence, names and extensions, whole-file reads, deletion, and copies of asset
 * files into the cache directory.
 */
public class FileUtils {

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readFileBytes(File file) {
        return FileIOUtils.readFile2BytesByStream(file);
    }

    /**
     * The last path segment of a path or url.
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileName(File file) {
        return file.getName();
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The extension without its dot, "" when there is none.
     */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static void recursionDeleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                recursionDeleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * The asset at assetPath, copied once to the same path under the cache directory. If the asset
     * cannot be read, the returned file does not exist.
     */
    public static File copyAssetToCache(Context context, String assetPath) {
        File file = new File(context.getCacheDir(), assetPath);
        if (file.exists()) {
            return file;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            file.delete();
        }
        return file;
    }

    /**
     * A voice file shipped in the assets, as a file in the cache.
     */
    public static File getVoiceFile(Context context, String assetPath) {
        return copyAssetToCache(context, assetPath);
    }
}
