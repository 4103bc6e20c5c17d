// Stand-in for the virtual app core's native-library helper: reads the ABIs an APK ships libraries for.
package com.app.lib.helper.compat;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibraryHelperCompat {
    /** The names of the lib/ABI/ folders that hold .so files, or null when the APK cannot be read. */
    public static Set<String> getABIsFromApk(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        try (ZipFile apk = new ZipFile(apkPath)) {
            Set<String> abis = new HashSet<>();
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                int slash = name.indexOf('/', 4);
                if (name.startsWith("lib/") && slash > 4 && name.endsWith(".so")) {
                    abis.add(name.substring(4, slash));
                }
            }
            return abis;
        } catch (IOException e) {
            return null;
        }
    }
}
