/*
 * Shows a dialog that cannot be cancelled, with cancel and authorize buttons. Each tap is
 * forwarded to the listener given at construction, and then the dialog is dismissed.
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

public class ApplyFloatWindowPermissionDialog extends BaseDialog implements View.OnClickListener {

    public onApplyFloatWindowListener listener;
    public TextView tvCancel;
    public TextView tvAuthorize;

    public ApplyFloatWindowPermissionDialog(@NonNull Activity context, onApplyFloatWindowListener listener) {
        super(context);
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apply_floatwindow_permission);
        setCancelable(false);
        // The cancel button reuses the tv_agreement_cancel id inside this dialog's own layout.
        tvCancel = findViewById(R.id.tv_agreement_cancel);
        tvAuthorize = findViewById(R.id.tv_agreement_authorize);
        tvCancel.setOnClickListener(this);
        tvAuthorize.setOnClickListener(this);
    }


    public interface onApplyFloatWindowListener {
        /**
         * 跳转授权
         */
        void onToAuthorize();

        /**
         * 取消
         */
        void onCancel();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        // With a null listener the method returns before dismiss, so taps do nothing and the
        // dialog stays open.
        if (listener == null) {
            return;
        }
        if (id == R.id.tv_agreement_authorize) {
            listener.onToAuthorize();
        } else if (id == R.id.tv_agreement_cancel) {
            listener.onCancel();
        }
        // The dialog is dismissed after either callback, and also for any other view id, in which
        // case no callback runs.
        dismiss();
    }
}
