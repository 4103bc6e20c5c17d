/*
 * Shows a confirmation dialog that cannot be cancelled, with a given title and message. Tapping
 * done calls onClickDone on the ConfirmLayout.ConfirmListener, and any other clicked view calls
 * onClickCancel. The dialog is then dismissed.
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

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    public ConfirmLayout.ConfirmListener listener;
    public String title;
    public String message;

    public ConfirmDialog(@NonNull Activity activity, String title, String message, ConfirmLayout.ConfirmListener listener) {
        super(activity);
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_confirm);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        ((TextView) findViewById(R.id.tv_dialog_favorite_done)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_dialog_favorite_cancel)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // With a null listener nothing happens and the dialog stays open.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_dialog_favorite_done) {
            listener.onClickDone();
        } else {
            // Any click not on the done button, including the cancel button, counts as a cancel.
            listener.onClickCancel();
        }
        dismiss();
    }
}
