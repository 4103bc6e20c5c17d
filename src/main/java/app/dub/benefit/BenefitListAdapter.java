/*
 * Binds MineListItem rows, each showing an icon and a title, and forwards taps on the row
 * container to an OnItemClickListener as the row's position. Rapid repeated taps are dropped
 * through ClickUtils.isRapidClick. bindView attaches the click handler only if a listener is
 * present, so the listener has to be set before rows are bound.
 */
package app.dub.benefit;

import android.content.Context;
import android.view.View;

import com.mivivel.voice.R;

import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.mine.MineListItem;
import app.service.ClickUtils;

public class BenefitListAdapter extends RecyclerViewAdapter<MineListItem> {

    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public BenefitListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_dub_benefit_list;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        final MineListItem item = getItem(position);
        holder.setImageResource(R.id.iv_benefit_item_icon, item.getIconId());
        holder.setText(R.id.tv_benefit_item_title, item.getTitle());

        if (listener != null) {
            // The handler captures the position at bind time, so the index passed on is the one
            // the row had when it was bound.
            holder.setOnClickListener(R.id.rl_benefit_item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that ClickUtils reports as rapid returns early and never reaches the
                    // listener.
                    if (ClickUtils.isRapidClick()) {
                        return;
                    }
                    listener.onItemClick(position);
                }
            });
        }

        // The last row hides its divider. Views are recycled, so every other row sets it back to
        // visible.
        if (position + 1 == getItemCount()) {
            holder.setVisibility(R.id.v_horizontal_line, View.GONE);
        } else {
            holder.setVisibility(R.id.v_horizontal_line, View.VISIBLE);
        }
    }

    /**
     * Takes effect only for rows bound after this call, since bindView reads the listener at bind
     * time.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
