// Replacement for the obfuscated utilcode name f.h.a.c.v (ResourceUtils); hands on to com.blankj.utilcode.util.ResourceUtils.
package f.h.a.c;

import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.ResourceUtils;

public final class v {
    private v() {
    }

    /** ResourceUtils.getDrawable(id). */
    public static Drawable a(int id) {
        return ResourceUtils.getDrawable(id);
    }
}
