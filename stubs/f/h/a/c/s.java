// Replacement for the obfuscated utilcode name f.h.a.c.s (PathUtils); hands on to com.blankj.utilcode.util.PathUtils.
package f.h.a.c;

import com.blankj.utilcode.util.PathUtils;

public final class s {
    private s() {
    }

    /** PathUtils.getExternalDocumentsPath(). */
    public static String c() {
        return PathUtils.getExternalDocumentsPath();
    }
}
