/*
 * Shows IxmeLinDetailItem entries as RecyclerView rows built from the shared float-window row
 * layout; every row gets the same highlight icon, and only the title changes from item to item.
 */
package com.mivivel.business.floatwindow;

import android.content.Context;

import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.R;

public class FloatIxriLioDetailAdapter extends RecyclerViewAdapter<IxmeLinDetailItem> {

    public FloatIxriLioDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        IxmeLinDetailItem item = getItem(position);
        holder.setImageResource(R.id.iv_item_float_icon, R.drawable.float_window_favorite_highlight);
        holder.setText(R.id.tv_item_float_title, item.title);
    }

    @Override
    public int getLayoutId() {
        // The layout returned here must contain the icon and title ids that bindView writes to.
        return R.layout.item_float_window;
    }
}
