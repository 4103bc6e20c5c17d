/*
 * Lists voice package items, each row showing serial, title, duration, favorite and play buttons,
 * a nested icon row and a send panel that expands and collapses. Play state is kept in two places:
 * the isPlay flag of each item and nowPlayPosition. The play click in bindView sets
 * nowPlayPosition, and the AudioPlayer listener from setPlayerListener reads it to set isPlay on
 * start and clear it on completion. onPlay plays a stored file or downloads it first, and
 * showSendSerial records which serial's send panel is open. Button events, and share and delete
 * events from each nested IconIxriLioAdapter, all go to one onDetailButtonClickListener.
 */
package com.mivivel.business.ixrilio.detail;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.MainApplication;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.mine.minevoice.Icon;
import com.mivivel.business.ixrilio.IxriLioDownloadTask;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.FileUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;

public class IxmeLinDetailAdapterV2 extends RecyclerView.Adapter {

    public java.util.List<IxmeLinDetailItem> dataList = new ArrayList<>();
    public LayoutInflater inflater;
    public onDetailButtonClickListener listener;
    public AudioPlayer audioPlayer;
    /**
     * One list object shared by the nested adapter of every row, so an icon added or removed in
     * one row shows in all rows after they rebind.
     */
    public List<Icon> iconlist = null;
    /**
     * Serial of the item whose send panel is shown; -1 means none is open.
     */
    public int showSendSerial = -1;
    /**
     * Index of the row that last got a play click, -1 before any; kept across setDataList.
     */
    public int nowPlayPosition = -1;


    /**
     * Holds only the nested adapter of the row bound most recently, since each bind replaces it.
     */
    public IconIxriLioAdapter adapternew;


