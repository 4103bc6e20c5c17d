/*
 * Pages through a fixed list of views that were built beforehand. The page view itself is the key
 * object, so a page is added to the container when it is instantiated and removed when it is
 * destroyed.
 */
package com.mivivel.business.applicationinfo;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    public List<View> viewLists;//页卡集合

    public ViewPagerAdapter(List<View> lists) {//构造函数，对页卡集合进行初始化
        viewLists = lists;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {//从容器中移除某个页卡
        container.removeView(viewLists.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {//将某个页卡加入到容器
        container.addView(viewLists.get(position));

        // Returning the view itself is what lets isViewFromObject use a simple identity check.
        return viewLists.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than an exception.
        return viewLists!=null?viewLists.size():0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
