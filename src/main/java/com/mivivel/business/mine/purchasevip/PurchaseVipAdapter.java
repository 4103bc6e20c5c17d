/*
 * Binds VIP purchase options into rows of item_vip_option and styles each row as checked or
 * unchecked from its item's isChecked flag. A tap on a row only hands the bound position to the
 * listener; the adapter does not change selection itself. The selection changes only when
 * updateCheckItem is called, which rewrites the flags on every item, stores the index in
 * checkPosition and rebinds the whole list.
 */
package com.mivivel.business.mine.purchasevip;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.R;

/**
 * @Title : PurchaseVipAdapter
 * @Package : com.mivivel.business.mine.purchasevip
 */
public class PurchaseVipAdapter extends RecyclerViewAdapter<PurchaseVipItem> {

    public OnRechargeClickListener listener;
    /**
     * Defaults to 0 before any selection. Only updateCheckItem sets it, and only for an in-range
     * position, so an out-of-range call clears every flag but keeps the old value.
     */
    public int checkPosition;

    public PurchaseVipAdapter(Context context, OnRechargeClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_vip_option;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        PurchaseVipItem rechargeItem = getItem(position);

        // The price is shown after a one-character prefix; the span runs from index 1 to the end,
        // so only the price digits are enlarged. For example, price "30" gives a 3-character
        // string whose span covers indices 1 to 3, scaling "30" by 1.95 while the prefix keeps the
        // base size.
        SpannableString spannableString = new SpannableString("\uffe5" + rechargeItem.getPrice());
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.95f);
        spannableString.setSpan(sizeSpan, 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.setText(R.id.tv_recharge_price, spannableString);

        holder.setText(R.id.tv_recharge_name, rechargeItem.getName());
        holder.setText(R.id.tv_recharge_rank, rechargeItem.getRank());
        // Only items whose days equal 365 show the discount detail image. Both branches set
        // visibility explicitly, so a bound row never keeps what an earlier item showed.
        if (rechargeItem.getDays() == 365) {
            holder.setVisibility(R.id.iv_recharge_discount_detail, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_recharge_discount_detail, View.GONE);
        }
        holder.setText(R.id.tv_recharge_discount, rechargeItem.getDiscountRank());
        TextView discountRankTv = (TextView) holder.getView(R.id.tv_recharge_discount);
        // The discount-rank text is drawn struck through on every row, checked or not.
        discountRankTv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Both branches set the same four text colours and two backgrounds, so either state fully
        // overwrites the other on a rebound row.
        if (rechargeItem.isChecked) {
            holder.setTextColor(R.id.tv_recharge_name, R.color.rechargeNameText);
            holder.setTextColor(R.id.tv_recharge_price, R.color.rechargePriceText);
            holder.setTextColor(R.id.tv_recharge_discount, R.color.rechargeDiscountText);
            holder.setTextColor(R.id.tv_recharge_rank, R.color.rechargeRankText);
            holder.setBackgroundResource(R.id.ll_vip_option, R.drawable.bg_gradient_ffd9a3_ffcd86_radius_4);
            holder.setBackgroundResource(R.id.tv_recharge_rank, R.drawable.bg_e8b76f_3_radius);
        } else {
            holder.setBackgroundResource(R.id.ll_vip_option, R.drawable.bg_gradient_ffd9a3_ffcd86_radius_4_solid_white);
            holder.setBackgroundResource(R.id.tv_recharge_rank, R.drawable.bg_fcf4ea_3_radius);
            holder.setTextColor(R.id.tv_recharge_name, R.color.bottomBarText);
            holder.setTextColor(R.id.tv_recharge_price, R.color.bottomBarText);
            holder.setTextColor(R.id.tv_recharge_discount, R.color.colorListSubtitle);
            holder.setTextColor(R.id.tv_recharge_rank, R.color.bottomBarText);
        }

        // The whole option container is the click target. The position is the one captured at bind
        // time. Tracker.onClick logs the tap before the listener, which may be null, is called.
        holder.setOnClickListener(R.id.ll_vip_option, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    listener.onClickItem(position);
                }
            }
        });
    }

    /**
     * 选中某一个条目
     *
     * @param position
     */
    public void updateCheckItem(int position) {
        // Walks every item, so exactly one flag ends up true when the position is in range. For
        // example, position 2 of 4 items sets item 2 to true, sets items 0, 1 and 3 to false, and
        // sets checkPosition to 2.
        for (int i = 0; i < getItemCount(); i++) {
            PurchaseVipItem item = getItem(i);
            if (i == position) {
                item.isChecked = true;
                checkPosition = position;
            } else {
                item.isChecked = false;
            }
        }

        // Two rows at least change appearance, the old and the new selection, so all rows are
        // rebound.
        notifyDataSetChanged();
    }

    public int getCheckPosition() {
        return checkPosition;
    }

    /**
     * Receives only the tapped row's position; mapping it to an item is left to the implementer.
     */
    public interface OnRechargeClickListener {
        void onClickItem(int position);
    }
}
