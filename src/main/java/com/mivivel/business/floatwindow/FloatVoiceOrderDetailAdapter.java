/*
 * Displays MadeVoiceItem entries in RecyclerView rows built from item_float_window, using one
 * highlight icon for every row and the item's title as the label.
 */
package com.mivivel.business.floatwindow;

import android.content.Context;

import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.voice.R;

public class FloatVoiceOrderDetailAdapter extends RecyclerViewAdapter<MadeVoiceItem> {

    public FloatVoiceOrderDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        // getItem maps the adapter position to the bound MadeVoiceItem, and its title field fills
        // the text view.
        MadeVoiceItem item = getItem(position);
        holder.setImageResource(R.id.iv_item_float_icon, R.drawable.float_window_favorite_highlight);
        holder.setText(R.id.tv_item_float_title, item.title);
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_float_window;
    }
}
