package com.mivivel.base;

/**
 * Marker of the presenters, with the callback they report a finished data update through.
 */
public interface BasePresenter {

    interface OnUpdateDataCallback {
        void onFinish();
    }
}
