/*
 * Binds VIP testimonial entries into item_vip_say rows, setting each row's text and avatar image
 * straight from the item's public fields. It keeps no state and handles no clicks.
 */
package com.mivivel.business.mine.purchasevip;

import android.content.Context;

import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import app.mine.vip.VipSayItem;
import com.mivivel.voice.R;

/**
 * @Title : VipSayAdapter
 * @Package : com.mivivel.business.mine.purchasevip
 */
public class VipSayAdapter extends RecyclerViewAdapter<VipSayItem> {
    public VipSayAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vip_say;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        VipSayItem item = getItem(position);
        holder.setText(R.id.tv_vip_content, item.content);
        // avatarRes is used as a drawable resource id.
        holder.setImageResource(R.id.iv_vip_avatar, item.avatarRes);
    }
}
