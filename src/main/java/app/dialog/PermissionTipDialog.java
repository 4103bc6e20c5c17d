/*
 * Shows a non-cancelable dialog whose message is chosen by type, and turns its two buttons into
 * the Callback: either button first dismisses the dialog, then confirm calls onConfirm and any
 * other clicked view calls onCancel. A null callback just closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivivel.base.BaseDialog;
import com.mivivel.voice.R;

/**
 * Explains a permission before the system asks for it: confirm goes on to the request, cancel goes
 * on without it. Type TYPE_PHONE_STATE explains the device state; any other type, storage.
 */
public class PermissionTipDialog extends BaseDialog implements View.OnClickListener {

    public static final int TYPE_PHONE_STATE = 1;
    /**
     * Not tested directly; onCreate shows the storage text for every type but TYPE_PHONE_STATE.
     */
    public static final int TYPE_STORAGE = 100;

    public Callback callback;
    public int type;

    public PermissionTipDialog(@NonNull Activity activity, Callback callback, int type) {
        super(activity);
        this.callback = callback;
        this.type = type;
    }

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_tip);
        // Back presses and outside touches can't cancel it, so a button is the user's way out.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_permission_message)).setText(type == TYPE_PHONE_STATE
                ? R.string.dialog_permission_phone : R.string.dialog_permission_storage);
        findViewById(R.id.tv_permission_confirm).setOnClickListener(this);
        findViewById(R.id.tv_permission_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (callback == null) {
            return;
        }
        if (view.getId() == R.id.tv_permission_confirm) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }
}
