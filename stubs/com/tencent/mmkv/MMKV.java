// Replacement for Tencent MMKV (its native library cannot load on the JVM): each instance keeps its values in a properties file under the app's files dir.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static File rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final boolean multiProcess;
    private final Properties values = new Properties();
    private long loadedStamp = -1;

    private MMKV(File file, boolean multiProcess) {
        this.file = file;
        this.multiProcess = multiProcess;
    }

    /** Sets the folder that holds the stores, files/mmkv, and returns its path. */
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        synchronized (instances) {
            rootDir = dir;
            instances.clear();
        }
        return dir.getAbsolutePath();
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        synchronized (instances) {
            if (rootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            MMKV kv = instances.get(mmapID);
            if (kv == null) {
                kv = new MMKV(new File(rootDir, mmapID + ".properties"), mode == MULTI_PROCESS_MODE);
                instances.put(mmapID, kv);
            }
            return kv;
        }
    }

    public synchronized boolean encode(String key, int value) {
        load();
        values.setProperty(key, String.valueOf(value));
        return save();
    }

    public synchronized int decodeInt(String key, int defaultValue) {
        load();
        String value = values.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Reads the file once, and again whenever another process has written it since. */
    private void load() {
        long stamp = file.exists() ? file.lastModified() ^ file.length() : 0;
        if (loadedStamp != -1 && (!multiProcess || stamp == loadedStamp)) {
            return;
        }
        values.clear();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        loadedStamp = stamp;
    }

    /** Writes a temporary file and renames it over the store, so a reader never sees half a file. */
    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (!tmp.renameTo(file)) {
            return false;
        }
        loadedStamp = file.lastModified() ^ file.length();
        return true;
    }
}
