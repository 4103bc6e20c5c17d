/*
 * Shows a notice that the user cannot cancel, whose only button dismisses it and then calls
 * onBackActivty. The message view is filled only when tipsInfo is non-null; otherwise the layout's
 * own text stays in place.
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
import com.mivivel.widget.button.RoundCornerButton;

public class InfringeDialog extends BaseDialog {

    public RoundCornerButton rcbClose;
    public OnInfringeDialogListener listener;

    public InfringeDialog(@NonNull Activity context, OnInfringeDialogListener listener, String tipsInfo) {
        super(context);

        this.listener = listener;
        this.tipsInfo = tipsInfo;
    }

    public TextView textView;

    public String tipsInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_infringe);
        setCancelable(false);

        rcbClose = findViewById(R.id.rcb_dialog_infringe_button);

        if (tipsInfo != null) {
            textView = findViewById(R.id.dialog_tips_info);
            textView.setText(tipsInfo);
        }

        // The listener given to the constructor is called here with no null check, so a null
        // listener is not allowed.
        rcbClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                // This runs after dismiss, so the callback sees the dialog already closed.
                listener.onBackActivty();
            }
        });
    }

    public interface OnInfringeDialogListener {
        void onBackActivty();
    }
}
