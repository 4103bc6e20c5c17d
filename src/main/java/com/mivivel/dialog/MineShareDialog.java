/*
 * Presents a full-width sheet with two share entries and a cancel entry. Every click ends in
 * dismiss, including cancel and any id without a case. Each share entry first calls shareToWechat
 * or shareToWechatMoment. Each of these checks WXUtils.isWeiXinAppInstall and then either passes
 * the share_url string to WXUtils.shareToWX or shows a not-installed toast. The two methods differ
 * only in the second argument, 0 or 1.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.utils.ToastUtil;
import com.mivivel.utils.WXUtils;
import com.mivivel.voice.R;

/**
 * 分享弹窗
 *
 */
public class MineShareDialog extends BaseDialog implements View.OnClickListener {

    public MineShareDialog(@NonNull Activity context) {
        super(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mine_share);
        Window window = getWindow();
        // Clearing the decor view padding and setting MATCH_PARENT width lets the sheet reach both
        // screen edges. The attributes are read, changed and written back with setAttributes so
        // that the new width takes effect.
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        ((ImageView) findViewById(R.id.iv_share_wechat)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_share_wechat_monment)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_cancle)).setOnClickListener(this);
    }


    /**
     * 分享到微信
     */
    public final void shareToWechat() {
        if (WXUtils.isWeiXinAppInstall()){
            WXUtils.shareToWX(StringUtils.getString(R.string.share_url),0);
        }else {
            ToastUtil.show(R.string.wechat_is_not_installed);
        }
    }

    /**
     * 分享到朋友圈
     */
    public final void shareToWechatMoment() {
        if (WXUtils.isWeiXinAppInstall()){
            WXUtils.shareToWX(StringUtils.getString(R.string.share_url),1);
        }else {
            ToastUtil.show(R.string.wechat_is_not_installed);
        }
    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.iv_share_wechat:
                shareToWechat();
                break;

            case R.id.iv_share_wechat_monment:
                shareToWechatMoment();
                break;
        }
        // Cancel has no case of its own and reaches only this dismiss; the share cases also close
        // the dialog after starting their share.
        this.dismiss();
    }
}
