/*
 * Binds settings-style rows in which each row shows an icon and a title, an optional description,
 * and either a navigation indicator or an on/off switch. Tapping the switch flips the item's
 * switchOn and its image at once. It then tells the OnMineListListener with the holder's current
 * position, so the owner can act on the change or undo it.
 */
package com.mivivel.business.mine;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.voice.R;

public class MineAdapter extends SimpleAdapter<MineListItem> {
    public interface OnMineListListener {
        void onSwitchButtonClick(MineListItem item, int position, SimpleAdapter.ViewHolder holder);
    }

    public OnMineListListener listListener = null;

    public MineAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    public void bindView(SimpleAdapter.ViewHolder holder, MineListItem item) {
        holder.setImageResource(R.id.iv_mine_list_icon, item.getIconId());
        holder.setText(R.id.tv_mine_list_title, item.getTitle());
        // Both branches set visibility explicitly because a recycled holder keeps whatever the
        // previous item left.
        if (item.isShowDescription()) {
            holder.setVisibility(R.id.tv_mine_list_description, View.VISIBLE);
            holder.setText(R.id.tv_mine_list_description, item.getDescription());
        } else {
            holder.setVisibility(R.id.tv_mine_list_description, View.GONE);
        }
        if (item.isShowSwitchButton()) {
            updateSwitch(holder, item, item.isSwitchOn());
            holder.setVisibility(R.id.iv_mine_list_indicator, View.GONE);
            holder.setVisibility(R.id.iv_mine_list_switch_button, View.VISIBLE);
            // The listener captures this holder and this item; the position is read from the
            // holder at click time rather than at bind time.
            holder.setOnClickListener(R.id.iv_mine_list_switch_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    updateSwitch(holder, item, !item.isSwitchOn());
                    if (listListener != null) {
                        listListener.onSwitchButtonClick(item, holder.getItemPosition(), holder);
                    }
                }
            });
        } else {
            holder.setVisibility(R.id.iv_mine_list_indicator, View.VISIBLE);
            holder.setVisibility(R.id.iv_mine_list_switch_button, View.GONE);
        }
    }

    /**
     * Stores the new state on the item first and then picks the image from it, so the model and
     * the picture stay in step; for example, passing false shows mine_switch_button_off.
     */
    public void updateSwitch(SimpleAdapter.ViewHolder holder, MineListItem item, boolean switchOn) {
        item.setSwitchOn(switchOn);
        if (item.isSwitchOn()) {
            holder.setImageResource(R.id.iv_mine_list_switch_button, R.drawable.mine_switch_button_on);
        } else {
            holder.setImageResource(R.id.iv_mine_list_switch_button, R.drawable.mine_switch_button_off);
        }
    }

    public void setListListener(OnMineListListener listListener) {
        this.listListener = listListener;
    }
}
