/*
 * Sets up a fragment pager with two pages in fixed order, YetUploadFragment first and
 * AlreadyUploadFragment second, and hands that list and the titles to the base adapter.
 */
package com.mivivel.business.dub.selfmade;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.mivivel.base.BaseViewPagerAdapter;

import java.util.ArrayList;

public class SMViewPagerAdapter extends BaseViewPagerAdapter {

    public SMViewPagerAdapter(@NonNull FragmentManager fm, String[] titles) {
        super(fm, titles);
        mFragmentManager = fm;
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new YetUploadFragment());
        mFragmentList.add(new AlreadyUploadFragment());
        super.setFragment(mFragmentList);
    }
}
