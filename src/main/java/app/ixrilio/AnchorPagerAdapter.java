/*
 * Pairs each category item with a page fragment for a fragment pager. The constructor and setItems
 * build one IxmeLinAnchorFragment per item and pass the list to setFragments. setFragments removes
 * the previous fragments from the FragmentManager, then notifies the pager. Page count and titles
 * come from the adapter's own fragment list, and getItemPosition makes every page rebuild after
 * each change.
 */
package app.ixrilio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.mivivel.business.ixrilio.IxriLioCategoryItem;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorFragment;

import java.util.ArrayList;

public class AnchorPagerAdapter extends FragmentPagerAdapter {
    /**
     * Static: every adapter instance shares these items, so the count and titles are read from
     * each adapter's own fragments instead.
     */
    public static ArrayList<IxriLioCategoryItem> items;
    public ArrayList<Fragment> fragments;
    public FragmentManager fragmentManager;

    public AnchorPagerAdapter(@NonNull FragmentManager fm,ArrayList<IxriLioCategoryItem> items) {
        super(fm);

        fragmentManager = fm;

        this.fragments = new ArrayList<Fragment>();



        // A null list leaves the adapter with an empty fragment list, so getCount reports 0 pages.
        if (items == null)  return;

        AnchorPagerAdapter.items = items;

        for (int i = 0; i < AnchorPagerAdapter.items.size(); i++) {
            this.fragments.add(new IxmeLinAnchorFragment(AnchorPagerAdapter.items.get(i)));
        }

        setFragments(fragments);

    }


    public final void setFragments(ArrayList<Fragment> fs) {
        if (this.fragments != null) {
            // Old fragments are removed in one transaction and executed at once, so they are
            // detached before the pager reads the new list.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            fragmentManager.executePendingTransactions();
        }

        this.fragments = fs;


        notifyDataSetChanged();
    }

    public void setItems(ArrayList<IxriLioCategoryItem> items){


        ArrayList<Fragment> fs = new ArrayList<Fragment>();


        // A null list returns before anything changes, so the current pages stay.
        if (items == null) return;
        AnchorPagerAdapter.items = items;

        int itemCount = items.size();

        for (int i = 0; i < itemCount; i++) {
            fs.add(new IxmeLinAnchorFragment(items.get(i)));
        }

        setFragments(fs);
    }

    @Override
    public int getCount() {
        if (fragments == null) return 0;
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Every fragment must be an IxmeLinAnchorFragment; any other type would throw
        // ClassCastException at this cast.
        return ((IxmeLinAnchorFragment) fragments.get(position)).category.title;
    }

    //get item position
    @Override
    public int getItemPosition(@NonNull Object object) {
        //POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
