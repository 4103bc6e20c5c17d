/*
 * Callback for a chosen share app's package and icon; nulls mean none.
 */
package app.dialog;

import android.graphics.drawable.Drawable;

public interface ShareAppCallback {
    public void onShareAppSelected(String pkgName, Drawable drawable);
}