    public IxmeLinDetailAdapterV2(Context context, List<Icon> iconlist) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.iconlist = iconlist;
        // Creates the player and attaches its listener before any row can be played.
        setPlayerListener();
    }

    public void setDataList(java.util.List<IxmeLinDetailItem> dataList) {
        IxmeLinDetailItem item = null;
        boolean itemPlaying = false;
        // The playing item and its play flag are taken from the current list at the old index, and
        // put back at that index after the reset, so they survive initPlayState when the incoming
        // list still has that index.
        if(nowPlayPosition != -1 && nowPlayPosition < this.dataList.size()){
            item = this.dataList.get(nowPlayPosition);
            itemPlaying = item.isPlay;
        }

        this.dataList.clear();
        // The incoming items are copied into this adapter's own list, so later adds or removals on
        // the caller's list do not reach it.
        this.dataList.addAll(dataList);

        // Clears showSendSerial and every isPlay flag, so only the item restored below can keep a
        // play flag.
        initPlayState();

        if(item != null && nowPlayPosition < getDataList().size()){
            item.isPlay = itemPlaying;
            // The new list's item at that index is replaced by the old playing item. For example,
            // with nowPlayPosition 2, a new list of size 5 gets the old item at index 2, while a
            // new list of size 2 is left as it is.
            getDataList().remove(nowPlayPosition);
            getDataList().add(nowPlayPosition,item);
        }
        notifyDataSetChanged();
    }

    public final void initPlayState(){

        showSendSerial = -1;

        // dataList is set where it is declared, so this returns early only if the public field was
        // set to null from outside.
        if (null == dataList){
            return;
        }

        for(IxmeLinDetailItem listItem :dataList){
            listItem.isPlay = false;
        }

    }




    public IxmeLinDetailItem getItem(int position) {
        return dataList.get(position);
    }

    public java.util.List<IxmeLinDetailItem> getDataList() {
        return dataList;
    }

    public void bindView(RecyclerViewHolder holder, int position) {
        final IxmeLinDetailItem item = getItem(position);

        holder.setText(R.id.tv_serial, String.format(StringUtils.getString(R.string.voice_package_serial), item.serial));
        holder.setText(R.id.tv_package_voice_title, item.title);

        updateFavoriteStatus(holder, item);
        updatePlayButtonStatus(holder, item);

        holder.setText(R.id.tv_package_voice_duration, getTime(item.playTime));


        RecyclerView recycler_view = (RecyclerView) holder.getView(R.id.recycler_view);
        // The nested row uses a horizontal layout manager built on the application's base context.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainApplication.getInstance().getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_view.setLayoutManager(linearLayoutManager);
        // Each bind builds a new nested adapter over the shared iconlist and passes down the
        // listener current at bind time.
        adapternew = new IconIxriLioAdapter(iconlist);
        adapternew.setListener(listener);
        recycler_view.setAdapter(adapternew);


        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);


                // When a different row is clicked, the previously playing row's flag is cleared.
                // The clicked row's own flag is left for onPlay, which uses it to choose between
                // stop and play.
                if (nowPlayPosition != -1 && nowPlayPosition != position && getItem(nowPlayPosition).isPlay) {
                    getItem(nowPlayPosition).isPlay = false;
                }
                // Uses the position captured at bind time, not the holder's current adapter
                // position.
                nowPlayPosition = position;
                onPlay(position);
            }
        });

        holder.setOnClickListener(R.id.ib_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Toggles and redraws the favorite icon before notifying the listener, so the
                // listener sees the new value.
                item.isFavorite = !item.isFavorite;
                updateFavoriteStatus(holder, item);

                if (listener != null) {
                    listener.onFavoriteClick(item, position);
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
                // Toggles the send panel for this item's serial and rebinds all rows.
                updateExpandableStatus(item);
            }
        });

        RelativeLayout rl_sendvoicePackage = (RelativeLayout) holder.getView(R.id.rl_sendvoicePackage);
        // Only the row whose serial matches showSendSerial shows its send panel; -1 hides every
        // panel.
        if (item.getSerial() == showSendSerial) {
            rl_sendvoicePackage.setVisibility(View.VISIBLE);
        } else {
            rl_sendvoicePackage.setVisibility(View.GONE);
        }
    }



    /**
     * Stops the player if the item is marked playing, otherwise plays it. isPlay is not changed
     * here; the player listener sets it on start and clears it on completion. Items with no url
     * are ignored.
     */
    public final void onPlay(int position) {



        AnalysisReportUtil.postEvent("2008007", "点击语音包详情语音播放次数");

        IxmeLinDetailItem item = dataList.get(position);
        if (item.url == null) {
            return;
        }
        // The constructor normally creates the player; this covers the case where the field is
        // null.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();

        }
        if (item.isPlay) {
            audioPlayer.stop();

        } else {
            // The stored file path is derived from the item id, so a file downloaded once is
            // played directly the next time.
            String voicePath = AudioFileManager.getDownloadFilePath(item.id);
            if (FileUtil.isFileExistence(voicePath)) {
                Log.i("TAG", "current voice package is exist");
                audioPlayer.play(voicePath);
            } else {
                if (listener != null) {
                    // The loading view stays up until onStart or onFailed hides it.
                    listener.toShowLoading(true);
                }
                IxriLioDownloadTask task = new IxriLioDownloadTask(item.url, voicePath);
                task.setCallback(new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String content) {
                        // content is the downloaded file path. When getMediaPlayerId() is not
                        // above 0, the player is stopped and the rows rebound before playing.
                        if (audioPlayer.getMediaPlayerId() > 0) {
                            audioPlayer.play(content);
                        } else {
                            audioPlayer.stop();
                            notifyDataSetChanged();
                            audioPlayer.play(content);
                        }
                    }

                    @Override
                    public void onFailed(Exception error) {
                        if (listener != null) {
                            listener.toShowLoading(false);
                        }
                        ToastUtil.show(R.string.toast_download_error);
                        // On failure the loading view is hidden, an error toast is shown, the
                        // player is stopped and the rows are rebound to refresh the buttons.
                        audioPlayer.stop();
                        notifyDataSetChanged();
                    }
                });
                ThreadPoolFactory.getSingleThread().execute(task);
            }
        }
    }

    /**
     * 停止语音包播放
     */
    public void stopPlayer() {
        // Does nothing when no player has been created.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * 释放播放器资源
     */
    public void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    public final void setPlayerListener() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        // onStart marks the row at nowPlayPosition as playing and hides the loading view, and
        // onCompleted clears the flag. Both rebind all rows, and both do nothing while
        // nowPlayPosition is -1.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                if (nowPlayPosition != -1){

                    getItem(nowPlayPosition).isPlay = true;
                    notifyDataSetChanged();

                    if (listener != null) {
                        listener.toShowLoading(false);
                    }

                }

            }

            @Override
            public void onCompleted(boolean isPlaySuccess) {
                if(nowPlayPosition != -1){

                    getItem(nowPlayPosition).isPlay = false;
                    notifyDataSetChanged();

                }

            }
        });
    }

    /**
     * Splits seconds into minutes and seconds. 75 gives (1, 15) with voice_package_play_time, 65
     * gives (1, 5) with the short format, and 0 gives (0, 0) with the short format.
     */
    public final String getTime(int second) {
        int minute = 0;
        if (second == 0) {
            return String.format(StringUtils.getString(R.string.voice_package_play_time_short), minute, second);
        }
        minute = second / 60;
        second = second % 60;
        // Seconds below 10 use the short format string; 60 gives (1, 0) in that format.
        if (second < 10) {
            return String.format(StringUtils.getString(R.string.voice_package_play_time_short), minute, second);
        }
        return String.format(StringUtils.getString(R.string.voice_package_play_time), minute, second);
    }
    //找到序号相同的项,已展开则隐藏,未展开则显示
    public void updateExpandableStatus(IxmeLinDetailItem item) {
        // Only the first row with a matching serial is used. If no row matches, the panel is
        // closed. For example, with showSendSerial at 3, a click on serial 3 sets -1 and a click
        // on serial 5 sets 5.
        boolean find = false;
        for (int i = 0; i < getDataList().size(); i++) {
            IxmeLinDetailItem item1 = getDataList().get(i);
            if (item.getSerial() == item1.getSerial()) {
                if (showSendSerial == item1.serial) {
                    showSendSerial = -1;
                } else {
                    showSendSerial = item1.serial;
                }

                find = true;
                break;
            }
        }

        if (!find) {
            showSendSerial = -1;
        }

        notifyDataSetChanged();

    }

    public final void updateFavoriteStatus(RecyclerViewHolder holder, IxmeLinDetailItem item) {
        if (item.isFavorite) {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite_highlight);
        } else {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite);
        }
    }

    public void updatePlayButtonStatus(RecyclerViewHolder holder, IxmeLinDetailItem item) {
        if (item.isPlay) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {


        // Only the holder whose adapter position is one above nowPlayPosition gets its play icon
        // set from isPlaying(); an IllegalStateException from the player leaves the icon as bound.
        if(nowPlayPosition == holder.getAdapterPosition()-1 && nowPlayPosition != -1){
            RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
            try{
                if (audioPlayer.isPlaying()) {
                    recyclerViewHolder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
                } else {
                    recyclerViewHolder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
                }
            }catch (IllegalStateException e){

            }


        }
    }

    public void setListener(onDetailButtonClickListener listener) {
        this.listener = listener;
    }

    public int getLayoutId() {
        return R.layout.item_package_voice;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(getLayoutId(), parent, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates RecyclerViewHolder instances.
        bindView((RecyclerViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public interface onDetailButtonClickListener {
        /**
         * 喜爱
         *
         * @param item 数据项
         */
        void onFavoriteClick(IxmeLinDetailItem item, int position);

        /**
         * 点击发送
         *
         * @param item 数据项
         */
        void onSendClick(IxmeLinDetailItem item);

        /**
         * @param isShow 是否显示
         *               播放音频加载缓冲页面
         */
        void toShowLoading(boolean isShow);

        /**
         * Called by IconIxriLioAdapter after an icon is removed, with the index it had.
         */
        void deleteAPP(int position);

        /**
         * Called by IconIxriLioAdapter with the name of the tapped icon.
         */
        void onShareClick(String appname);
    }
}
