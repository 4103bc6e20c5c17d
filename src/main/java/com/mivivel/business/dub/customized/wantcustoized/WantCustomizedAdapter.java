/*
 * Binds WantCustomizedVoiceItem rows, showing a one-based index through the
 * format_want_customized_tips string and the item title. Tapping the title passes the view to the
 * app log tracker and then reports the position to the listener. Unlike the other adapters, this
 * one attaches the handler without checking the listener, so setListener must be called before any
 * title is tapped.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.R;

public class WantCustomizedAdapter extends RecyclerViewAdapter<WantCustomizedVoiceItem> {
    public OnWantCustomizedListener listener;

    public WantCustomizedAdapter(Context context) {
        super(context);
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_want_customized;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        WantCustomizedVoiceItem item = getItem(position);
        holder.setText(R.id.tv_item_want_customized_tip, String.format(
                StringUtils.getString(R.string.format_want_customized_tips), position + 1));
        holder.setText(R.id.tv_item_want_customized_name, item.title);

        holder.setOnClickListener(R.id.tv_item_want_customized_name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The listener field is read at tap time, so a tap before setListener has been
                // called throws a NullPointerException.
                listener.onClickName(position);
            }
        });
    }

    public void setListener(OnWantCustomizedListener listener) {
        this.listener = listener;
    }

    /**
     * The single callback passes the adapter position captured when the row was bound.
     */
    public interface OnWantCustomizedListener {
        void onClickName(int position);
    }
}
