package app.dub.selfmade;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.mivivel.business.dub.selfmade.AlreadyUploadFragment;
import com.mivivel.business.dub.selfmade.YetUploadFragment;

import java.util.ArrayList;

import app.base.BaseFragmentPagerAdapter;

public class SelfMadePagerAdapter extends BaseFragmentPagerAdapter {

    /**
     * Builds the two tabs in order: not yet uploaded first, then already uploaded; the titles must
     * follow the same order.
     */
    public SelfMadePagerAdapter(@NonNull FragmentManager fm, String[] mTitles) {
        super(fm, mTitles);

        // fragmentManager / fragments are inherited from the base adapter
        fragmentManager = fm;
        fragments = new ArrayList<>();

        fragments.add(new YetUploadFragment());
        fragments.add(new AlreadyUploadFragment());
        // The list is filled before it is handed to the base adapter, so both pages exist from the
        // start.
        super.setFragments(fragments);
    }
}
