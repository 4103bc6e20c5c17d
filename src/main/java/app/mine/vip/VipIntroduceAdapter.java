package app.mine.vip;

import android.content.Context;

import com.mivivel.voice.R;

import app.core.base.adapter.BaseRecyclerAdapter;
import app.core.base.adapter.ViewHolder;

/**
 * Shows the VIP benefit rows, each an icon and a title.
 */
public class VipIntroduceAdapter extends BaseRecyclerAdapter<VipIntroduceItem>{
    public VipIntroduceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vip_introduce;
    }

    @Override
    public void onBindItem(ViewHolder holder, int position) {
        VipIntroduceItem item = getItem(position);
        holder.setImageResource(R.id.iv_introduce_icon, item.getIconRes());
        holder.setText(R.id.tv_introduce_title, item.getTitle());
    }
}
