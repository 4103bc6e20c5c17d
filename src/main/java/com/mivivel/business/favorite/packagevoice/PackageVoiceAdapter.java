/*
 * Lists favorite detail items in a ListView-style adapter built on SimpleAdapter, appending a
 * footer row once the list reaches eight items. Each row shows serial, title and duration, a star
 * toggle, play and send buttons, and a panel with a horizontal strip of share icons run by
 * IconFavoriteAdapter. Button presses go to one onButtonClickListener, which is also handed to
 * every icon strip. At most one row's panel is open, tracked by serial in showSendSerial and
 * redrawn by rebinding all rows.
 */
package com.mivivel.business.favorite.packagevoice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.MainApplication;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.mine.minevoice.Icon;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;

public class PackageVoiceAdapter extends SimpleAdapter<IxmeLinDetailItem> {
    public onButtonClickListener listener;

    public int mLayoutRes;
    /**
     * recyclerView and adapternew refer to the strip of the most recently bound row, not to any
     * particular row.
     */
    public RecyclerView recyclerView;
    /**
     * One icon list shared by every row's strip, so an icon added or removed in one row appears in
     * the others once they are rebound.
     */
    public List<Icon> mIconList = new ArrayList<>();
    public IconFavoriteAdapter adapternew;

    /**
     * onShareClick(String) and deleteAPP are called from IconFavoriteAdapter, the other methods
     * from this adapter's row buttons.
     */
    public interface onButtonClickListener {
        void onPlayClick(IxmeLinDetailItem item, ViewHolder holder);

        void onFavoriteClick(IxmeLinDetailItem item, int adapterPosition) throws CloneNotSupportedException;

        void onSendClick(IxmeLinDetailItem item);

        void onShareClick(IxmeLinDetailItem item, int i);

        void onShareClick(String id);

        void deleteAPP(int position);
    }

    public PackageVoiceAdapter(ArrayList<IxmeLinDetailItem> mData, int mLayoutRes, List<Icon> iconList) {
        super(mData, mLayoutRes);
        // Every row here is a favorite when the list is given, whatever the stored flag says; the
        // star toggles it from then on, and a rebind keeps what the user chose.
        if (mData != null) {
            for (IxmeLinDetailItem item : mData) {
                item.isFavorite = true;
            }
        }
        this.mLayoutRes = mLayoutRes;
        this.mIconList = iconList;
    }

    @Override
    public void bindView(ViewHolder holder, final IxmeLinDetailItem item) {
        updateFavoriteStatus(holder, item);

        holder.setText(R.id.tv_serial, String.valueOf(item.getSerial()));
        holder.setText(R.id.tv_package_voice_title, item.title);
        holder.setText(R.id.tv_package_voice_duration, getTime(item.playTime));
        holder.setText(R.id.tv_package_voice_duration, getTime(item.playTime));
        recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);

