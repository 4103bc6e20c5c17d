/*
 * Binds MadeVoiceItem rows for an order's details, showing a one-based index, the title and
 * playTime passed through TimeUtils.formatTime. playTime must be a decimal integer string, because
 * Integer.valueOf throws NumberFormatException on anything else, including null. Listen taps
 * report the position to OnPlayListener only when a listener is set at bind time.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.dub.MadeVoiceItem;
import app.service.TimeUtils;
import com.mivivel.voice.R;
import com.mivivel.widget.NoDoubleClickListener;

public class ApplyOrderDetailAdapter extends RecyclerViewAdapter<MadeVoiceItem> {
    public OnPlayListener listener;

    public ApplyOrderDetailAdapter(Context context) {
        super(context);
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_order_detail;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        //订单详情项布局
        final MadeVoiceItem item = getItem(position);

        holder.setText(R.id.tv_item_self_made_position,
                String.format(StringUtils.getString(R.string.format_self_voice_title), position + 1));
        holder.setText(R.id.tv_item_self_made_title, item.title);

        //时间赋值
        holder.setText(R.id.tv_item_accept_order_time, TimeUtils.formatTime(
                Integer.valueOf(item.playTime)
        ));

        // Handlers go through NoDoubleClickListener and are attached only while a listener is
        // present.
        if (listener != null) {
            holder.setOnClickListener(R.id.ib_item_order_detail_listen, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    listener.onClickPlay(position);
                }
            });
        }
    }

    public void setListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public interface OnPlayListener {
        /**
         * Receives the adapter position captured when the row was bound.
         */
        void onClickPlay(int position);
    }
}
