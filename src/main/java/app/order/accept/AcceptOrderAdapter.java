/*
 * Binds voice lines to record for an order. Each row shows a 1-based position label, the title and
 * a play time, with record and listen buttons that report the row position to an
 * AcceptOrderListener. The play time and the listen button are hidden when the item has no source
 * URL or has the fixed placeholder URL.
 */
package app.order.accept;

import android.content.Context;
import android.view.View;

import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.voice.R;

import app.common.UiUtils;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

public class AcceptOrderAdapter extends RecyclerViewAdapter<MadeVoiceItem> {

    /**
     * Null until setWantAcceptListener is called; rows bound while it is null get no button
     * handlers.
     */
    public AcceptOrderAdapter.AcceptOrderListener listener;

    public AcceptOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_accept_order;
    }

    @Override
    public void bindView(RecyclerViewHolder viewHolder, final int position) {
        MadeVoiceItem item = getItem(position);

        viewHolder.setText(R.id.tv_item_self_made_position,
                String.format(UiUtils.getStringById(R.string.format_self_voice_title), position + 1));
        viewHolder.setText(R.id.tv_item_self_made_title, item.title);

        // 默认音源地址没有可试听的录音
        if (item.sourceUrl == null || item.sourceUrl.equals("https://ixrilio.example/funnyvoice")) {
            // The time is blanked explicitly so that a recycled row does not keep the previous
            // item's play time.
            viewHolder.setText(R.id.tv_item_accept_order_time, "");
            viewHolder.setVisibility(R.id.ib_item_accept_order_listen, View.GONE);
        } else {
            viewHolder.setText(R.id.tv_item_accept_order_time, item.playTime);
            viewHolder.setVisibility(R.id.ib_item_accept_order_listen, View.VISIBLE);
        }

        // Handlers are attached only when a listener exists at bind time; setting one later takes
        // effect only for rows bound again.
        if (listener != null) {
            viewHolder.setOnClickListener(R.id.ib_item_accept_order_record, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound, not one looked up at
                    // click time.
                    listener.onRecord(position);
                }
            });

            viewHolder.setOnClickListener(R.id.ib_item_accept_order_listen, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onListen(position);
                }
            });
        }
    }

    /**
     * Must be called before rows are bound for the record and listen buttons to respond.
     */
    public void setWantAcceptListener(AcceptOrderListener listener) {
        this.listener = listener;
    }

    public interface AcceptOrderListener {
        void onRecord(int pos);
        void onListen(int pos);
    }
}
