/*
 * Receives the result of cancelling an old agreement. On code 1 it immediately places the new
 * auto-renew order with the listener's saved map. Any other code shows a network toast and hides
 * the spinner.
 */
package com.mivivel.business.payment;

import android.view.View;

import com.mivivel.voice.R;

import app.core.base.AppreciateCallback;
import app.service.ToastHelper;

public class UnSignResultCallback implements AppreciateCallback {
    public final UnSignDoneListener listener;

    public UnSignResultCallback(UnSignDoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish(int code, String message) {
        if (code == 1) {
            listener.activity.paySubscription(listener.params);
        } else {
            ToastHelper.showToastRes(R.string.toast_net_not_good);
            listener.activity.loadingView.setVisibility(View.GONE);
        }
    }
}
