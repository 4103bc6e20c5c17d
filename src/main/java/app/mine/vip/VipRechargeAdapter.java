/*
 * Renders purchase options as selectable cards showing the price with an enlarged amount, the
 * name, the rank and a struck-through discount text, with a highlighted style for the checked
 * item. Selection lives both in each item's isChecked flag and in selectedPosition. Only
 * setSelectedPosition updates them, and it redraws the whole list. Clicks only report a position
 * to the ItemClickListener, so the listener must call setSelectedPosition to move the highlight.
 */
package app.mine.vip;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.mivivel.business.mine.purchasevip.PurchaseVipItem;
import com.blankj.utilcode.util.ColorUtils;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.R;


public class VipRechargeAdapter extends RecyclerViewAdapter<PurchaseVipItem> {

    /**
     * Stays 0 until setSelectedPosition matches a row, even though no item is checked before then.
     */
    public int selectedPosition;
    public ItemClickListener listener;

    public VipRechargeAdapter(Context context, ItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vip_option;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        final PurchaseVipItem item = getItem(position);

        SpannableString ss = new SpannableString("￥" + item.getPrice());
        // The span starts at index 1, so only the amount grows and the currency sign keeps its
        // size; for price 30 the text "￥30" has length 3, and indices 1 to 3 cover "30".
        ss.setSpan(new RelativeSizeSpan(1.95f), 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.setText(R.id.tv_recharge_price, ss);
        holder.setText(R.id.tv_recharge_name, item.getName());
        holder.setText(R.id.tv_recharge_rank, item.getRank());
        // Only items of exactly 365 days show the discount detail image; all others hide it with
        // GONE.
        if(item.getDays() == 365){
            holder.setVisibility(R.id.iv_recharge_discount_detail, View.VISIBLE);
        }else{
            holder.setVisibility(R.id.iv_recharge_discount_detail, View.GONE);
        }
        holder.setText(R.id.tv_recharge_discount, item.getDiscountRank());
        TextView oldPriceTextView = (TextView) holder.getView(R.id.tv_recharge_discount);
        oldPriceTextView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 设置中划线


        // Rows are recycled, so both branches set every color and background; skipping one would
        // leave the previous row's style on a rebound view.
        if (item.isChecked) {
            holder.setTextColor(R.id.tv_recharge_name, ColorUtils.getColor(R.color.rechargeNameText));
            holder.setTextColor(R.id.tv_recharge_price, ColorUtils.getColor(R.color.rechargePriceText));
            holder.setTextColor(R.id.tv_recharge_discount, ColorUtils.getColor(R.color.rechargeDiscountText));
            holder.setTextColor(R.id.tv_recharge_rank, ColorUtils.getColor(R.color.rechargeRankText));
            holder.setBackgroundResource(R.id.ll_vip_option, R.drawable.bg_gradient_ffd9a3_ffcd86_radius_4);
            holder.setBackgroundResource(R.id.tv_recharge_rank, R.drawable.bg_e8b76f_3_radius);
        } else {
            holder.setBackgroundResource(R.id.ll_vip_option, R.drawable.bg_gradient_ffd9a3_ffcd86_radius_4_solid_white);
            holder.setBackgroundResource(R.id.tv_recharge_rank, R.drawable.bg_fcf4ea_3_radius);
            holder.setTextColor(R.id.tv_recharge_name, ColorUtils.getColor(R.color.bottomBarText));
            holder.setTextColor(R.id.tv_recharge_price, ColorUtils.getColor(R.color.bottomBarText));
            holder.setTextColor(R.id.tv_recharge_discount, ColorUtils.getColor(R.color.colorListSubtitle));
            holder.setTextColor(R.id.tv_recharge_rank, ColorUtils.getColor(R.color.bottomBarText));

        }

        holder.setOnClickListener(R.id.ll_vip_option, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Passes the position captured at bind time; nothing in this adapter changes
                    // the selection here.
                    listener.onClickItem(position);
                }

            }
        });

    }

    public interface ItemClickListener {
        void onClickItem(int position);

    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Each item is visited, so the old selection is cleared without being tracked. A position
        // outside 0 to count-1, such as 5 with 3 items, unchecks every item and leaves
        // selectedPosition at its old value.
        for (int i = 0; i < getItemCount(); i++) {
            PurchaseVipItem item = getItem(i);
            if (i == selectedPosition) {
                item.isChecked = true;
                this.selectedPosition = selectedPosition;
            } else {
                item.isChecked = false;
            }
        }
        notifyDataSetChanged();
    }
}
