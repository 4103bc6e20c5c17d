/*
 * Binds each VipIntroduceItem to an item_vip_introduce row, showing its icon and title; the base
 * RecyclerViewAdapter supplies the items and holder.
 */
package app.mine.vip;

import android.content.Context;

import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.R;


public class VipIntroduceAdapter extends RecyclerViewAdapter<VipIntroduceItem>{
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
        // The icon is set by resource id, so iconRes must name a drawable.
        holder.setImageResource(R.id.iv_introduce_icon, item.getIconRes());
        holder.setText(R.id.tv_introduce_title, item.getTitle());
    }
}
