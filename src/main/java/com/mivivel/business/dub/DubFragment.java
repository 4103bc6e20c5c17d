/*
 * Builds the dub tab as a view pager with two child pages and a tab strip bound to it. The adapter
 * gets the two tab titles in order: self-made first, then customized.
 */
package com.mivivel.business.dub;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivivel.base.BaseFragment;
import com.mivivel.voice.R;

/**
 * The main screen's dub tab: sub-tabs self-made and customized.
 */
public class DubFragment extends BaseFragment {

    private ViewPager vpDub;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dub);
        vpDub = findViewById(R.id.vp_dub);
        // The child fragment manager is used because the pages are fragments nested in this one,
        // and the order of the title array sets the order of the tabs.
        vpDub.setAdapter(new DubViewPagerAdapter(getChildFragmentManager(),
                new String[]{getString(R.string.dub_tab_self_made), getString(R.string.dub_tab_customized)}));
        TabLayout tabLayout = findViewById(R.id.tl_dub);
        tabLayout.setupWithViewPager(vpDub);
    }
}
