/*
 * A non-cancelable dialog with two buttons; a click on the tv_dialog_favorite_cancel view calls
 * OnRetryListener.OnRetry, and every click closes the dialog.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.voice.R;

/**
 * @Description 重试购买弹窗
 */
public class PurchaseFailedDialog extends BaseDialog implements View.OnClickListener {

    public OnRetryListener listener;

    /**
     * The listener may be null; onClick then only dismisses.
     */
    public PurchaseFailedDialog(@NonNull Activity context, OnRetryListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_purchase_failed);
        // Back presses and outside touches do not close it, so one of the two buttons must be
        // used.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_dialog_favorite_done)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_dialog_favorite_cancel)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.tv_dialog_favorite_cancel:
                if (listener != null) {
                    listener.OnRetry();
                }
                break;
        }
        // Runs after the switch for either button, so the dialog closes whether or not the retry
        // callback fired.
        dismiss();
    }

    public interface OnRetryListener {
        void OnRetry();
    }
}
