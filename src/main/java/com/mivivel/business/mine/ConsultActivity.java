/*
 * After the parent's onCreate, loads the inherited web view with a URL read from a string
 * resource, keeps that URL in the inherited url field, and sets the title.
 */
package com.mivivel.business.mine;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mivivel.voice.R;

public class ConsultActivity extends MineUploadActivity {

    public void loadDefaultUrl() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = this.getString(R.string.consult_url);
        webView.loadUrl(url);
        setTopTitle(getString(R.string.item_mine_title_06));
    }
}