        // A new layout manager and strip adapter are made on every bind because a RecyclerView's
        // layout manager cannot be shared with another RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainApplication.getInstance().getBaseContext());//创建布局管理器
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);//设置布局管理器
        adapternew = new IconFavoriteAdapter(mIconList);//创建适配器，传入Icon对象
        adapternew.setListener(listener);
        recyclerView.setAdapter(adapternew);

        // rl_send is hidden in both branches; the visibility set here for rl_sendvoicePackage is
        // replaced by the showSendSerial check at the end of this method.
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
                Tracker.onClick(v);
                if (listener != null) {
                    listener.onPlayClick(item, holder);
                }
            }
        });

        holder.setOnClickListener(R.id.ib_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The flag is flipped and redrawn before the listener runs, so the listener sees
                // the new state.
                item.isFavorite = !item.isFavorite;
                updateFavoriteStatus(holder, item);
                if (listener != null) {

                    try {
                        // indexOf gives the first data entry equal to item, or -1 if it is no
                        // longer in the data list.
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
                Tracker.onClick(v);
                if (listener != null) {
                    listener.onSendClick(item);
                }
                // Toggling after the listener runs ends in notifyDataSetChanged, which rebinds
                // every row with the new open panel.
                updateExpandableStatus(item);
            }
        });

        holder.setOnClickListener(R.id.iv_send_qq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The second argument is 1 here and 0 for the other share button; that value is
                // how the listener tells the two apart.
                listener.onShareClick(item, 1);
            }
        });

        holder.setOnClickListener(R.id.iv_send_weixin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                listener.onShareClick(item, 0);
            }
        });


        RelativeLayout rl_share = (RelativeLayout) holder.getView(R.id.rl_sendvoicePackage);
        // Final say on the share panel: only the row whose serial equals showSendSerial shows it.
        if (item.getSerial() == showSendSerial) {
            rl_share.setVisibility(View.VISIBLE);
        } else {
            rl_share.setVisibility(View.GONE);
        }


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Data rows are bound through ViewHolder.bind, which is handed convertView for reuse; the
        // footer layout is inflated once and then reused through its tag.
        if (getItemViewType(position) == 0) {
            ViewHolder holder = null;
            holder = ViewHolder.bind(parent.getContext(), convertView, parent, mLayoutRes, position);
            IxmeLinDetailItem item = getItem(position);
            bindView(holder, item);
            return holder.getItemView();
        } else {
            FootHolder footHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package_voice_footer, parent, false);
                footHolder = new FootHolder(convertView);
                convertView.setTag(footHolder);

            } else {
                footHolder = (FootHolder) convertView.getTag();
            }
        }
        return convertView;
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Below eight items there is no footer. From eight on, the slot just past the data is the
        // footer, e.g. 8 items give rows at 0 to 7 and the footer at 8.
        if (getmData().size() < 8) {
            return 0;
        } else {
            if (position == getmData().size()) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    @Override
    public int getCount() {
        // Adds one for the footer at eight or more items, matching getItemViewType: 7 items count
        // 7, 8 items count 9, and null data counts 0.
        return getmData() == null ? 0 : (getmData().size() < 8 ? getmData().size() : getmData().size() + 1);
    }

    public class FootHolder {

        private final TextView footShow;

        public FootHolder(View v) {
            footShow = v.findViewById(R.id.tv_footer_show);
        }
    }

    public final void updateFavoriteStatus(ViewHolder holder, IxmeLinDetailItem item) {
        if (item.isFavorite) {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite_highlight);
        } else {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite);
        }
    }

    /**
     * Splits seconds into minutes and seconds, choosing the short format when seconds are under
     * 10. For example, 125 gives 2 and 5 with the short format, and 75 gives 1 and 15 with the
     * regular one. 0 returns a fixed text.
     */
    public final String getTime(int second) {
        int minute;
        if (second == 0) {
            return "时长 \t:\t 00:00";
        } else {
            minute = second / 60;
            second = second % 60;
            if (second < 10) {
                return String.format(StringUtils.getString(R.string.voice_package_play_time_short), minute, second);
            } else {
                return String.format(StringUtils.getString(R.string.voice_package_play_time), minute, second);
            }
        }
    }

    public void updatePlayButtonStatus(ViewHolder holder, IxmeLinDetailItem item) {
        if (item.isPlay) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }

    /**
     * Serial of the row whose share panel is open; -1 means none.
     */
    public int showSendSerial = -1;

    /**
     * Finds the data entry with item's serial: if its panel is already open it closes, otherwise
     * it becomes the only open one; with no match the panel closes. E.g. with serial 3 open, send
     * on 3 gives -1 and send on 5 gives 5.
     */
    public void updateExpandableStatus(IxmeLinDetailItem item) {
        List<IxmeLinDetailItem> mData = getmData();
        boolean hasChanged = false;
        for (int i = 0; i < mData.size(); i++) {
            IxmeLinDetailItem innerItem = mData.get(i);
            if (item.getSerial() != innerItem.getSerial()) {
                continue;
            } else {
                if (showSendSerial == innerItem.serial) {
                    showSendSerial = -1;
                } else {
                    showSendSerial = innerItem.serial;
                }
                hasChanged = true;
                break;
            }
        }
        if (!hasChanged) {
            showSendSerial = -1;
        }
        // Rebinds every row so the panel check in bindView applies the new value everywhere.
        notifyDataSetChanged();
    }

    public void setListener(onButtonClickListener listener) {
        this.listener = listener;
    }

}
