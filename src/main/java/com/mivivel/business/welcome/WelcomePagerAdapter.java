/*
 * Backs a welcome-guide pager with one inflated page per drawable resource ID in the list. Each
 * page's View serves as its own key object, so isViewFromObject compares by identity and
 * destroyItem removes that same view. Only the last page shows three extra images, and its button
 * reports the end of the guide through the listener set by setListener.
 */
package com.mivivel.business.welcome;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.voice.R;

import java.util.List;

public class WelcomePagerAdapter extends PagerAdapter {
    public Context context;
    public List<Integer> list;
    public OnGuideFinishListener listener;

    public WelcomePagerAdapter(List<Integer> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than an exception.
        return list != null ? list.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int postion) {
        // The page is inflated with no parent and added to the container by hand, as the pager
        // expects.
        final View item = View.inflate(context, R.layout.item_welcome_page, null);
        ImageView lay = item.findViewById(R.id.rl_welcome_item);
        lay.setImageResource(list.get(postion));
        container.addView(item);
        // The guide overlay goes only on the last page; with three images that is position 2.
        if (postion == list.size() - 1) {
            ImageView topFont = item.findViewById(R.id.item_welcome_3_top_font);
            ImageView center = item.findViewById(R.id.item_welcome_3_center);
            ImageView button = item.findViewById(R.id.item_welcome_3_button);
            topFont.setVisibility(View.VISIBLE);
            center.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click goes to Tracker first, then to the listener, which may still be
                    // null at click time.
                    Tracker.onClick(v);
                    if (listener != null) {
                        listener.onGuideFinish();
                    }
                }
            });
        }
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void setListener(OnGuideFinishListener listener) {
        this.listener = listener;
    }


    public interface OnGuideFinishListener {
        void onGuideFinish();
    }

}
