/*
 * Fills the home screen's tab grid from HomeTabGridItem entries, binding title, icon and
 * background. A click on a tab reports the item's type code, not its position, through an optional
 * listener.
 */
package com.mivivel.business.home;

import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.R;

public class HomeTabGridAdapter extends RecyclerViewAdapter<HomeTabGridItem> {

    /**
     * Optional; when it is null, clicks are only recorded by Tracker.
     */
    public OnTabClickListener listener;

    public interface OnTabClickListener {
        void clickItem(int tabType);
    }

    public HomeTabGridAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_home_tab;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        final HomeTabGridItem item = getItem(position);
        holder.setText(R.id.tv_home_tab_title, item.getTitle());
        holder.setImageResource(R.id.iv_home_tab_icon, item.getIconId());
        holder.setBackgroundResource(R.id.rl_home_tab, item.getBgId());
        // item is captured as final, so the click reports the type of the entry bound to this row.
        // Tracker.onClick runs first, before any listener.
        holder.setOnClickListener(R.id.rl_home_tab, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    listener.clickItem(item.getType());
                }
            }
        });
    }

    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }
}
