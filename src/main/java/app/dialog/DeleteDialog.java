/*
 * Non-cancelable delete confirmation: the done button calls the listener, and both buttons then
 * dismiss the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivivel.voice.R;

import com.mivivel.base.BaseDialog;

public class DeleteDialog extends BaseDialog implements View.OnClickListener {

    public DeleteListener listener;
    public TextView cancelButton;
    public TextView doneButton;

    public interface DeleteListener {
        void onClickDone();
    }

    public DeleteDialog(@NonNull Activity activity, DeleteListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener, neither button closes the dialog, and the back key cannot close it
        // either.
        if(listener == null) {
            return;
        }
        // Cancel reaches dismiss without any callback.
        if(view.getId() == R.id.tv_mine_voice_done) {
            listener.onClickDone();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);

        setCancelable(false);

        cancelButton = findViewById(R.id.tv_mine_voice_cancel);
        doneButton = findViewById(R.id.tv_mine_voice_done);

        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }
}
