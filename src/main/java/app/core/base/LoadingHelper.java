package app.core.base;

import android.app.Activity;

import java.util.WeakHashMap;

import app.dialog.LoadingDialog;

/**
 * Shows and hides one loading dialog per activity.
 */
public class LoadingHelper {
    private static final WeakHashMap<Activity, LoadingDialog> DIALOGS = new WeakHashMap<>();

    public static void show(Activity activity) {
        if (activity.isFinishing() || DIALOGS.containsKey(activity)) {
            return;
        }
        LoadingDialog dialog = new LoadingDialog(activity);
        DIALOGS.put(activity, dialog);
        dialog.show();
    }

    public static void hide(Activity activity) {
        LoadingDialog dialog = DIALOGS.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
