/*
 * Lists FloatListItem entries for the floating window's favorites, showing each title and a detail
 * icon only for anchor items.
 */
package com.mivivel.business.floatwindow.RealTimeFloat;

import android.view.View;

import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.floatwindow.FloatListItem;
import com.mivivel.voice.R;

import java.util.ArrayList;

public class FloatRealTimeFavoriteAdapter extends SimpleAdapter<FloatListItem> {

    public FloatRealTimeFavoriteAdapter(ArrayList<FloatListItem > list, int rvId) {
        super(list, rvId);
    }

    @Override
    public void bindView(ViewHolder holder, FloatListItem item) {
        holder.setText(R.id.tv_float_voice_name, item.title);
        // Both branches set the icon's visibility, so a holder that is reused never keeps the
        // previous item's state.
        if (item.isAnchor) {
            holder.setVisibility(R.id.iv_float_detail, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_float_detail, View.GONE);
        }
    }
}
