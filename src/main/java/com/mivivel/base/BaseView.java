package com.mivivel.base;

import androidx.annotation.NonNull;

/**
 * A screen that a presenter reports to through {@link Message}.
 */
public interface BaseView {

    void handleMessage(@NonNull Message msg);

    default void showLoading() {
    }

    default void hideLoading() {
    }

    default void showMessage(@NonNull String message) {
    }
}
