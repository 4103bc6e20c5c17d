/*
 * Confirm sends the logout request with an empty JSON body. If the error code is zero, the screen
 * sets RESULT_OK with an empty Intent and closes. Cancel and the back button close it without
 * setting a result.
 */
package com.mivivel.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import app.service.ToastHelper;

/**
 * 注销账号: asks for confirmation, deregisters the account on the server (NetWork.LOGOUT) and
 * then returns a non-null result Intent, which MineFragment takes as a confirmed logout.
 */
public class LogoutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        setLeftButton(R.drawable.payment_back);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.black);
        setTopTitle(R.string.logout_title);
        findViewById(R.id.tv_logout_confirm).setOnClickListener(this);
        findViewById(R.id.tv_logout_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_logout_confirm) {
            // The button is disabled before the request so that repeated taps can't send it twice;
            // each failure path below enables it again.
            v.setEnabled(false);
            NetWork.requestWithToken(NetWork.LOGOUT, "{}", new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem item) {
                    // A nonzero error code shows the server's message and leaves the user free to
                    // try again.
                    if (item.getError() == 0) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        ToastHelper.showToast(item.getMessage());
                        v.setEnabled(true);
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    ToastHelper.showToastRes(R.string.toast_error);
                    v.setEnabled(true);
                }
            });
        } else {
            // Any other view with this listener, which here is the cancel text, closes the screen
            // without setting a result.
            finish();
        }
    }

    @Override
    public void onLeftClick(View view) {
        finish();
    }
}
