/*
 * Binds wanted voice rows with a 1-based tip label and the item title. Tapping the title reports
 * the row position to a WantCustomizedListener set through setListener.
 */
package app.order.detail;

import android.content.Context;
import android.view.View;

import com.mivivel.business.dub.customized.wantcustoized.WantCustomizedVoiceItem;
import com.mivivel.voice.R;

import app.common.UiUtils;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

public class WantCustomizedAdapter extends RecyclerViewAdapter<WantCustomizedVoiceItem> {

    public WantCustomizedListener listener;

    public WantCustomizedAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_want_customized;
    }

    @Override
    public void bindView(RecyclerViewHolder viewHolder, final int position) {

        WantCustomizedVoiceItem item = getItem(position);

        viewHolder.setText(R.id.tv_item_want_customized_tip,
                String.format(UiUtils.getStringById(R.string.format_want_customized_tips), position + 1));
        viewHolder.setText(R.id.tv_item_want_customized_name, item.title);

        // Unlike the other adapters here, this handler is attached with no null check. setListener
        // must therefore be called before any title is tapped; a tap while listener is null throws
        // NullPointerException.
        viewHolder.setOnClickListener(R.id.tv_item_want_customized_name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    /**
     * Stores the callback that every title tap dereferences directly.
     */
    public void setListener(WantCustomizedListener listener) {
        this.listener = listener;
    }

    public interface WantCustomizedListener {
        void onItemClick(int pos);
    }
}
