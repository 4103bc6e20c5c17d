/*
 * Shows the customized sub-tab with two entries, each opening its own screen: one to publish an
 * order and one to take orders. Nothing is loaded here; the fragment only wires up the two clicks.
 */
package com.mivivel.business.dub.customized;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.mivivel.base.BaseFragment;
import com.mivivel.business.dub.customized.wantaccept.WantAcceptActivity;
import com.mivivel.business.dub.customized.wantcustoized.WantCustomizedActivity;
import com.mivivel.voice.R;

/**
 * The customized sub-tab: publish an order ("want customized") or take orders ("want accept").
 */
public class CustomizedFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_customized);
        View wantCustomized = findViewById(R.id.rl_want_customized);
        // The context is read when the entry is clicked, not captured during onCreate.
        wantCustomized.setOnClickListener(v -> startActivity(new Intent(getContext(), WantCustomizedActivity.class)));
        View wantAccept = findViewById(R.id.rl_want_accept);
        wantAccept.setOnClickListener(v -> startActivity(new Intent(getContext(), WantAcceptActivity.class)));
    }
}
