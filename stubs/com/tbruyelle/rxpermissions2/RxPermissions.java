// Replacement for RxPermissions (not served by Maven Central): RxJava 2 over the platform's permission checks and requests.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    static final String TAG = RxPermissions.class.getName();

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(@NonNull Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private Context context() {
        return activity != null ? activity : fragment.requireContext();
    }

    private RxPermissionsFragment permissionsFragment() {
        FragmentManager manager = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
        RxPermissionsFragment found = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (found == null) {
            found = new RxPermissionsFragment();
            manager.beginTransaction().add(found, TAG).commitNow();
        }
        return found;
    }

    /** True when the platform says the permission is granted (always before Android 6). */
    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits one Permission for each name, in order: granted ones at once, the others after the
     * platform's answer to a single request for all of them.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            if (permissions == null || permissions.length == 0) {
                return Observable.error(new IllegalArgumentException("requestEach requires at least one permission"));
            }
            List<Observable<Permission>> answers = new ArrayList<>(permissions.length);
            List<String> toRequest = new ArrayList<>();
            RxPermissionsFragment holder = null;
            for (String permission : permissions) {
                // A permission that device policy has revoked is requested here like any other
                // that is not granted, where RxPermissions answers it at once as denied without
                // asking.
                if (isGranted(permission)) {
                    answers.add(Observable.just(new Permission(permission, true, false)));
                    continue;
                }
                if (holder == null) {
                    holder = permissionsFragment();
                }
                PublishSubject<Permission> subject = holder.getSubject(permission);
                if (subject == null) {
                    subject = PublishSubject.create();
                    holder.setSubject(permission, subject);
                    toRequest.add(permission);
                }
                answers.add(subject);
            }
            if (!toRequest.isEmpty()) {
                holder.requestPermissionsFromPlatform(toRequest.toArray(new String[0]));
            }
            return Observable.concat(answers);
        });
    }
}
