/*
 * Shows centred toasts that use a custom layout, through two slots. currentToast serves
 * showCustomToast and showToastMessage; pendingToast serves showToast, showToastRes and
 * showToastText. Each show cancels that slot's previous toast and builds a new one, so each slot
 * has at most one toast showing from this helper. When RomUtil.isOppoRom is true, showCustomToast
 * uses ToastUtils instead. Toast construction needs a thread with a Looper, normally the main
 * thread.
 */
package app.service;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.base.BaseApplication;
import com.mivivel.voice.R;

import app.common.UiUtils;

public class ToastHelper {

    public static Toast currentToast = null;
    public static Toast pendingToast = null;

    /**
     * Cancels only currentToast; a toast in pendingToast keeps showing.
     */
    public static void cancelToast() {
        if (currentToast == null) return;
        currentToast.cancel();
    }

    public static void createToast(String text) {
        View mView = createToastView(text);
        // Built on the application's base context, so no activity is needed.
        currentToast = new Toast(BaseApplication.getInstance().getBaseContext());
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.setView(mView);
    }

    public static void createPendingToast(String text) {
        View mView = createToastView(text);
        pendingToast = new Toast(BaseApplication.getInstance().getBaseContext());
        pendingToast.setGravity(Gravity.CENTER, 0, 0);
        pendingToast.setView(mView);
    }

    /**
     * Inflates widget_toast_layout with no parent and sets its text. It also sets the ToastUtils
     * default gravity to centre for every later ToastUtils toast.
     */
    public static View createToastView(String text) {
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
        View mView = LayoutInflater.from(BaseApplication.getInstance().getBaseContext()).inflate(R.layout.widget_toast_layout, null);
        TextView textView = mView.findViewById(R.id.tv_toast_text);
        textView.setText(text);
        return mView;
    }

    public static void showCustomToast(String text) {
        if (RomUtil.isOppoRom()) {
            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
            ToastUtils toastUtils = ToastUtils.getDefaultMaker();
            toastUtils.setBgResource(R.drawable.bg_toast_shape);
            toastUtils.setTextColor(ColorUtils.getColor(R.color.colorWhite));
            ToastUtils.showShort(text);
        } else {
            if (currentToast == null) {
                ToastHelper.createToast(text);
            } else {
                // Cancels the old toast first so the new text replaces it rather than queuing
                // behind it.
                currentToast.cancel();
                ToastHelper.createToast(text);
                TextView textView = currentToast.getView().findViewById(R.id.tv_toast_text);
                textView.setText(text);
            }
            currentToast.show();
        }
    }

    public static void showToastRes(int resId) {
        showToastText(UiUtils.getStringById(resId), 0);
    }

    public static void showToast(String text) {
        showToastText(text, 0);
    }

    public static void showToastText(String text, int duration) {
        if (pendingToast == null) {
            ToastHelper.createPendingToast(text);
        } else {
            // Same cancel-then-rebuild step as showCustomToast, but on the pending slot, so the
            // two slots never cancel each other.
            pendingToast.cancel();
            ToastHelper.createPendingToast(text);
            TextView textView = pendingToast.getView().findViewById(R.id.tv_toast_text);
            textView.setText(text);
        }
        pendingToast.show();
    }

    public static void showToastMessage(String text) {
        if (currentToast == null) {
            ToastHelper.createToast(text);
        } else {
            currentToast.cancel();
            ToastHelper.createToast(text);
            TextView textView = currentToast.getView().findViewById(R.id.tv_toast_text);
            textView.setText(text);
        }
        currentToast.show();
    }
}
