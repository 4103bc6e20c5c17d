/*
 * Non-cancelable dialog that shows the title and message given to its constructor and forwards
 * done or cancel to a ConfirmLayout.ConfirmListener, then dismisses itself.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivivel.dialog.ConfirmLayout;
import com.mivivel.voice.R;

import com.mivivel.base.BaseDialog;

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
    public void onClick(View view) {
        // With a null listener, taps return before dismiss, and the non-cancelable dialog stays on
        // screen.
        if(listener == null) {
            return;
        }
        // Any clicked view other than the done button is reported as cancel.
        if(view.getId() == R.id.tv_dialog_favorite_done) {
            listener.onClickDone();
        } else {
            listener.onClickCancel();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_confirm);
        setCancelable(false);
        TextView titleView =  findViewById(R.id.tv_title);
        titleView.setText(title);
        TextView messageView = findViewById(R.id.tv_message);
        messageView.setText(message);
        findViewById(R.id.tv_dialog_favorite_done).setOnClickListener(this);
        findViewById(R.id.tv_dialog_favorite_cancel).setOnClickListener(this);
    }
}
