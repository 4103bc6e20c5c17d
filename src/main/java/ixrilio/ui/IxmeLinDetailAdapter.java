/*
 * Shows the detail entries of one list through getView with two view types, and adds a footer row
 * once there are 8 or more entries. Each entry row shows the serial, title and formatted duration,
 * a favorite star, and a horizontal row of share icons backed by a ShareIconAdapter over the
 * shared shareApps list. Clicks are passed out through DetailActionListener. The adapter itself
 * changes only the item's favorite flag and selectedSerial, which marks the single row whose share
 * panel is open; toggleSelection redraws every row when selectedSerial changes.
 */
package ixrilio.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseApplication;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.business.mine.minevoice.Icon;
import com.mivivel.voice.R;

import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

//配音秀详情页 适配器
public class IxmeLinDetailAdapter extends SimpleAdapter<IxmeLinDetailItem> {
    public DetailActionListener listener;
    /**
     * Serial of the row whose share panel is expanded; -1 means no row is expanded.
     */
    public int selectedSerial = -1;
    /**
     * Replaced on every bind, so this field and shareList point to the most recently bound row.
     */
    public ShareIconAdapter shareAdapter;
    public RecyclerView shareList;
    public int layoutRes;
    public List<Icon> shareApps = new ArrayList<>();

    public IxmeLinDetailAdapter(ArrayList<IxmeLinDetailItem> items, int itemLayoutRes, List<Icon> shareApps) {
        super(items, itemLayoutRes);
        // Every row here is a favorite when the list is given, whatever the stored flag says; the
        // star toggles it from then on, and a rebind keeps what the user chose.
        if (items != null) {
            for (IxmeLinDetailItem item : items) {
                item.isFavorite = true;
            }
        }
        this.layoutRes = itemLayoutRes;
        this.shareApps = shareApps;
    }

//    多item布局
    @Override
    public int getViewTypeCount() {
        // 部件类型数目
        return 2;
    }
//    item数达到8个及以上时，在末尾多显示一个footer
    @Override
    public int getCount() {
        // With 7 entries the count is 7. With 8 entries it is 9, and the extra position 8 is the
        // footer.
        return getmData() == null ? 0 : getmData().size() < 8 ? getmData().size() : getmData().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (getmData().size() < 8) {
            return 0;
        }
        // Only the position one past the last entry is the footer, which is type 1.
        return position == getmData().size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            // Entry rows are bound through the base ViewHolder using the layout passed to the
            // constructor.
            ViewHolder viewHolder = ViewHolder.bind(parent.getContext(), convertView, parent, layoutRes, position);
            bindView(viewHolder, getItem(position));
            return viewHolder.getItemView();
        }

