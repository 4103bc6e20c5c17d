/*
 * Non-cancellable confirm dialog showing a message with confirm and cancel buttons; confirm calls
 * the OnDoneListener, and either button closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivivel.voice.R;

import com.mivivel.base.BaseDialog;

public class TerminateDialog extends BaseDialog implements View.OnClickListener{

    public TextView messageView;
    public TextView confirmButton;
    public TextView cancelButton;
    /**
     * Must not be null when onCreate runs, since isEmpty is called on it; an empty message keeps
     * the layout's default text.
     */
    public String message = "";
    public OnDoneListener listener;

    public TerminateDialog(@NonNull Activity ctx, OnDoneListener listener, String message) {
        super(ctx);
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // A null listener skips the confirm action; either button still closes the dialog.
        if (listener != null && v.getId() == R.id.tv_terminate) {
            listener.onClickDone();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_terminate);
        setCancelable(false); //点击物理按键或者触摸屏幕无法dismiss

        messageView = findViewById(R.id.content);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_terminate);

        // The text is applied only here, so changing message after creation does not affect the
        // shown view.
        if(!message.isEmpty()){
            messageView.setText(message);
        }
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Callback for the confirm button, run before the dialog is dismissed.
     */
    public interface OnDoneListener {
        void onClickDone();
    }
}
