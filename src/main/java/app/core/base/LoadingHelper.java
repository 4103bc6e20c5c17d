/*
 * Keeps at most one loading dialog per activity: show builds and records one unless the activity
 * is finishing or already has an entry, and hide (or dismiss, which only calls it) removes the
 * entry and closes the dialog if it still shows.
 */
package app.core.base;

import android.app.Activity;

import app.dialog.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One loading dialog per screen: show puts it up (once), hide or dismiss takes it down.
 */
public class LoadingHelper {
    private static final Map<Activity, WeakReference<LoadingDialog>> DIALOGS = new WeakHashMap<>();

    public static void show(Activity activity) {
        // A second show before hide does nothing.
        if (activity.isFinishing() || DIALOGS.containsKey(activity)) {
            return;
        }
        LoadingDialog dialog = new LoadingDialog(activity);
        DIALOGS.put(activity, new WeakReference<>(dialog));
        dialog.show();
    }

    public static void hide(Activity activity) {
        WeakReference<LoadingDialog> ref = DIALOGS.remove(activity);
        LoadingDialog dialog = ref == null ? null : ref.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismiss(Activity activity) {
        hide(activity);
    }
}
