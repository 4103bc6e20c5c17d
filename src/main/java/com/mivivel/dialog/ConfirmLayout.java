/*
 * Forwards clicks on the dialog's views to a ConfirmListener. The done view fires onClickDone and
 * then onClickCancel, and any other view fires onClickCancel alone. Clicks are dropped while no
 * listener is set.
 */
package com.mivivel.dialog;

import android.view.View;
import android.widget.LinearLayout;

import com.mivivel.voice.R;

/**
 * 确定对话框布局
 */
public class ConfirmLayout extends LinearLayout
        implements View.OnClickListener {

    public ConfirmListener listener;

    protected ConfirmLayout() {
        super(null);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        if (v.getId() == R.id.tv_dialog_favorite_done) {
            listener.onClickDone();
            listener.onClickCancel();
        } else {
            listener.onClickCancel();
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {

        void onClickDone();

        void onClickCancel();
    }
}
