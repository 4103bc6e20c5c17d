/*
 * Binds VIP introduction entries into item_vip_introduce rows, each showing its item's icon
 * resource and title. It keeps no state and handles no clicks.
 */
package com.mivivel.business.mine.purchasevip;

import android.content.Context;

import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import app.mine.vip.VipIntroduceItem;
import com.mivivel.voice.R;

/**
 * @Title : VipIntroduceAdapter
 * @Package : com.mivivel.business.mine.purchasevip
 */
public class VipIntroduceAdapter extends RecyclerViewAdapter<VipIntroduceItem> {
    public VipIntroduceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vip_introduce;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        VipIntroduceItem item = getItem(position);
        // getIconRes supplies a resource id, not a bitmap, so each item must carry a valid
        // drawable id.
        holder.setImageResource(R.id.iv_introduce_icon, item.getIconRes());
        holder.setText(R.id.tv_introduce_title, item.getTitle());
    }
}
