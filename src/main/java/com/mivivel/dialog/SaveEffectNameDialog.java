/*
 * A name-entry dialog whose text watcher passes each edit through TimeUtils.trimText and restores
 * the cursor. Close and the no button dismiss. The yes button passes a non-empty name to
 * onFavoriteNameListener without dismissing. Every button is ignored until setListener has been
 * called.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import app.service.TimeUtils;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

/**
 * @Description 效果保存名称弹窗
 */
public class SaveEffectNameDialog extends BaseDialog implements View.OnClickListener {

    public EditText etName;
    public ImageView ivClose;

    public onFavoriteNameListener listener;
    public TextView tvNo;
    public TextView tvYes;

    public SaveEffectNameDialog(@NonNull Activity context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_effect_name);
        ivClose = findViewById(R.id.iv_close);
        etName = findViewById(R.id.et_name);
        tvNo = findViewById(R.id.tv_no);
        tvYes = findViewById(R.id.tv_yes);
        ivClose.setOnClickListener(this);
        etName.addTextChangedListener(nameWatcher);
        tvNo.setOnClickListener(this);
        tvYes.setOnClickListener(this);
    }

    public TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When trimText changes the text, the result is written back with setText, which fires
            // this watcher again for the new content.
            String temp = s.toString();
            String name = TimeUtils.trimText(temp);
            if (!name.equals(temp)) {
                etName.setText(name);
                // Puts the cursor at the trimmed length of the text up to the end of this edit: if
                // the first start + count = 5 characters trim to 4, the cursor goes to 4, just
                // after the inserted text.
                etName.setSelection(TimeUtils.trimText(temp.substring(0, start + count)).length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Tracker.onClick(v);
        if (v == null) {
            return;
        }
        // With no listener, even close and no do nothing, so the listener must be set before
        // showing.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.tv_no:
                dismiss();
                break;
            case R.id.tv_yes:
                String name = etName.getText().toString();
                if (name.length() == 0) {
                    ToastUtil.show(R.string.toast_length_equls_zero);
                    return;
                }
                // The dialog stays open here; only close and no call dismiss.
                listener.onYes(name);
                break;
            default:
                break;

        }
    }

    public interface onFavoriteNameListener {
        void onYes(String name);
    }

    public void setListener(onFavoriteNameListener listener) {
        this.listener = listener;
    }
}
