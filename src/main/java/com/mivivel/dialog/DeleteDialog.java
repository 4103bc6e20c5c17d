/*
 * Shows a delete confirmation dialog that cannot be cancelled. Only the confirm button calls the
 * listener's onClickDone, and either button dismisses the dialog.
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

public class DeleteDialog extends BaseDialog implements View.OnClickListener {

    public onDeleteListener listener;
    public TextView tvCancel;
    public TextView tvDelete;

    /**
     * 删除确认dialog
     */
    public DeleteDialog(@NonNull Activity context, onDeleteListener listener) {
        super(context);
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        setCancelable(false);
        tvCancel = findViewById(R.id.tv_mine_voice_cancel);
        tvDelete = findViewById(R.id.tv_mine_voice_done);
        tvCancel.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }


    public interface onDeleteListener {
        void onClickDone();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // With a null listener the method returns before dismiss, so neither button closes the
        // dialog.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        // The cancel button gets no callback and only dismisses the dialog.
        if (id == R.id.tv_mine_voice_done) {
            listener.onClickDone();
        }
        dismiss();
    }
}
