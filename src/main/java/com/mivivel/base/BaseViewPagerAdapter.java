/*
 * Serves pages from a replaceable fragment list and titles from a fixed array, resuming only the
 * current page.
 */
package com.mivivel.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of fragments with fixed titles.
 */
public class BaseViewPagerAdapter extends FragmentPagerAdapter {

    protected FragmentManager mFragmentManager;
    protected List<Fragment> mFragmentList = new ArrayList<>();
    private final String[] titles;

    public BaseViewPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mFragmentManager = fm;
        this.titles = titles;
    }

    public void setFragment(List<Fragment> fragments) {
        // The list is used as given, not copied; notifyDataSetChanged then refreshes the page
        // count.
        mFragmentList = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position beyond the titles array, or a null array, gives no title; e.g. three
        // fragments with two titles leave the third untitled.
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
