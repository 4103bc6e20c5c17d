// Replacement for AutoSize's AutoSizeCompat (not served by Maven Central): keeps the screen density and applies the font-scale setting.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    /** Density stays as the system gives it; scaledDensity follows AutoSizeConfig's font-scale setting. */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float fontScale = AutoSizeConfig.getInstance().isExcludeFontScale() ? 1f : resources.getConfiguration().fontScale;
        metrics.scaledDensity = metrics.density * fontScale;
    }
}
