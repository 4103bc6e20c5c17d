/*
 * Turns a list of categories into ViewPager pages, one IxmeLinAnchorFragment per category, with
 * the category title as the tab label. The category list is static, so getCount and getPageTitle
 * follow the data most recently given to any instance, while the fragments belong to this
 * instance. setFragments removes the old fragments from the FragmentManager, swaps in the new list
 * and notifies the pager. Because getItemPosition returns POSITION_NONE, the pager treats every
 * page as removed on each change and asks getItem again.
 */
package com.mivivel.business.ixrilio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorFragment;

import java.util.ArrayList;

public class IxriLioTabAdapter extends FragmentPagerAdapter {

    public FragmentManager mFragmentManager;
    public ArrayList<Fragment> mFragmentList;
    public static ArrayList<IxriLioCategoryItem> list;


    public IxriLioTabAdapter(@NonNull FragmentManager fm, ArrayList<IxriLioCategoryItem> data) {
        super(fm);
        mFragmentManager = fm;
        mFragmentList = new ArrayList<>();


        if (data == null) {
            return;
        }

        // The page count and titles come from this static list, which updateData replaces together
        // with the fragments.
        list = data;

        // Fragment i is built from category i, which keeps getItem and getPageTitle aligned by
        // position.
        for(int i = 0; i < list.size(); i++) {
            mFragmentList.add(new IxmeLinAnchorFragment(list.get(i)));
        }

        setFragments(mFragmentList);
    }

    public void updateData(ArrayList<IxriLioCategoryItem> data) {
        ArrayList<Fragment> fragments = new ArrayList<>();

        // A null list leaves both the fragments and the static categories unchanged.
        if (null == data) {
            return;
        }

        int length = data.size();
        for (int i = 0; i < length; i++) {
            fragments.add(new IxmeLinAnchorFragment(data.get(i)));
        }

        list = data;
        setFragments(fragments);
    }

    public final void setFragments(ArrayList<Fragment> fragments) {
        if (mFragmentList != null) {
            // Pending transactions are executed at once, so the old fragments are gone before
            // notifyDataSetChanged asks for the new ones.
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            for (Fragment f : mFragmentList) {
                ft.remove(f);
            }
            ft.commit();
            mFragmentManager.executePendingTransactions();
        }
        mFragmentList = fragments;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        if (list == null){
            return 0;
        }
        return list.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).title;
    }

    // 防止 fragment 刷新数据不及时
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
