/*
 * Shows the voice-change tutorial page. The video button opens VideoTutorialActivity and passes
 * the tutorial address from AppSession under the "url" extra, which that activity reads to load
 * its web view.
 */
package com.mivivel.business.home.intimetutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.mivivel.base.BaseActivity;
import com.mivivel.voice.R;

import com.mivivel.data.ConfigInfo;

/**
 * 用户使用教程Activity
 */
public class ChangeVoiceTutorialActivity extends BaseActivity {

    private Button btnLookVideo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_voice);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.colorBlack);
        setTopTitle(R.string.use_tutorial);
        setLeftButton(R.drawable.payment_back);
        updateStatusBarWithLightMode();

        btnLookVideo = findViewById(R.id.btn_look_video);
        btnLookVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChangeVoiceTutorialActivity.this, VideoTutorialActivity.class);
                Bundle bundle = new Bundle();
                // The key must stay "url" because VideoTutorialActivity reads its extras by that
                // name, and the value is passed exactly as ConfigInfo returns it.
                bundle.putString("url", ConfigInfo.getInstance().getVideoTutorialUrl());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        // Title-bar back closes the page through dismiss after the base handling.
        dismiss();
    }
}
