/*
 * A two-page pager whose page 0 is YetUploadFragment and page 1 is AlreadyUploadFragment. Both are
 * built in the constructor, and the titles array goes straight to the base adapter.
 */
package app.dub.selfmade;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.mivivel.business.dub.selfmade.AlreadyUploadFragment;
import com.mivivel.business.dub.selfmade.YetUploadFragment;

import java.util.ArrayList;

import com.mivivel.base.BaseViewPagerAdapter;

public class SelfMadePagerAdapter extends BaseViewPagerAdapter {

    public SelfMadePagerAdapter(@NonNull FragmentManager fm, String[] mTitles) {
        super(fm, mTitles);

        // mFragmentManager / mFragmentList are inherited from the base adapter
        mFragmentManager = fm;
        mFragmentList = new ArrayList<>();

        mFragmentList.add(new YetUploadFragment());
        mFragmentList.add(new AlreadyUploadFragment());
        // Called only after both fragments are added, so the base adapter receives the full list
        // in page order.
        super.setFragment(mFragmentList);
    }
}
