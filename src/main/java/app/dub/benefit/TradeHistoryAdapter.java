/*
 * Renders TradeHistoryItem rows in one of two modes fixed at construction. In cash-out mode a row
 * shows a fixed title, the amount in the cash colour and a balance with its unit icon. Otherwise
 * the balance block is hidden, the amount block is centred and item.name is the title. A type of 1
 * means gold coin, and any other value means diamond, which changes icons and colours. Views are
 * recycled, so the layout's original text colours are captured once and used to undo the diamond
 * colour on gold rows.
 */
package app.dub.benefit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.business.dub.benefit.TradeHistoryItem;
import com.mivivel.voice.R;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

public class TradeHistoryAdapter extends RecyclerViewAdapter<TradeHistoryItem> {

    public Context context;
    public boolean cashOut;
    /**
     * Set on the first bind, before this adapter changes any colour, and reused to restore gold
     * rows that reuse a diamond-coloured view.
     */
    private ColorStateList defaultBenefitNumColors;
    private ColorStateList defaultBalanceNumColors;

    public TradeHistoryAdapter(Context context, boolean cashOut) {
        super(context);
        this.context = context;
        this.cashOut = cashOut;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_benefit_history;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        TradeHistoryItem item = getItem(position);
        TextView benefitNum = (TextView) holder.getView(R.id.tv_benefit_num);
        TextView balanceNum = (TextView) holder.getView(R.id.tv_item_balance_num);
        // Both defaults are read together on the first bind only; a later read could see a
        // recycled view that already carries the diamond colour.
        if (defaultBenefitNumColors == null) {
            defaultBenefitNumColors = benefitNum.getTextColors();
            defaultBalanceNumColors = balanceNum.getTextColors();
        }
        if (cashOut) {
            // In cash-out mode the amount gets the cash colour for every type, so no default needs
            // restoring here.
            holder.setTextColor(R.id.tv_benefit_num, context.getResources().getColor(R.color.colorCashBenefitNum));
            // The amount is prefixed with a space before formatting; for example, num 50 becomes
            // the string " 50" passed into format_dub_cash_out_num.
            holder.setText(R.id.tv_benefit_num,
                    String.format(StringUtils.getString(R.string.format_dub_cash_out_num),
                            " " + item.num));

            // Only type 1 takes the gold branch; 0, 2 or any other value is shown as diamond.
            if (item.type == 1) {
                holder.setText(R.id.tv_item_history_title, "金币提现");
                holder.setImageResource(R.id.iv_item_benefit_unit, R.drawable.ic_gold_coin);
                holder.setImageResource(R.id.iv_item_balance_unit, R.drawable.ic_gold_coin);
                balanceNum.setTextColor(defaultBalanceNumColors);
            } else {
                holder.setText(R.id.tv_item_history_title, "钻石提现");
                holder.setImageResource(R.id.iv_item_benefit_unit, R.drawable.ic_diamond);
                holder.setImageResource(R.id.iv_item_balance_unit, R.drawable.ic_diamond);
                // Diamond rows set this colour; gold rows restore the layout's default colour.
                holder.setTextColor(R.id.tv_item_balance_num,
                        context.getResources().getColor(R.color.fontDiamondUp));
            }
            // The balance text is set for both types; only its icon and colour depend on type.
            holder.setText(R.id.tv_item_balance_num,
                    String.format(StringUtils.getString(R.string.format_dub_balance_num), item.balance));
        } else {
            // cashOut is fixed per adapter, so every row of this adapter hides the balance block
            // the same way.
            holder.setVisibility(R.id.ll_balance_num,View.GONE);
            // After the amount text is set, the amount block is centred vertically in its
            // RelativeLayout parent, taking the space left by the hidden balance.
            holder.setText(R.id.tv_benefit_num,
                    String.format(StringUtils.getString(R.string.format_dub_benefit_num),
                            " " + item.num));

            ((RelativeLayout.LayoutParams) holder.getView(R.id.ll_operate_num)
                            .getLayoutParams())
                    .addRule(RelativeLayout.CENTER_VERTICAL);
            if (item.type == 1) {
                holder.setText(R.id.tv_item_history_title, item.name);
                holder.setImageResource(R.id.iv_item_benefit_unit, R.drawable.ic_gold_coin);
                // Restores the layout colour, since a recycled view may still carry the diamond
                // colour from an earlier row.
                benefitNum.setTextColor(defaultBenefitNumColors);
            } else {
                holder.setText(R.id.tv_item_history_title, item.name);
                holder.setImageResource(R.id.iv_item_benefit_unit, R.drawable.ic_diamond);
                holder.setTextColor(R.id.tv_benefit_num,
                        context.getResources().getColor(R.color.fontDiamondUp));
            }
        }

        // The time is turned into text by string concatenation and shown as is, with no date
        // formatting.
        holder.setText(R.id.tv_item_benefit_time, item.time + "");

        // Hides the divider under the last row only and shows it on every other row.
        if (position + 1 == getItemCount()) {
            holder.setVisibility(R.id.v_item_divider, View.GONE);
        } else {
            holder.setVisibility(R.id.v_item_divider, View.VISIBLE);
        }
    }
}
