/*
 * Pages a fixed, prebuilt list of views in a ViewPager. Each view serves as its own page key:
 * instantiateItem attaches it and returns it, and isViewFromObject matches by identity.
 */
package com.mivivel.business.floatwindow.RealTimeFloat;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class FloatRealTimeTabAdapter extends PagerAdapter {

    public List<View> viewList;

    public FloatRealTimeTabAdapter(List<View> l) {
        this.viewList = l;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The same view instance is both attached and returned, so the container must not already
        // hold it.
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container,
                            int position, @NonNull Object object) {
        // The view is looked up by position rather than from the page key, so the list order must
        // not change while pages are attached.
        container.removeView(viewList.get(position));
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager rather than an exception.
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
