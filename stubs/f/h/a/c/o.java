// Replacement for the obfuscated utilcode name f.h.a.c.o (KeyboardUtils); hands on to com.blankj.utilcode.util.KeyboardUtils.
package f.h.a.c;

import android.app.Activity;

import com.blankj.utilcode.util.KeyboardUtils;

public final class o {
    private o() {
    }

    /** KeyboardUtils.hideSoftInput(activity). */
    public static void c(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }
}
