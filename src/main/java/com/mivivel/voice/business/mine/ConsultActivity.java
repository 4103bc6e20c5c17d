package com.mivivel.voice.business.mine;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mivivel.voice.R;

public class ConsultActivity extends MineUploadActivity {

    @Override
    public void loadDefaultUrl() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = this.getString(R.string.consult_url);
        webView.loadUrl(url);
        setTitleText(getString(R.string.item_mine_title_06));
    }
}
