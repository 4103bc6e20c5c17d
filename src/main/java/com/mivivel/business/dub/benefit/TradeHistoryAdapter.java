/*
 * Renders TradeHistoryItem rows in one of two modes chosen when the adapter is built. In balance
 * mode each row is a cash-out and also shows the remaining balance. Otherwise each row is an
 * earning with no balance shown. An item type of 1 selects the gold coin icon; any other value
 * selects the diamond icon and a diamond text colour. Holders are recycled, so resetTextColor
 * saves a view's original colours the first time it sees that view and restores them on later
 * binds. This stops a diamond colour from carrying over into a coin row.
 */
package com.mivivel.business.dub.benefit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.R;

public class TradeHistoryAdapter extends RecyclerViewAdapter<TradeHistoryItem> {

    public Context context;
    public boolean isBalance;

    public TradeHistoryAdapter(Context context, boolean isBalance) {
        super(context);
        this.context = context;
        this.isBalance = isBalance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_benefit_history;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        TradeHistoryItem item = getItem(position);

        if (isBalance) {
            holder.setTextColor(R.id.tv_benefit_num, context.getResources().getColor(R.color.colorCashBenefitNum));
            holder.setText(R.id.tv_benefit_num,
                    String.format(StringUtils.getString(R.string.format_dub_cash_out_num), " " + item.num));
            // This restore must run before the type branch, so that the diamond colour set below
            // wins for diamond rows.
            resetTextColor(holder, R.id.tv_item_balance_num);
            if (item.type == 1) {
                holder.setText(R.id.tv_item_history_title, "金币提现");
                holder.setImageResource(R.id.iv_item_benefit_unit, R.drawable.ic_gold_coin);
                holder.setImageResource(R.id.iv_item_balance_unit, R.drawable.ic_gold_coin);
            } else {
                holder.setText(R.id.tv_item_history_title, "钻石提现");
                holder.setImageResource(R.id.iv_item_benefit_unit, R.drawable.ic_diamond);
                holder.setImageResource(R.id.iv_item_balance_unit, R.drawable.ic_diamond);
                // Only the diamond branch sets the balance colour; other rows get the layout's
                // colour restored above.
                holder.setTextColor(R.id.tv_item_balance_num, context.getResources().getColor(R.color.fontDiamondUp));
            }
            holder.setText(R.id.tv_item_balance_num, String.format(StringUtils.getString(R.string.format_dub_balance_num), item.balance));
        } else {
            // Earning rows show no balance block.
            holder.setVisibility(R.id.ll_balance_num, View.GONE);
            holder.setText(R.id.tv_benefit_num,
                    String.format(StringUtils.getString(R.string.format_dub_benefit_num), " " + item.num));

            // Vertically centres the amount block within its RelativeLayout parent, since the
            // balance block beside it is hidden.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.getView(R.id.ll_operate_num).getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            // The colour is restored first, and the diamond branch below then overrides it.
            resetTextColor(holder, R.id.tv_benefit_num);
            // Both branches take the title from item.name; only the icon and colour differ.
            if (item.type == 1) {
                holder.setText(R.id.tv_item_history_title, item.name);
                holder.setImageResource(R.id.iv_item_benefit_unit, R.drawable.ic_gold_coin);
            } else {
                holder.setText(R.id.tv_item_history_title, item.name);
                holder.setImageResource(R.id.iv_item_benefit_unit, R.drawable.ic_diamond);
                holder.setTextColor(R.id.tv_benefit_num, context.getResources().getColor(R.color.fontDiamondUp));
            }
        }

        // The string concatenation turns time into text whatever its field type is.
        holder.setText(R.id.tv_item_benefit_time, ""+item.time);

        // Hides the divider under the last row and shows it on every other row.
        if (position + 1 == getItemCount()) {
            holder.setVisibility(R.id.v_item_divider, View.GONE);
        } else {
            holder.setVisibility(R.id.v_item_divider, View.VISIBLE);
        }
    }

    /**
     * On the first call for a view, saves its current ColorStateList in a tag keyed by the view
     * id; later calls restore that saved list. The first call must happen before anything
     * recolours the view, or the saved colour will be wrong. Keyed tags require an application
     * resource id as the key, and R.id values meet that.
     */
    private void resetTextColor(RecyclerViewHolder holder, int viewId) {
        TextView view = (TextView) holder.getView(viewId);
        Object saved = view.getTag(viewId);
        if (saved == null) {
            view.setTag(viewId, view.getTextColors());
        } else {
            view.setTextColor((ColorStateList) saved);
        }
    }
}
