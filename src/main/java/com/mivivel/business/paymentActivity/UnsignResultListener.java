/*
 * Handles the outcome of unSign. On success it restarts paySubscription with the parameters held
 * by the confirm listener; otherwise it shows a network toast and hides the activity's loading
 * view.
 */
package com.mivivel.business.paymentActivity;

import android.view.View;

import com.mivivel.voice.R;

import app.core.base.AppreciateCallback;
import app.service.ToastHelper;

public class UnsignResultListener implements AppreciateCallback {
    public UnsignResultListener(UnsignConfirmListener unsignConfirmListener) {
        this.confirmListener = unsignConfirmListener;
    }

    final UnsignConfirmListener confirmListener;

    @Override
    public void onFinish(int resultCode, String resultMsg) {
        if (resultCode == 1) {
            confirmListener.activity.paySubscription(confirmListener.params);
        } else {
            ToastHelper.showToastRes(R.string.toast_net_not_good);
            confirmListener.activity.loadingView.setVisibility(View.GONE);
        }
    }
}
