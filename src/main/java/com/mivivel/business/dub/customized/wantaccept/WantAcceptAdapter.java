/*
 * Binds MadeVoiceItem rows for the accept-order list, where each row shows a one-based index, the
 * title and, when the source can be played, the play time and a listen button. Record and listen
 * taps pass the clicked view to the app log tracker and then report the adapter position to the
 * OnWantAcceptListener. Click handlers are attached only when a listener is already set at bind
 * time, so setWantAcceptListener has to be called before rows are bound.
 */
package com.mivivel.business.dub.customized.wantaccept;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.voice.R;

public class WantAcceptAdapter extends RecyclerViewAdapter<MadeVoiceItem> {

    /**
     * The click handlers read this field when a tap happens, not when the row binds, so replacing
     * the listener later redirects taps from rows that are already bound.
     */
    public WantAcceptAdapter.OnWantAcceptListener listener;

    public WantAcceptAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_accept_order;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        final MadeVoiceItem item = getItem(position);

        //序号
        holder.setText(R.id.tv_item_self_made_position,
                String.format(StringUtils.getString(R.string.format_self_voice_title), position + 1));
        //标题
        holder.setText(R.id.tv_item_self_made_title, item.title);

        //时长
        if (item.sourceUrl == null || item.sourceUrl.equals("https://voice.example/funnyvoice")) {
            //不能播放的音源不显示时长
            holder.setText(R.id.tv_item_accept_order_time, "");
            // A null sourceUrl, or one exactly equal to that fixed URL string (a case-sensitive
            // equals), hides both the time and the listen button, so no listen tap is possible for
            // that row.
            holder.setVisibility(R.id.ib_item_accept_order_listen, View.GONE);
        } else {
            // Both branches set the text and the visibility, so a recycled row never keeps the
            // previous item's time or button state.
            holder.setText(R.id.tv_item_accept_order_time, item.playTime);
            holder.setVisibility(R.id.ib_item_accept_order_listen, View.VISIBLE);
        }

        //点击事件
        if (listener != null) {
            //录音
            holder.setOnClickListener(R.id.ib_item_accept_order_record,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            // Uses the position captured when the row was bound, which the
                            // receiver turns back into an item.
                            listener.onClickRecord(position);
                        }
                    });
            //试听
            holder.setOnClickListener(R.id.ib_item_accept_order_listen,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            listener.onClickListen(position);
                        }
                    });
        }
    }

    public void setWantAcceptListener(OnWantAcceptListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks pass only the adapter position, so the receiver looks the item up in its own
     * copy of the data.
     */
    public interface OnWantAcceptListener {
        void onClickRecord(int position);

        void onClickListen(int position);
    }
}
