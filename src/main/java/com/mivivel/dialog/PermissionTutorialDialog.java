/*
 * A dialog with an empty click handler that mainly carries a static helper. The helper finds the
 * running Activity by reading private fields of the framework's ActivityThread through reflection.
 */
package com.mivivel.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.ArrayMap;
import android.view.View;

import com.mivivel.base.BaseDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class PermissionTutorialDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Passes a null context to BaseDialog; being protected, it is reachable only from subclasses
     * or the same package.
     */
    protected PermissionTutorialDialog() {
        super(null);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 通过反射获取当前未暂停的Activity
     */
    public static Activity getActivity() {
        try {
            @SuppressLint("PrivateApi") Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities;
            // Only the cast differs: the mActivities map is read as HashMap below KitKat and as
            // android.util.ArrayMap from KitKat on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activities = (HashMap<?, ?>) activitiesField.get(activityThread);
            } else {
                activities = (ArrayMap<?, ?>) activitiesField.get(activityThread);
            }
            // Returns the activity of the first record, in map iteration order, whose paused flag
            // is false; with several unpaused records, that order decides which one wins.
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception e) {
            // Any reflection failure is printed and falls through to return null, the same result
            // as finding no unpaused record.
            e.printStackTrace();
        }
        return null;
    }
}
