package com.mivivel.base;

import android.app.Activity;
import android.app.Dialog;

import com.mivivel.voice.R;

import java.lang.ref.WeakReference;

/**
 * Base of the program's dialogs: a transparent, title-less dialog over an activity. Also knows
 * the activity in the foreground, which MainApplication's lifecycle callbacks report.
 */
public class BaseDialog extends Dialog {

    private static WeakReference<Activity> current = new WeakReference<>(null);

    public BaseDialog(Activity activity) {
        this(activity, R.style.BaseDialog);
    }

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public static Activity getActivity() {
        return current.get();
    }

    public static void setActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
