/*
 * Sets up a two-page fragment pager in which page 0 is a SelfMadeFragment and page 1 is a
 * CustomizedFragment. The fragment list is built in the constructor and handed to the base adapter
 * together with the titles.
 */
package com.mivivel.business.dub;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.mivivel.base.BaseViewPagerAdapter;
import com.mivivel.business.dub.customized.CustomizedFragment;
import com.mivivel.business.dub.selfmade.SelfMadeFragment;

import java.util.ArrayList;

public class DubViewPagerAdapter extends BaseViewPagerAdapter {

    public DubViewPagerAdapter(@NonNull FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager, titles);
        // The fragment list is created before setFragment is called, and the order of the add
        // calls fixes the page order.
        this.mFragmentManager = fragmentManager;
        this.mFragmentList = new ArrayList<>();
        mFragmentList.add(new SelfMadeFragment());
        mFragmentList.add(new CustomizedFragment());
        super.setFragment(mFragmentList);
    }
}
