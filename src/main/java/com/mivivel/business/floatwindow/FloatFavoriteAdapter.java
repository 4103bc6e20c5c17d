/*
 * Fills each float-window favorite row from a FloatListItem: the title always goes into the title
 * view, and the isAnchor flag picks both the row icon and whether the redirect marker is shown.
 */
package com.mivivel.business.floatwindow;

import android.view.View;

import com.mivivel.base.SimpleAdapter;
import com.mivivel.voice.R;

import java.util.ArrayList;

public class FloatFavoriteAdapter extends SimpleAdapter<FloatListItem> {

    public FloatFavoriteAdapter(ArrayList<FloatListItem> list, int layoutId  ) {
        super(list, layoutId);
    }


    @Override
    public void bindView(ViewHolder holder, FloatListItem item) {
        holder.setText(R.id.tv_item_float_title, item.title);
        // Each branch sets both the redirect marker and the icon, so a row bound again to a
        // different item keeps nothing from the item it showed before.
        if(item.isAnchor){
            holder.setVisibility(R.id.iv_float_redirect,View.VISIBLE);
            holder.setImageResource(R.id.iv_item_float_icon, R.drawable.float_window_favorite_anchor_icon);
        }else {
            holder.setVisibility(R.id.iv_float_redirect,View.GONE);
            holder.setImageResource(R.id.iv_item_float_icon, R.drawable.float_window_favorite_highlight);
        }
    }
}
