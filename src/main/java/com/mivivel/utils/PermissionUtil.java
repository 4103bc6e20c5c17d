/*
 * Checks and requests Android runtime and overlay permissions and reports the outcome through the
 * RequestPermission callbacks. requestPermission is the common path: it drops permissions already
 * granted, asks for the rest through RxPermissions, and sorts denials into those that may be asked
 * again and those the user blocked permanently. requestFloatWindow first runs an AndPermission
 * overlay request and continues into requestPermission only on grant, while the isGranted helpers
 * only read state and never prompt. On API 23 and above the overlay check uses
 * Settings.canDrawOverlays; below that it uses MIUIUtil on MIUI and EMUI devices.
 */
package com.mivivel.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.mivivel.base.BaseApplication;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.overlay.OverlayRequest;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

import timber.log.Timber;

public class PermissionUtil {

    public static void requestPermission(final RequestPermission requestPermission, @NonNull RxPermissions rxPermissions, RxErrorHandler mRxErrorHandler, @NonNull String... permissions) {

        // A null or empty list returns without calling any callback, so a caller waiting on one
        // gets nothing.
        if (permissions == null || permissions.length == 0) {
            return;
        }

        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (!rxPermissions.isGranted(permission)) {
                list.add(permission);
            }
        }
        // When everything is already granted, success is reported synchronously and no dialog is
        // shown.
        if (list.isEmpty()) {
            requestPermission.onRequestPermissionSuccess();
        } else {
            // Only the ungranted permissions are requested; buffer gathers up to
            // permissions.length results into one list so onNext can judge them together.
            rxPermissions
                    .requestEach(list.toArray(new String[list.size()]))
                    .buffer(permissions.length)
                    .subscribe(new ErrorHandleSubscriber<List<Permission>>(mRxErrorHandler) {
                        @Override
                        public void onNext(@NonNull List<Permission> permissions) {
                            List<String> failurePermissions = new ArrayList<>();
                            List<String> failureWithAskNeverAgainPermissions = new ArrayList<>();

                            for (Permission permission : permissions) {
                                // A denial for which a rationale should be shown can still be
                                // requested again; without a rationale the user chose not to be
                                // asked again, so it goes to the second list.
                                if (!permission.granted) {
                                    if (permission.shouldShowRequestPermissionRationale) {
                                        failurePermissions.add(permission.name);
                                    } else {
                                        failureWithAskNeverAgainPermissions.add(permission.name);
                                    }
                                }
                            }

                            // With mixed results both failure callbacks can fire in one pass, one
                            // after the other.
                            if (failurePermissions.size() > 0) {
                                Timber.tag("Permission").d("Request permissions failure");
                                requestPermission.onRequestPermissionFailure(failurePermissions);
                            }

                            if (failureWithAskNeverAgainPermissions.size() > 0) {
                                Timber.tag("Permission").d("Request permissions failure with ask never again");
                                requestPermission.onRequestPermissionFailureWithAskNeverAgain(
                                        failureWithAskNeverAgainPermissions);
                            }

                            // Success is reported only when no requested permission was denied.
                            if (failurePermissions.size() == 0
                                    && failureWithAskNeverAgainPermissions.size() == 0) {
                                Timber.tag("Permission").d("Request permissions success");
                                requestPermission.onRequestPermissionSuccess();
                            }
                        }
                    });

        }
    }

    //外部存储权限
    public static void externalStorage(RequestPermission requestPermission, @NonNull RxPermissions rxPermissions, RxErrorHandler mRxErrorHandler) {
        requestPermission(requestPermission, rxPermissions, mRxErrorHandler, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isGrantedRecord(@NonNull RxPermissions rxPermissions) {
        // Both audio recording and external storage must be granted; this only reads state and
        // shows no prompt.
        return rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO) &&
                rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 检测"在其他应用上层显示"的权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isHasFloatWindowPermission(Context context, boolean checkIsGranted) {
        // checkIsGranted is the result only below API 23 on devices that are neither MIUI nor
        // EMUI; in every other case it is overwritten.
        boolean result = checkIsGranted;
        //6.0版本之后由于google增加了对悬浮窗权限的管理，所以方式就统一了
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//23
            result = Settings.canDrawOverlays(context);
        } else {
            //23以下的版本只有MIUI和EMUI需要检查，其余返回传入的默认值
            if (MIUIUtil.isMIUIV5orV6orV7orV8() || SystemUtil.isEMUI()) {
                result = MIUIUtil.isFloatWindowOpAllowed(context);
            }
        }
        return result;
    }

    public static boolean isGrantedFloatWindow(@NonNull RxPermissions rxPermissions) {
        // Passes false as the fallback, so on a pre-23 device that is neither MIUI nor EMUI this
        // returns false even when both runtime permissions are granted.
        return rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO) &&
                rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                isHasFloatWindowPermission(BaseApplication.getInstance().getBaseContext(), false);
    }

    public static void requestFloatWindow(RequestPermission requestPermission, @NonNull RxPermissions rxPermissions, RxErrorHandler mRxErrorHandler) {
        OverlayRequest request = AndPermission.with(BaseApplication.getInstance().getBaseContext())
                .overlay();
        // The runtime permissions are requested only after the overlay grant, and
        // SYSTEM_ALERT_WINDOW is included in that list as well.
        request.onGranted(
                data -> {
                    requestPermission(requestPermission, rxPermissions, mRxErrorHandler, Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                });
        // A denied overlay calls onRequestPermissionFailure with null instead of a list, so
        // implementations must accept a null argument.
        request.onDenied(
                data -> requestPermission.onRequestPermissionFailure(null));
        // The request is not shown until start is called, which is why both handlers are attached
        // first.
        request.start();
    }

    public static boolean isGrantedFloatPermission() {
        // Same overlay check as isGrantedFloatWindow, without the audio and storage checks.
        return isHasFloatWindowPermission(BaseApplication.getInstance().getBaseContext(), false);
    }

    /**
     * The failure callbacks receive permission names; onRequestPermissionFailure may also receive
     * null from requestFloatWindow.
     */
    public interface RequestPermission {

        void onRequestPermissionSuccess();

        void onRequestPermissionFailure(List<String> permissions);

        void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions);

    }

}
