/*
 * Handles the confirm button of the cancel-agreement dialog. It shows the activity's spinner and
 * starts unSign, passing itself along so the saved request map can be used to resume signing
 * afterwards.
 */
package com.mivivel.business.payment;

import android.view.View;

import app.dialog.TerminateDialog;

import java.util.Map;

public class UnSignDoneListener implements TerminateDialog.OnDoneListener {
    public final PaymentActivity activity;
    public final Map params;

    public UnSignDoneListener(PaymentActivity activity, Map map) {
        this.activity = activity;
        this.params = map;
    }

    @Override
    public void onClickDone() {
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.unSign(new UnSignResultCallback(this));
    }
}