        // The footer layout is inflated only when there is no recycled view, and its holder is
        // kept in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package_voice_footer, parent, false);
            convertView.setTag(new FooterViewHolder(convertView));
        }
        FooterViewHolder holder = (FooterViewHolder) convertView.getTag();
        return convertView;

    }

    @Override
    public void bindView(final ViewHolder holder, final IxmeLinDetailItem item) {
        setFavoriteIcon(holder, item);

        holder.setText(R.id.tv_serial, String.valueOf(item.getSerial()));
        holder.setText(R.id.tv_package_voice_title, item.title);
        holder.setText(R.id.tv_package_voice_duration, formatPlayTime(item.playTime));
        //重复设置时长
        holder.setText(R.id.tv_package_voice_duration, formatPlayTime(item.playTime));

        // A new ShareIconAdapter is built on every bind, but each one wraps the same shareApps
        // list. Adding or removing an app in one row therefore changes the list that every row
        // shows.
        shareList = (RecyclerView) holder.getView(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(BaseApplication.getInstance().getBaseContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        shareList.setLayoutManager(llm);
        shareAdapter = new ShareIconAdapter(shareApps);
        shareAdapter.setListener(listener);
        shareList.setAdapter(shareAdapter);

        // rl_send is hidden in both branches. The rl_sendvoicePackage visibility set here is
        // overridden by the selectedSerial check at the end of this method.
        if (item.isExpandable) {
            holder.setVisibility(R.id.rl_send, View.GONE);
            holder.setVisibility(R.id.rl_sendvoicePackage, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.rl_send, View.GONE);
            holder.setVisibility(R.id.rl_sendvoicePackage, View.GONE);
        }

        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(item, holder);
                }
            }
        });

        holder.setOnClickListener(R.id.ib_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped and the star redrawn before the listener is called, so the
                // icon changes even when no listener is set. The index passed to the listener
                // comes from indexOf on the data list.
                item.isFavorite = !item.isFavorite;
                setFavoriteIcon(holder, item);
                if (listener != null) {
                    try {
                        listener.onFavoriteClick(item, getmData().indexOf(item));
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendClick(item);
                }
                // The listener is told about the send click before the selection changes.
                toggleSelection(item);
            }
        });

        holder.setOnClickListener(R.id.iv_send_qq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener tells share targets apart only by the sendType: 1 for this button,
                // 0 for the next one.
                listener.onShareClick(item, 1);

            }
        });

        holder.setOnClickListener(R.id.iv_send_weixin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(item, 0);
            }
        });


        RelativeLayout rl_voice_package = (RelativeLayout) holder.getView(R.id.rl_sendvoicePackage);
        // Only the row whose serial matches selectedSerial shows the share panel. toggleSelection
        // rebinds every row, so the previously open panel closes.
        if (item.getSerial() == selectedSerial) {
            rl_voice_package.setVisibility(View.VISIBLE);
        } else {
            rl_voice_package.setVisibility(View.GONE);
        }

    }

    public class FooterViewHolder {
        public FooterViewHolder(View itemView) {
            TextView textView = itemView.findViewById(R.id.tv_footer_show);
        }
    }

    /**
     * Splits playTime into whole minutes and the remainder. 125 gives 2 and 5 and uses the short
     * resource, because the seconds are under 10; 130 gives 2 and 10 and uses the other resource.
     * A value of 0 returns a fixed text without using a resource.
     */
    public final String formatPlayTime(int playTime) {
        if (playTime == 0) {
            return "时长 \t:\t 00:00";
        } else {
            int min = playTime / 60;
            int sec = playTime % 60;
            if (sec < 10) {
                return String.format(StringUtils.getString(R.string.voice_package_play_time_short), min, sec);
            } else {
                return String.format(StringUtils.getString(R.string.voice_package_play_time), min, sec);
            }
        }
    }

    public void setListener(DetailActionListener listener) {
        this.listener = listener;
    }

    /**
     * 点击了发送后，当前item下部会展开分享列表，再次点击会收起该分享列表
     *
     * @param item 当前item
     */
    public void toggleSelection(IxmeLinDetailItem item) {
        // Finds the first entry whose serial equals the item's serial. Clicking the open row again
        // sets selectedSerial to -1 and closes it; clicking another row moves the selection there,
        // so at most one panel is open. If no entry matches, the selection is cleared.
        boolean hasSelected = false;
        List<IxmeLinDetailItem> items = getmData();
        for (int i = 0; i < items.size(); i++) {
            IxmeLinDetailItem detailItem = items.get(i);
            if (item.getSerial() == detailItem.getSerial()) {
                hasSelected = true;
                if (selectedSerial == detailItem.serial) {
                    selectedSerial = -1;
                } else {
                    selectedSerial = detailItem.serial;
                }
                break;
            }
        }
        if (!hasSelected) {
            selectedSerial = -1;
        }
        notifyDataSetChanged();
    }


    /**
     * Shows the stop image while item.isPlay is true and the play image otherwise.
     */
    public void setPlayIcon(ViewHolder holder, IxmeLinDetailItem item) {
        if (item.isPlay) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }

    public final void setFavoriteIcon(ViewHolder holder, IxmeLinDetailItem item) {

        if (item.isFavorite) {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite_highlight);
        } else {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite);
        }


    }


    public interface DetailActionListener {
        void onPlayClick(IxmeLinDetailItem item, ViewHolder holder);

        void onSendClick(IxmeLinDetailItem item);

        /**
         * May throw CloneNotSupportedException; the star click handler catches it and prints the
         * stack trace.
         */
        void onFavoriteClick(IxmeLinDetailItem item, int index) throws CloneNotSupportedException;

        void onShareClick(String AppName);

        void onShareClick(IxmeLinDetailItem item, int sendType);

        void deleteAPP(int position);
    }
}
