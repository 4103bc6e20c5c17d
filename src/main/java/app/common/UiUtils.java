/*
 * Static UI helpers that turn dp into pixels using the application's display density, look up
 * strings through the application instance, and inflate layouts. The inflate overloads all call
 * the four-argument version, which attaches the view to the root only when a root is given, unless
 * the caller passes the flag itself.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivivel.base.BaseApplication;

public class UiUtils {
    public static int dpToPx(float dp){
        float density = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int)(dp * density + 0.5f);
    }

    public static String getStringById(int resId) {
        return BaseApplication.getInstance().getString(resId);
    }

    public static final View inflateView(Context context, int resourceId) {
        return inflateView(context, resourceId, null);
    }

    public static final View inflateView(Context context, int resourceId, ViewGroup root) {
        boolean attachToRootTest = root != null;
        return inflateView(context, resourceId, root, attachToRootTest);
    }

    public static final View inflateView(Context context, int resourceId, ViewGroup root, boolean attachToRoot) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(resourceId, root, attachToRoot);
    }
}
