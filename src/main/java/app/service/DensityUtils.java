/*
 * Converts dp to pixels using the display density, rounding to the nearest pixel by adding 0.5
 * before truncating.
 */
package app.service;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
