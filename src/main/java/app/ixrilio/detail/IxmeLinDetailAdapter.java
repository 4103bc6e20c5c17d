/*
 * Shows a list of voice items, where each row has play, favorite and send buttons and a horizontal
 * strip of share-app icons. One AudioPlayer serves all rows. A play tap records playingPosition
 * and calls playItem, which stops playback, plays the local file, or downloads the file first and
 * then plays it. The player's start and completion callbacks set or clear the isPlay flag of the
 * item at playingPosition and redraw the list. selectedSerial marks the single row whose send
 * highlight is visible. Loading, favorite, send, share and delete events go to Listener, which
 * each bind also passes on to that row's new ShareAppAdapter.
 */
package app.ixrilio.detail;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseApplication;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.business.mine.minevoice.Icon;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskExecutor;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.voice.R;

import app.ixrilio.VoiceDownloadTask;
import app.service.EventReporter;
import app.service.FileUtils;
import app.service.ToastHelper;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class IxmeLinDetailAdapter extends RecyclerView.Adapter {
    /**
     * setItems clears and refills this same list object instead of replacing the reference.
     */
    public List<IxmeLinDetailItem> items = new ArrayList<>();
    public LayoutInflater inflater;
    public AudioPlayer player;

    /**
     * Every row's ShareAppAdapter wraps this same list, so an icon added or removed in one strip
     * changes what all strips show after they rebind.
     */
    public List<Icon> shareApps = null;
    /**
     * Holds only the adapter created by the most recent bind.
     */
    public ShareAppAdapter shareAdapter;

    /**
     * Serial of the row whose send highlight is shown; -1 means no row is highlighted.
     */
    public int selectedSerial = -1;
    public Listener listener;
    /**
     * Index into items of the last row tapped to play; -1 when no row was tapped. Completion
     * clears that item's flag but leaves this index set.
     */
    public int playingPosition = -1;

    public interface Listener {
        void setLoading(boolean isLoading);
        void deleteAPP(int position);
        void onSendClick(IxmeLinDetailItem item);
        void onFavoriteClick(IxmeLinDetailItem item, int position);
        void onShareClick(String appname);
    }

    /**
     * The player and its start and completion callbacks are created here, before any row is bound.
     */
    public IxmeLinDetailAdapter(Context context, List<Icon> shareApps) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.shareApps = shareApps;
        initPlayer();
    }

    /*
     * 设置数据
     * */
    public void setItems(List<IxmeLinDetailItem> items) {
        // Keeps the playing row's old item object and its playing flag so its state survives the
        // reload. The read uses the current list, and only when both lists have more than
        // playingPosition entries.
        IxmeLinDetailItem playingItem = null;
        boolean isPlay = false;
        if (playingPosition != -1 && playingPosition < this.items.size() && playingPosition < items.size()) {
            playingItem = this.items.get(playingPosition);
            isPlay = playingItem.isPlay;
        }
        this.items.clear();
        this.items.addAll(items);
        // clearPlaying resets every isPlay and the send selection. The kept item is then put back
        // at the same index with its flag, so only that row keeps its playing flag.
        clearPlaying();
        if(playingItem != null){
            playingItem.isPlay = isPlay;
            getItems().remove(playingPosition);
            getItems().add(playingPosition,playingItem);
        }
        notifyDataSetChanged();
    }

    public List<IxmeLinDetailItem> getItems() {
        return items;
    }

    public IxmeLinDetailItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindDetail((RecyclerViewHolder) holder, position);
    }

    /**
     * The click listeners capture position and item as they were at bind time, so a tap acts on
     * the row as it was last bound.
     */
    public void bindDetail(final RecyclerViewHolder holder, final int position) {
        final IxmeLinDetailItem item = getItem(position);
        holder.setText(R.id.tv_serial, String.format(StringUtils.getString(R.string.voice_package_serial), item.serial));
        holder.setText(R.id.tv_package_voice_title, item.title);
        updateFavoriteIcon(holder, item);
        updatePlayIcon(holder, item);
        holder.setText(R.id.tv_package_voice_duration, formatPlayTime(item.playTime));
        //分享语音包
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        // A new layout manager and a new ShareAppAdapter are built on every bind, and the listener
        // current at that moment is passed in.
        LinearLayoutManager layoutManager = new LinearLayoutManager(BaseApplication.getInstance().getBaseContext());
        //设置Recyclerview的方向为水平方向
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        shareAdapter = new ShareAppAdapter(shareApps);
        shareAdapter.setListener(listener);
        recyclerView.setAdapter(shareAdapter);
        //播放
        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This clears the previously playing row's flag in the model only. Its icon
                // changes at the next notifyDataSetChanged, which the player callbacks trigger.
                if (playingPosition != -1 && playingPosition != position) {
                    if (getItem(playingPosition).isPlay) {
                        getItem(playingPosition).isPlay = false;
                    }
                }
                // Set before playItem so that the onStart and onCompleted callbacks update this
                // row's flag.
                playingPosition = position;
                playItem(position);
            }
        });
        //收藏
        holder.setOnClickListener(R.id.ib_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled and the icon redrawn before the listener is called, so the
                // listener receives the new value.
                item.isFavorite = !item.isFavorite;
                updateFavoriteIcon(holder, item);

                if (listener != null) {
                    listener.onFavoriteClick(item, position);
                }
            }
        });

        //发送
        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendClick(item);
                }
                // Runs after the listener. A second tap on the same row turns its highlight off
                // again.
                updateSelection(item);
            }
        });
        //显示发送的点亮状态
        RelativeLayout rl_sendvoicePackage = (RelativeLayout) holder.getView(R.id.rl_sendvoicePackage);
        // Matched by serial rather than position, so the highlight follows the item's serial
        // number.
        if (item.getSerial() == selectedSerial) {
            rl_sendvoicePackage.setVisibility(View.VISIBLE);
        } else {
            rl_sendvoicePackage.setVisibility(View.GONE);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new RecyclerViewHolder(view);
    }

    /*
     * 列表项重新附加到窗口时刷新播放按钮图标
     * */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Compares against the adapter position minus one: the wrapping LRecyclerViewAdapter puts
        // its refresh header at position 0, so this refreshes the playing row. The player state
        // query can throw IllegalStateException, and that case keeps whatever icon is bound.
        if (playingPosition == holder.getAdapterPosition() - 1 && playingPosition != -1) {
            RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
            try {
                if (player.isPlaying()) {
                    viewHolder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
                } else {
                    viewHolder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Turns seconds into minutes and seconds. The short format is used when seconds are below 10,
     * the other format otherwise. For example, 65 gives 1 and 5 (short format) and 75 gives 1 and
     * 15 (other format).
     */
    public final String formatPlayTime(int playTime) {
        // Zero gives the short format with 0 and 0, the same result the general path would
        // produce.
        if (playTime == 0) {
            return String.format(StringUtils.getString(R.string.voice_package_play_time_short), 0, 0);
        }
        int minute = playTime / 60;
        int second = playTime % 60;
        if (second < 10) {
            return String.format(StringUtils.getString(R.string.voice_package_play_time_short), minute, second);
        }
        return String.format(StringUtils.getString(R.string.voice_package_play_time), minute, second);
    }


    /**
     * Resets the send highlight and every isPlay flag. The player and playingPosition are left
     * unchanged.
     */
    public final void clearPlaying() {
        selectedSerial = -1;
        if (items != null) {
            for (IxmeLinDetailItem item : items) {
                item.isPlay = false;
            }
        }
    }

    /**
     * Creates the player only if it is missing, then attaches the listener. Both callbacks look up
     * the item through playingPosition.
     */
    public final void initPlayer() {
        if (player == null) {
            player = new AudioPlayer();
        }
        player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onCompleted(boolean hasError) {
                // The flag is cleared whether or not playback ended with an error.
                if (playingPosition != -1) {
                    getItem(playingPosition).isPlay = false;
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onStart() {
                // The loading indicator is shown when a download starts and hidden here once
                // playback begins.
                if (playingPosition != -1) {
                    getItem(playingPosition).isPlay = true;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.setLoading(false);
                    }
                }
            }
        });
    }

    /**
     * Works as a toggle: a playing item is stopped, otherwise its audio is played from the
     * downloaded file or fetched first. An item with a null url does nothing beyond the event
     * report.
     */
    public final void playItem(int position) {
        EventReporter.reportEventWithUmeng("2008007", "点击语音包详情语音播放次数");
        final IxmeLinDetailItem item = items.get(position);
        // 判断url地址是不是空的
        if (item.url != null) {
            if (player == null) {
                player = new AudioPlayer();
            }
            if (item.isPlay) {
                player.stop();
            } else {
                // The path comes from the item id, so a finished download is found here on the
                // next tap and played without fetching again.
                String filePath = AudioFileManager.getDownloadFilePath(item.id);
                if (FileUtils.fileExists(filePath)) {
                    Log.i("TAG", "current voice package is exist");
                    player.play(filePath);
                } else {
                    if (listener != null) {
                        listener.setLoading(true);
                    }
                    TaskStatus task = new VoiceDownloadTask(item.url, filePath);
                    task.setCallback(new TaskCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // When the player's id is zero or negative, the player is stopped and
                            // the list redrawn before the downloaded file at result is played.
                            if (player.getMediaPlayerId() <= 0) {
                                player.stop();
                                notifyDataSetChanged();
                            }
                            player.play(result);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            // On failure the loading indicator is hidden, a toast is shown, and
                            // the player is stopped so every icon returns to the play state.
                            if(listener != null){
                                listener.setLoading(false);
                            }
                            ToastHelper.showToastRes(R.string.toast_download_error);
                            player.stop();
                            notifyDataSetChanged();
                        }
                    });
                    TaskExecutor.getInstance().execute(task);
                }
            }
        }
    }

    public void stopPlayer() {
        if (player != null)
            player.stop();
    }

    /**
     * Releases the player's resources. The field still refers to the same object afterwards.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Looks up the item by serial in the list. The same serial as selectedSerial clears the
     * highlight, a different one selects it, and a serial not in the list clears it. For example,
     * with selectedSerial 3, tapping serial 3 gives -1 and tapping serial 5 gives 5.
     */
    public void updateSelection(IxmeLinDetailItem item) {
        boolean isFind = false;
        for (int i = 0; i < getItems().size(); i++) {
            if (item.getSerial() == getItems().get(i).getSerial()) {
                if (selectedSerial == getItems().get(i).serial) {
                    selectedSerial = -1;
                } else {
                    selectedSerial = getItems().get(i).serial;
                }
                isFind = true;
                break;
            }
        }
        if (!isFind) {
            selectedSerial = -1;
        }
        notifyDataSetChanged();
    }

    public final void updateFavoriteIcon(RecyclerViewHolder holder, IxmeLinDetailItem item) {
        if (item.isFavorite) {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite_highlight);
        } else {
            holder.setImageResource(R.id.ib_favorite, R.drawable.ic_voice_package_detail_favorite);
        }
    }

    public void updatePlayIcon(RecyclerViewHolder holder, IxmeLinDetailItem item) {
        if (item.isPlay) {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_stop);
        } else {
            holder.setImageResource(R.id.ib_play, R.drawable.ic_voice_package_detail_play);
        }
    }

    /**
     * Not final, so a subclass can inflate a different row layout.
     */
    public int getLayoutId() {
        return R.layout.item_package_voice;
    }
}
