/*
 * Confirm callback of the terminate-contract dialog. It shows the activity's loading view and
 * calls unSign, keeping the order parameters so UnsignResultListener can resume the signing.
 */
package com.mivivel.business.paymentActivity;

import android.view.View;

import app.dialog.TerminateDialog;

import java.util.Map;

public class UnsignConfirmListener implements TerminateDialog.OnDoneListener {
    public UnsignConfirmListener(NewPaymentActivity activity,Map<String,Object> params) {
        this.activity = activity;
        this.params=params;
    }
    final NewPaymentActivity activity;
    final Map<String,Object> params;

    @Override
    public void onClickDone() {
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.unSign(new UnsignResultListener(this));
    }
}
