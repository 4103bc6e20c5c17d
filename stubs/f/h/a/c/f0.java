// Replacement for the obfuscated utilcode name f.h.a.c.f0 (UriUtils); hands on to com.blankj.utilcode.util.UriUtils.
package f.h.a.c;

import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;

public final class f0 {
    private f0() {
    }

    /** UriUtils.uri2File(uri). */
    public static File d(Uri uri) {
        return UriUtils.uri2File(uri);
    }
}
