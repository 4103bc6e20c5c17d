/*
 * Binds recorded voice lines in an order detail: a 1-based position label, the title, and a play
 * time formatted by TimeUtils. A listen button reports the row position to an OrderDetailListener
 * when one is set.
 */
package app.order.detail;

import android.content.Context;
import android.view.View;

import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.voice.R;

import app.common.UiUtils;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import app.service.TimeUtils;
import com.mivivel.widget.NoDoubleClickListener;

public class OrderDetailAdapter extends RecyclerViewAdapter<MadeVoiceItem> {

    public OrderDetailListener listener;

    public OrderDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_order_detail;
    }

    @Override
    public void bindView(RecyclerViewHolder viewHolder, final int position) {

        MadeVoiceItem item = getItem(position);

        viewHolder.setText(R.id.tv_item_self_made_position,
                String.format(UiUtils.getStringById(R.string.format_self_voice_title), position + 1));
        viewHolder.setText(R.id.tv_item_self_made_title, item.title);
        // playTime must hold a decimal integer string. Integer.valueOf throws
        // NumberFormatException for null or non-numeric text, and that exception would escape from
        // binding.
        viewHolder.setText(R.id.tv_item_accept_order_time, TimeUtils.formatTime(Integer.valueOf(item.playTime)));

        // The handler is attached only if a listener exists at bind time; rows bound earlier stay
        // inert until they are bound again.
        if (listener != null) {
            viewHolder.setOnClickListener(R.id.ib_item_order_detail_listen, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    public void setListener(OrderDetailListener listener) {
        this.listener = listener;
    }

    public interface OrderDetailListener {
        void onItemClick(int pos);
    }
}
