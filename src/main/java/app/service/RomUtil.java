/*
 * Detects EMUI or OPPO ROMs by checking whether certain system properties read through BuildProp
 * are present. Any listed property that is non-null means a match. An IOException from BuildProp
 * is swallowed and yields false.
 */
package app.service;

import android.os.Build;

import java.io.IOException;

public class RomUtil {

    // 判断是否为华为emui系统
    public static boolean isEmui() {
        boolean result = false;
        try {
            BuildProp prop = BuildProp.getInstance();

            // EMUI detection only runs above KITKAT_WATCH, so API 20 and below always report
            // false.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                result = (prop.getProperty("ro.build.version.emui", null) != null
                    || prop.getProperty("ro.build.hw_emui_api_level", null) != null
                    || prop.getProperty("ro.confg.hw_systemversion", null) != null);
            }

        } catch (final IOException e) {
            // Ignore
        }

        return result;
    }

    // 判断是否为oppo系统
    public static boolean isOppoRom() {
        boolean result = false;
        try {
            BuildProp prop = BuildProp.getInstance();

            if ((prop.getProperty("ro.build.version.opporom", null) != null)) {
                result = true;
            }
        } catch (final IOException e) {
            // Ignore
        }
        return result;
    }
}
