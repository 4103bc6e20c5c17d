/*
 * A configurable name-entry dialog: the caller supplies the title, button labels, a character
 * limit, a format string resource for the counter and, optionally, default content. Edits pass
 * through etWatcher, which rewrites text via TimeUtils.trimText, deletes characters past
 * limitCount and refreshes the counter. Cancel and confirm only call OnSaveNameListener; the
 * dialog never dismisses itself, and without a listener clicks do nothing.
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
import app.service.TimeUtils;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

/**
 * @Description 保存名称弹窗
 */
public class SaveNameDialog extends BaseDialog implements View.OnClickListener {

    public EditText etContent;
    public TextView tvCancel;
    public TextView tvConfirm;
    public OnSaveNameListener listener;
    public String title;
    public String cancelName;
    public String confirmName;
    /**
     * Maximum accepted length; afterTextChanged removes input beyond it.
     */
    public int limitCount;
    /**
     * String resource id formatted with the current length for tvLimitCount, so its pattern must
     * take one integer argument.
     */
    public int strFormatRes;
    public String defContent;
    public TextView tvTitle;
    public TextView tvLimitCount;
    public TextWatcher etWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String temp = s.toString();
            String name = TimeUtils.trimText(temp);
            if (!name.equals(temp)) {
                etContent.setText(name);
                // Puts the cursor back at the start offset of the edit, which is where the changed
                // range began rather than where it ended.
                etContent.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                if (s.length() > limitCount) {
                    // Deletes the character before the cursor: with limitCount 10 and an 11th
                    // character typed at the end, the selection is at 11, so the range 10..11 is
                    // removed, leaving 10. The deletion re-enters this method and updates the
                    // counter.
                    s.delete(etContent.getSelectionStart() - 1, etContent.getSelectionEnd());
                    ToastUtil.show(R.string.dialog_input_name_too_long);
                }
            }
            tvLimitCount.setText(String.format(StringUtils.getString(strFormatRes), s.length()));
        }
    };

    public SaveNameDialog(@NonNull Activity context, String title, String cancelName, String confirmName,
            int limitCount, int strFormatRes) {
        super(context);
        this.title = title;
        this.cancelName = cancelName;
        this.confirmName = confirmName;
        this.limitCount = limitCount;
        this.strFormatRes = strFormatRes;
    }

    /**
     * 带默认内容的保存名称弹窗
     */
    public SaveNameDialog(@NonNull Activity context, String title, String cancelName, String confirmName,
            int limitCount, int strFormatRes, String defContent) {
        super(context);
        this.title = title;
        this.cancelName = cancelName;
        this.confirmName = confirmName;
        this.limitCount = limitCount;
        this.strFormatRes = strFormatRes;
        this.defContent = defContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_name);
        tvTitle = findViewById(R.id.tv_dialog_savename_title);
        tvLimitCount = findViewById(R.id.tv_dialog_savename_limit);
        etContent = findViewById(R.id.et_dialog_savename_content);
        // The watcher is attached only at the end of onCreate, so this default text bypasses
        // trimming and the limit, and the counter must be filled in here by hand.
        if (defContent != null) {
            etContent.setText(defContent);
            etContent.setSelection(defContent.length());
            tvLimitCount.setText(String.format(StringUtils.getString(strFormatRes), defContent.length()));
        } else {
            tvLimitCount.setText(String.format(StringUtils.getString(strFormatRes), 0));
        }
        tvCancel = findViewById(R.id.tv_dialog_savename_cancel);
        tvConfirm = findViewById(R.id.tv_dialog_savename_confirm);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvTitle.setText(title);
        tvCancel.setText(cancelName);
        tvConfirm.setText(confirmName);
        etContent.addTextChangedListener(etWatcher);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        if (view == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_dialog_savename_cancel:
                // Cancel only notifies; closing the dialog is left to the listener.
                listener.cancel();
                break;
            case R.id.tv_dialog_savename_confirm:
                // Empty input shows a fixed toast and does not call confirm.
                if (etContent.getText().toString().length() > 0) {
                    listener.confirm(etContent.getText().toString());
                } else {
                    ToastUtil.show("您未输入内容");
                }
                break;
            default:
                break;
        }
    }

    public interface OnSaveNameListener {
        void cancel();

        void confirm(String name);
    }

    public void setListener(OnSaveNameListener listener) {
        this.listener = listener;
    }
}
