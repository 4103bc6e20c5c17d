/*
 * Binds MineListItem rows, each showing an icon and a title, into a list layout. A tap on a row is
 * passed to an OnBenefitItemClickListener as that row's position. The click handler is attached
 * only if a listener was already set when the row was bound. Because of that, setListener should
 * be called before the rows are displayed, or they should be rebound afterwards.
 */
package com.mivivel.business.dub.benefit;

import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.mine.MineListItem;
import com.mivivel.utils.TextViewUtil;
import com.mivivel.voice.R;

public class DubBenefitAdapter extends RecyclerViewAdapter<MineListItem> {

    public OnBenefitItemClickListener listener;

    public DubBenefitAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_dub_benefit_list;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        MineListItem item = getItem(position);

        holder.setImageResource(R.id.iv_benefit_item_icon, item.getIconId());
        holder.setText(R.id.tv_benefit_item_title, item.getTitle());

        // With no listener at bind time, no click handler is attached. A recycled holder may still
        // keep a handler from an earlier bind.
        if (listener != null) {
            holder.setOnClickListener(R.id.rl_benefit_item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Rapid repeat taps are dropped so that one gesture does not fire the listener
                    // twice.
                    if (TextViewUtil.isFastDoubleClick()) {
                        return;
                    }
                    // The position is the one captured when the row was bound, not a fresh lookup
                    // at tap time.
                    listener.onItemClick(position);
                }
            });
        }

        // Hides the divider under the last row only; every other row shows it, so a recycled
        // holder shown at another position gets its divider back.
        if (position + 1 == getItemCount()) {
            holder.setVisibility(R.id.v_horizontal_line, View.GONE);
        } else {
            holder.setVisibility(R.id.v_horizontal_line, View.VISIBLE);
        }

    }

    public void setListener(OnBenefitItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnBenefitItemClickListener {
        void onItemClick(int position);
    }
}
