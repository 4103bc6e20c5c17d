/*
 * Shows a tip dialog that the user cannot cancel, with an image, text and button label taken from
 * public fields. Callers must set these fields before the dialog is first shown, because onCreate
 * copies them into the views only then. With doubleBtn false, a single button dismisses the dialog
 * and calls InfoTipsListener.clickKnow. With doubleBtn true, a title and a confirm/cancel pair
 * replace that button and report to InfoTipsDoubleBtnListener; confirm hands back the position
 * given at construction. Either listener may be left null.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.voice.R;

/**
 * 提示弹窗
 */

public class InfoTipsDialog extends BaseDialog implements View.OnClickListener {

    public InfoTipsListener listener;

    public InfoTipsDoubleBtnListener doubleListener;

    public int picResourceId;

    public String strContent;

    public String strBtn;

    public TextView tvContent;

    public TextView tvBtn;

    public ImageView ivPic;

    /**双button绑定*/
    public boolean doubleBtn = false;

    /**点击的position*/
    public int position;

    public TextView tvTitle;
    public RelativeLayout rlDoubleBtn;
    public TextView tvConfirm, tvCancel;

    public InfoTipsDialog(@NonNull Activity context) {
        super(context);
    }

    /**
     * position is stored only so that clickConfirm can return it to the caller.
     */
    public InfoTipsDialog(@NonNull Activity context, int position) {
        super(context);
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info_tips);
        // Back presses and outside taps do not close the dialog, so only the buttons can dismiss
        // it.
        setCancelable(false);

        ivPic = findViewById(R.id.iv_dialog_tips_pic);
        tvContent = findViewById(R.id.tv_dialog_tips_content);

        ivPic.setImageResource(picResourceId);
        tvContent.setText(strContent);

        tvBtn = findViewById(R.id.tv_dialog_tips_btn);
        // The title, confirm and cancel views are looked up only in this branch, so they stay null
        // when doubleBtn is false. In two-button mode the single button is hidden, strBtn is never
        // applied, and the content text is left-aligned.
        if (doubleBtn) {
            tvTitle = findViewById(R.id.tv_dialog_tips_title);
            tvTitle.setVisibility(View.VISIBLE);
            tvContent.setGravity(Gravity.LEFT);
            rlDoubleBtn = findViewById(R.id.rl_double_btn);
            rlDoubleBtn.setVisibility(View.VISIBLE);
            tvBtn.setVisibility(View.GONE);
            tvConfirm = findViewById(R.id.tv_dialog_tips_double_confirm);
            tvCancel = (TextView) findViewById(R.id.tv_dialog_tips_double_cancel);
            tvConfirm.setOnClickListener(this);
            tvCancel.setOnClickListener(this);
        } else {
            tvBtn.setText(strBtn);
            tvBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        if(view == null){
            return;
        }

        switch (view.getId()) {

            // The single button dismisses before it notifies. The two-button cases notify first
            // and dismiss afterwards, so their listener runs while the dialog is still showing.
            case R.id.tv_dialog_tips_btn:
                dismiss();
                if (listener != null) {
                    listener.clickKnow();
                }
                break;
            case R.id.tv_dialog_tips_double_confirm:
                if (doubleListener != null) {
                    doubleListener.clickConfirm(position);
                }
                dismiss();
                break;
            case R.id.tv_dialog_tips_double_cancel:
                if (doubleListener != null) {
                    doubleListener.clickCancel();
                }
                dismiss();
                break;
        }
    }

    public void setListener(InfoTipsListener listener) {
        this.listener = listener;
    }

    public void setDoubleListener(InfoTipsDoubleBtnListener doubleListener) {
        this.doubleListener = doubleListener;
    }

    public interface InfoTipsListener {
        void clickKnow();
    }

    public interface InfoTipsDoubleBtnListener {
        void clickConfirm(int position);

        void clickCancel();
    }
}
