/*
 * Non-cancelable dialog asking the user to allow a floating window; the authorize and cancel
 * buttons each call their AuthorizeListener method and then dismiss the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivivel.voice.R;

import com.mivivel.base.BaseDialog;

public class FloatPermissionDialog extends BaseDialog implements View.OnClickListener {

    public AuthorizeListener listener;

    public TextView cancelButton;
    public TextView authorizeButton;

    public FloatPermissionDialog(@NonNull Activity activity, AuthorizeListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * For a tap on either of the two buttons, exactly one of these methods is called.
     */
    public interface AuthorizeListener{
        void onAuthorize();
        void onCancel();
    }

    @Override
    public void onClick(View view) {
        int btnID = view.getId();

        // A null listener makes both buttons do nothing, so the dialog cannot be closed.
        if(listener == null) {
            return;
        }

        if (btnID == R.id.tv_agreement_authorize) {
            listener.onAuthorize();
        } else if (btnID == R.id.tv_agreement_cancel) {
            listener.onCancel();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apply_floatwindow_permission);

        setCancelable(false);

        cancelButton = findViewById(R.id.tv_agreement_cancel);
        authorizeButton = findViewById(R.id.tv_agreement_authorize);

        cancelButton.setOnClickListener(this);
        authorizeButton.setOnClickListener(this);
    }
}
