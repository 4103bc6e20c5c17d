/*
 * Shows a WeChat usage notice with a button that opens the download address from AppSession in
 * whatever app handles a view intent. The title-bar back button dismisses the page.
 */
package com.mivivel.business.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.mivivel.base.BaseActivity;
import com.mivivel.voice.R;
import com.mivivel.widget.button.RoundCornerButton;

import com.mivivel.data.ConfigInfo;
import app.service.ToastHelper;

/**
 * 微信提示页面
 */
public class WechatNotifyActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_notice);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.wechat_use_notice);
        setStatusBarWithColor(R.color.bgFavorite);

        RoundCornerButton gotoDownload = findViewById(R.id.goto_download_wechat);
        gotoDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String wechatDownLoadUrl = ConfigInfo.getInstance().getWxDownloadUrl();
                // When the session has no address, a toast asks the user to restart the app and no
                // intent is launched.
                if (wechatDownLoadUrl != null) {
                    intent.setData(Uri.parse(wechatDownLoadUrl));
                } else {
                    ToastHelper.showToast("请重新启动应用再试");
                    return;
                }
                // ACTION_VIEW with the parsed address lets the system choose the app, usually a
                // browser.
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        // dismiss runs after the base click handling to close this page.
        dismiss();
    }
}
