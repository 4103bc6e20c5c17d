/*
 * Asks for a name for an adjustment effect, prefilled with defaultName, with a live character
 * counter and a length cap read from a string resource. The dialog itself is the TextWatcher on
 * etName, so afterTextChanged both cuts over-long input and refreshes the counter. Save hands the
 * non-empty text to the listener and closes; any click with no listener set simply closes.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

/**
 * @Description: 调效果保存名称弹窗
 */
public class SaveAdjustmentEffectDialog extends BaseDialog implements View.OnClickListener, TextWatcher {

    public OnSaveAdjustmentEffectsListener listener;
    public EditText etName;
    public TextView tvCancel;
    public TextView tvSave;
    public TextView tvTextCount;
    public String defaultName;

    public SaveAdjustmentEffectDialog(@NonNull Activity context, String defaultName) {
        super(context);
        this.defaultName = defaultName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_adjustment_effect);
        tvCancel = findViewById(R.id.tv_dialog_save_adjustment_cancel);
        tvSave = findViewById(R.id.tv_dialog_save_adjustment_done);
        etName = findViewById(R.id.et_dialog_save_adjustment_edit);
        tvTextCount = findViewById(R.id.tv_text_count);
        tvSave.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        etName.addTextChangedListener(this);
        // The counter starts at 0; the setText below then fires afterTextChanged, which overwrites
        // it with the default name's real length, so the watcher must be registered before that
        // setText.
        tvTextCount.setText(String.format(StringUtils.getString(R.string.dialog_save_adjustment_input_count), 0));
        etName.setText(defaultName, TextView.BufferType.EDITABLE);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int vId = view.getId();
        // With no listener, any click, save included, just closes without checking the text.
        if (listener == null) {
            dismiss();
            return;
        }
        switch (vId) {
            case R.id.tv_dialog_save_adjustment_done:
                // An empty name keeps the dialog open with a toast and makes no save callback.
                if (etName.getText().length() == 0) {
                    ToastUtil.show(R.string.dialog_not_input_name);
                    return;
                }
                listener.onClickSave(etName.getText().toString());
                // fall through: close after saving
            case R.id.tv_dialog_save_adjustment_cancel:
            default:
                dismiss();
                break;
        }
    }


    public interface OnSaveAdjustmentEffectsListener {
        void onClickSave(String name);
    }

    public void setListener(OnSaveAdjustmentEffectsListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            // The cap is parsed from a string resource on each change, so that resource must hold
            // a plain integer or parseInt throws.
            int max_size = Integer.parseInt(StringUtils.getString(R.string.dialog_save_max_size));
            if (editable.length() > max_size) {
                // Removes the character just before the cursor, normally the one just typed: with
                // a cap of N and N+1 characters after typing at the end, the last character goes,
                // leaving N. The delete re-enters this method, which then only refreshes the
                // counter.
                editable.delete(etName.getSelectionStart() - 1, etName.getSelectionEnd());
                ToastUtil.show(R.string.dialog_input_name_too_long);
            }
        }
        tvTextCount.setText(String.format(StringUtils.getString(R.string.dialog_save_adjustment_input_count), editable.length()));
    }
}
