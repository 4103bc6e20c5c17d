/*
 * Supplies the main screen's fragments to a ViewPager by position: home, IxriLioFragment, dub and
 * mine. Every position is read through ConfigInfo's dub-hidden flag.
 */
package com.mivivel.business.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mivivel.business.dub.DubFragment;
import com.mivivel.business.home.HomeFragment;
import com.mivivel.business.mine.MineFragment;
import com.mivivel.business.ixrilio.IxriLioFragment;
import com.mivivel.data.ConfigInfo;

/**
 * Four-tab main pager, three tabs when the dub tab is hidden; fragments are built once with the
 * adapter and reused.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

    public HomeFragment homeFragment=new HomeFragment();
    public MineFragment mineFragment=new MineFragment();
    public IxriLioFragment ixriLioFragment=new IxriLioFragment();
    public DubFragment dubFragment=new DubFragment();

    public MainViewPagerAdapter(@NonNull FragmentManager fm) {
        // Only the visible fragment is moved to RESUMED; the pages beside it stop at STARTED.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:return homeFragment;
            case 1:return ixriLioFragment;
            // With dub hidden, the count is 3 and positions 0–2 give home, IxriLio and mine.
            // Otherwise positions 0–3 give home, IxriLio, dub and mine.
            case 2:return ConfigInfo.getInstance().isDubHidden() ? mineFragment : dubFragment;
            case 3:return mineFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        // The flag is read fresh on each call, so getCount and getItem(2) agree only while it
        // stays unchanged.
        return ConfigInfo.getInstance().isDubHidden() ? 3 : 4;
    }

    /**
     * Returns the same instance the pager shows, so callers act on the live fragment.
     */
    public IxriLioFragment getIxriLioFragment(){
        return ixriLioFragment;
    }

    public MineFragment getMineFragment(){
        return mineFragment;
    }
}
