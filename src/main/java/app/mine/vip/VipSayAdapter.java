/*
 * Binds each VipSayItem to an item_vip_say row, setting its text and avatar image by resource id.
 */
package app.mine.vip;

import android.content.Context;

import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.R;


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
        // Reads the public fields directly because VipSayItem has no getters.
        holder.setText(R.id.tv_vip_content,item.content);
        holder.setImageResource(R.id.iv_vip_avatar,item.avatarRes);
    }
}
