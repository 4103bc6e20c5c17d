/*
 * Implements the control panel of a floating window: it inflates one layout, switches between its
 * sub-panels by toggling visibility, and forwards every button or list tap to an OperationListener
 * that does the actual recording and playback. Two lists share one ListView: the user's recordings
 * and the user's favorites. Tapping a favorite anchor replaces that list with a paged detail
 * RecyclerView. Voice and background effects are cycled through static indices, and dragging the
 * panel moves the window through WindowManager. setListener must run before clicks have any
 * effect, and layoutParams must be assigned before the first drag.
 */
package com.mivivel.voice.business.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.voice.core.business.effect.EffectItem;
import app.voice.core.business.effect.LocalEffectItem;
import app.voice.core.business.favorite.FavoriteManager;
import app.voice.core.business.floatwindow.FavoriteListAdapter;
import app.voice.core.business.floatwindow.FloatListItem;
import app.voice.core.business.floatwindow.MyVoiceListAdapter;
import app.voice.core.business.floatwindow.IxmeLinDetailAdapter;
import app.voice.core.business.floatwindow.effect.EffectManager;
import app.voice.core.business.mine.voice.MyVoiceItem;
import app.voice.core.business.mine.voice.MyVoiceManager;
import app.voice.core.business.ixmelin.detail.IxmeLinDetailRequest;
import app.voice.core.util.AnalyticsUtil;
import app.voice.core.util.TimeUtil;

import c.d.a.a.a0;
import c.f.a.p.a;

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.widget.button.RoundCornerButton;

import java.io.IOException;
import java.util.ArrayList;

public class FloatOriginalOperationView extends RelativeLayout
        implements View.OnClickListener, View.OnTouchListener
{

    /**
     * Static, so it is shared by every instance; it is the position of the next effect
     * nextVoiceEffect returns, and it is reset to 0 on wrap-around, expand and close.
     */
    public static int effectIndex = 0;
    /**
     * Same role as effectIndex, but for nextBackgroundEffect.
     */
    public static int backgroundIndex = 0;
    public RelativeLayout originLayout, listLayout, noFileLayout, startRecordLayout, stopRecordLayout, playRecordLayout, stopPlayLayout;
    public TextView backText, closeText, expandText, myVoiceText, favoriteText, effectChangeText, backgroundEffectChangeText, voiceTimeText, playTitleText;
    public ImageView backImage, expandImage, stopSoundWaveImage, stopPlaySoundWaveImage;
    public RoundCornerButton headlineButton;
    public ListView listView;
    public IxmeLinAnchorItem currentAnchor;
    public MyVoiceManager myVoiceManager;
    public IxmeLinDetailRequest detailRequest;
    public EffectManager effectManager;
    public ArrayList<MyVoiceItem> myVoiceItems;
    public ArrayList<IxmeLinDetailItem> favoriteDetailItems;
    public ArrayList<IxmeLinAnchorItem> favoriteAnchorItems;
    public ArrayList<FloatListItem> favoriteListItems;
    public ArrayList<EffectItem> voiceEffects;
    public ArrayList<EffectItem> backgroundEffects;
    public LRecyclerView detailRecyclerView;
    public LRecyclerViewAdapter detailWrapperAdapter;
    public IxmeLinDetailAdapter detailAdapter;
    public FavoriteListAdapter favoriteAdapter;
    public float downX, downY, upX, upY;
    /**
     * When true, onTouch consumes every event and the window cannot be dragged.
     */
    public boolean isFixed = false;
    /**
     * Set by the back button and cleared by play-record; it makes updatePlayProgress ignore a
     * finish that arrives after the user has left the playback panel.
     */
    public boolean isBackClicked = false;
    /**
     * Item count seen after the previous page load; if a page adds nothing, the count stays equal
     * and paging is marked finished.
     */
    public int loadedCount = 0;
    public View rootView;

    /**
     * 加载更多的监听回调
     */
    public OnLoadMoreListener loadMoreListener = new OnLoadMoreListener()
    {
        @Override
        public void onLoadMore()
        {
            /**数据没有加载完,请求分页数据*/
            detailRequest.nextPage(() -> {
                // detailRequest accumulates pages, so the adapter is always given the full list,
                // not only the new page.
                detailAdapter.setItems(detailRequest.getItems());
                detailRecyclerView.a(detailRequest.getPageSize());
                // Example: items grow from 20 to 40, so loadedCount 0 differs from 40 and becomes
                // 40; the next page brings nothing, 40 equals 40, and setNoMore(true) stops
                // further loads.
                if (loadedCount == detailRequest.getItems().size())
                {
                    detailRecyclerView.setNoMore(true);
                }
                loadedCount = detailRequest.getItems().size();
            });
        }
    };


    /**悬浮窗的布局参数，移动时更新*/

    public WindowManager.LayoutParams layoutParams;
    /**窗口管理器*/

    public WindowManager windowManager;
    /**记录移动时手指后期的坐标*/

    public float lastX, lastY, currentX, currentY;
    /**
     * 记录移动的距离
     */

    public float moveX, moveY;
    /**
     * Every constructor ends in init, so the view tree and listeners exist whichever one the
     * inflater or caller uses.
     */
    public FloatOriginalOperationView(Context context) {
        super(context);
        init(context);
    }

    public FloatOriginalOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public FloatOriginalOperationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        // Inflated without a parent, then attached as this layout's only child by addView at the
        // end of init.
        rootView = View.inflate(context, R.layout.view_float_original_operation, null);

        rootView.setClickable(true);
        rootView.setOnTouchListener(this::onTouch);

        // Kept for updateWindowPosition, which moves this view within its window.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        originLayout = rootView.findViewById(R.id.rl_float_origin);
        listLayout  = (RelativeLayout)rootView.findViewById(R.id.rl_float_window_list);
        noFileLayout = (RelativeLayout)rootView.findViewById(R.id.rl_float_window_no_file);
        playRecordLayout = (RelativeLayout)rootView.findViewById(R.id.rl_float_play_record);
        startRecordLayout = (RelativeLayout)rootView.findViewById(R.id.rl_float_start_record);
        stopRecordLayout = (RelativeLayout)rootView.findViewById(R.id.rl_float_stop_record);
        stopPlayLayout = (RelativeLayout)rootView.findViewById(R.id.rl_float_stop_play);
        backText = rootView.findViewById(R.id.tv_float_back);
        closeText = (TextView)rootView.findViewById(R.id.tv_float_close);
        expandText = (TextView)rootView.findViewById(R.id.tv_float_expand);
        voiceTimeText = (TextView)rootView.findViewById(R.id.tv_float_voice_time);
        favoriteText = (TextView)rootView.findViewById(R.id.tv_float_favorite);
        myVoiceText = (TextView)rootView.findViewById(R.id.tv_float_mine_voice);
        TextView voiceTitle = rootView.findViewById(R.id.tv_float_voice_title);
        effectChangeText = (TextView)rootView.findViewById(R.id.tv_float_effect_change);
        backgroundEffectChangeText = (TextView)rootView.findViewById(R.id.tv_float_background_effect_change);
        playTitleText = (TextView)rootView.findViewById(R.id.tv_float_play_title);
        backImage = rootView.findViewById(R.id.iv_float_back);
        expandImage = (ImageView)rootView.findViewById(R.id.iv_float_expand);
        stopSoundWaveImage = (ImageView)rootView.findViewById(R.id.iv_float_stop_sound_wave);
        stopPlaySoundWaveImage = (ImageView)rootView.findViewById(R.id.iv_float_stop_play_sound_wave);
        headlineButton = rootView.findViewById(R.id.rcb_float_window_headline);
        listView = rootView.findViewById(R.id.lv_float_window);
        detailRecyclerView = rootView.findViewById(R.id.lrv_float_detail);
        // Footer texts for the loading, end-of-list and network-error states of the detail list.
        detailRecyclerView.setFooterViewHint("正在加载中", "我也是有底线的~", "网络错误");
        // This registration replaces the lambda set just after inflation; both route touches to
        // onTouch.
        rootView.setOnTouchListener(this);
        startRecordLayout.setOnClickListener(this);
        stopRecordLayout.setOnClickListener(this);
        playRecordLayout.setOnClickListener(this);
        stopPlayLayout.setOnClickListener(this);

        expandImage.setOnClickListener(this);
        backImage.setOnClickListener(this);

        backText.setOnClickListener(this);
        closeText.setOnClickListener(this);
        expandText.setOnClickListener(this);
        favoriteText.setOnClickListener(this);
        myVoiceText.setOnClickListener(this);

        effectChangeText.setOnClickListener(this);
        backgroundEffectChangeText.setOnClickListener(this);

        // Glide is bound to the application context, so these loads follow the application's
        // lifecycle rather than this view's.
        Glide.with(MainApplication.getInstance().getApplicationContext()).load(R.drawable.play_sound_wave).placeholder(R.drawable.play_sound_wave).into(stopSoundWaveImage);
        Glide.with(MainApplication.getInstance().getApplicationContext()).load(R.drawable.play_sound_wave).placeholder(R.drawable.play_sound_wave).into(stopPlaySoundWaveImage);
        addView(rootView);
    }

    public OperationListener listener;

    @Override
    public void onClick(View v) {
        a.a(v);
        // Without a listener, clicks do nothing at all, including the panel visibility changes
        // below.
        if (listener == null) {
            return;
        }
        int viewId = v.getId();
        switch (viewId) {
            // Starting a recording leaves only the stop-record button visible among the four
            // record/play buttons.
            case R.id.rl_float_start_record:
                AnalyticsUtil.onEvent("2009003", "悬浮窗点击录音");
                startRecordLayout.setVisibility(View.GONE);
                playRecordLayout.setVisibility(View.GONE);
                stopPlayLayout.setVisibility(View.GONE);
                stopRecordLayout.setVisibility(View.VISIBLE);
                listener.onStartRecord();
                return;
            case R.id.rl_float_stop_record:
                // After recording, the panel switches to playback mode: play-record and both
                // effect buttons show, the list entry buttons hide, and close is swapped for back.
                stopRecordLayout.setVisibility(View.GONE);
                playRecordLayout.setVisibility(View.VISIBLE);
                startRecordLayout.setVisibility(View.GONE);
                stopPlayLayout.setVisibility(View.GONE);
                favoriteText.setVisibility(View.GONE);
                myVoiceText.setVisibility(View.GONE);

                effectChangeText.setVisibility(View.VISIBLE);
                backgroundEffectChangeText.setVisibility(View.VISIBLE);

                closeText.setVisibility(View.GONE);
                backText.setVisibility(View.VISIBLE);
                listener.onStopRecord();
                return;
            case R.id.rl_float_play_record:
                // Cleared so that the finish of this playback is handled normally by
                // updatePlayProgress.
                isBackClicked = false;
                listener.onPlayRecord();
                return;
            case R.id.rl_float_stop_play:
                // Playback is stopped first, then showPlayRecord swaps the stop-play button back
                // to play-record.
                listener.onStopPlay();
                showPlayRecord();
                return;
            case R.id.iv_float_expand:
            case R.id.tv_float_expand:
                AnalyticsUtil.onEvent("2009001", "显示小悬浮窗次数");
                listener.onShowFloat();
                // Resetting the shared indices makes the next session start at the first effect
                // again.
                effectIndex = 0;
                backgroundIndex = 0;
                return;
            case R.id.tv_float_close:
                AnalyticsUtil.onEvent("2009010", "悬浮窗点击退出按钮");
                listener.onClose();
                effectIndex = 0;
                backgroundIndex = 0;
                return;
            case R.id.tv_float_mine_voice:
                AnalyticsUtil.onEvent("2009005", "悬浮窗点击我的声音按钮");
                listener.onMyVoice();
                return;
            case R.id.tv_float_favorite:
                AnalyticsUtil.onEvent("2009007", "悬浮窗点击我的收藏按钮");
                listener.onFavorite();
                return;
            case R.id.tv_float_back:
                // If playback is running, it is stopped before leaving the playback panel.
                if (stopPlayLayout.getVisibility() == View.VISIBLE) {
                    stopPlayLayout.setVisibility(View.GONE);
                    listener.onStopPlay();
                    showPlayRecord();
                }
                // Marks that a later playback finish should not bring back the stop-play button.
                isBackClicked = true;
                backText.setVisibility(View.GONE);
                playRecordLayout.setVisibility(View.GONE);
                stopRecordLayout.setVisibility(View.GONE);
                effectChangeText.setVisibility(View.GONE);
                backgroundEffectChangeText.setVisibility(View.GONE);
                startRecordLayout.setVisibility(View.VISIBLE);
                favoriteText.setVisibility(View.VISIBLE);
                myVoiceText.setVisibility(View.VISIBLE);
                closeText.setVisibility(View.VISIBLE);
                listener.onBackToList();
                return;
            case R.id.tv_float_effect_change:
                AnalyticsUtil.onEvent("2009004", "悬浮窗点击切换音效");
                listener.onChangeEffect();
                return;
            case R.id.tv_float_background_effect_change:
                AnalyticsUtil.onEvent("2009009", "悬浮窗点击切换背景音效次数");
                listener.onChangeBackgroundEffect();
                return;
            case R.id.iv_float_back:
                // Resets paging so a detail list opened later can load more pages again.
                loadedCount = 0;
                detailRecyclerView.setNoMore(false);
                // Two-level back: from the detail list to the favorites list, otherwise from the
                // list panel to the origin panel with the record button showing.
                if (detailRecyclerView.getVisibility() == View.VISIBLE)
                {
                    listView.setVisibility(View.VISIBLE);
                    detailRecyclerView.setVisibility(View.GONE);
                } else
                {
                    originLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    stopRecordLayout.setVisibility(View.GONE);
                    playRecordLayout.setVisibility(View.GONE);
                    stopPlayLayout.setVisibility(View.GONE);
                    startRecordLayout.setVisibility(View.VISIBLE);
                }
                // Playback is stopped on either level of this back action.
                listener.onStopPlay();
                return;
            default:
                return;
        }
    }

    public void showPlayRecord() {
        // Only swaps when stop-play is showing; otherwise the layout is left as is.
        if (stopPlayLayout.getVisibility() == View.VISIBLE) {
            stopPlayLayout.setVisibility(View.GONE);
            playRecordLayout.setVisibility(View.VISIBLE);
        }
    }

    // 依次切换到下一个音效，全部用过后回到原声
    public EffectItem nextVoiceEffect() {
        // Created lazily on first use; the effect lists themselves come from static EffectManager
        // methods.
        if (effectManager == null) {
            effectManager = new EffectManager(getContext());
        }

        // Fetched only on the first call; later calls reuse the cached list.
        if (voiceEffects == null) {
            voiceEffects = new ArrayList<>();
            voiceEffects = EffectManager.getVoiceEffects();
        }

        if (voiceEffects == null) return null;

        // Example with 3 effects: calls return effects 0, 1 and 2, and the fourth call wraps to
        // the original voice with the index at 0. With an empty list, every call returns the
        // original voice.
        if (effectIndex < voiceEffects.size()) {
            effectChangeText.setText(voiceEffects.get(effectIndex).getName());
        }else
        {
            effectIndex = 0;
            effectChangeText.setText(a0.a(R.string.default_selected));
            // A new item for the unprocessed voice is returned here, not an entry from the list.
            return new LocalEffectItem("原声", R.drawable.voice_effects_icon_1, "def_voice.wav", false, false, 50, 50);
        }
        // Post-increment returns the effect whose name was just shown, then advances to the next
        // one.
        return voiceEffects.get(effectIndex++);
    }

    public EffectItem nextBackgroundEffect() {
        if (effectManager == null) {
            effectManager = new EffectManager(getContext());
        }

        if (backgroundEffects == null) {
            backgroundEffects = new ArrayList<>();
            backgroundEffects = EffectManager.getBackgroundEffects();
        }

        // Same cycle as nextVoiceEffect; the fallback item differs only in its file name argument
        // and label.
        if (backgroundEffects == null) return null;
        if (backgroundIndex < backgroundEffects.size()) {
            backgroundEffectChangeText.setText(backgroundEffects.get(backgroundIndex).getName());
        }else
        {
            backgroundIndex = 0;
            backgroundEffectChangeText.setText(a0.a(R.string.float_origin_background));
            return new LocalEffectItem("原声", R.drawable.voice_effects_icon_1, "", false, false, 50, 50);
        }
        return backgroundEffects.get(backgroundIndex++);

    }

    public void showMyVoice() {
        originLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        headlineButton.setText(a0.a(R.string.float_my_voice));

        try {
            // A new manager is created and the list reread on every call, so new recordings
            // appear.
            myVoiceManager = new MyVoiceManager(getContext());
            myVoiceItems = myVoiceManager.getVoiceList();
            // An empty voice list shows the no-file layout. An IOException from the manager is
            // printed and also shows the no-file layout.
            if (myVoiceItems.size() <= 0)
            {
                listView.setVisibility(View.GONE);
                noFileLayout.setVisibility(View.VISIBLE);
            } else
            {
                listView.setVisibility(View.VISIBLE);
                noFileLayout.setVisibility(View.GONE);
                // Kept in a field as well as set on the list view.
                this.myVoiceAdapter = new MyVoiceListAdapter(myVoiceItems, R.layout.item_float_window);
                listView.setAdapter(this.myVoiceAdapter);
                listView.setOnItemClickListener(myVoiceItemClickListener);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            listView.setVisibility(View.GONE);
            noFileLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relies on the myVoiceManager created by showMyVoice, which is the method that attaches this
     * listener.
     */
    public AdapterView.OnItemClickListener myVoiceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            a.a(parent, view, position, id);
            AnalyticsUtil.onEvent("2009006", "悬浮窗我的声音播放语音");
            if (listener == null) return;

            MyVoiceItem voiceItem = (MyVoiceItem)parent.getAdapter().getItem(position);
            // The manager turns the tapped item into a file path, and the listener plays that
            // file.
            listener.onPlayFile(myVoiceManager.getFilePath(voiceItem));
        }
    };

    public ArrayList<FloatListItem> detailListItems = new ArrayList<>();
    public ArrayList<FloatListItem> anchorListItems = new ArrayList<>();
    public MyVoiceListAdapter myVoiceAdapter;

    public void showFavorite() {
        originLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        headlineButton.setText(a0.a(R.string.float_my_favorite));
        // Favorites are reread on every call, so the list reflects the latest saved state.
        favoriteDetailItems = FavoriteManager.getDetailItems();
        favoriteAnchorItems = FavoriteManager.getAnchorItems();

        // The no-file layout shows only when both sources are null; two empty lists still show an
        // empty list view.
        if (favoriteDetailItems == null && favoriteAnchorItems == null) {
            listView.setVisibility(View.GONE);
            noFileLayout.setVisibility(View.VISIBLE);
        }else {
            listView.setVisibility(View.VISIBLE);
            noFileLayout.setVisibility(View.GONE);
            // Created once and refilled in place on later calls.
            if (favoriteListItems == null) favoriteListItems = new ArrayList<>();
            detailListItems.clear();
            anchorListItems.clear();

            if (favoriteDetailItems != null) {
                for (int i = 0; i < favoriteDetailItems.size(); i++)
                {
                    // detailListItems is cleared above on every call, so each current favorite
                    // is added again and removed items no longer appear.
                    if (detailListItems.size() <= i)
                    {
                        IxmeLinDetailItem item = favoriteDetailItems.get(i);
                        // Detail entries carry a URL and are marked as non-anchor; anchor entries
                        // have no URL and are marked as anchors.
                        FloatListItem detailListItem = new FloatListItem(item.id,item.name,item.url,false);
                        this.detailListItems.add(detailListItem);
                    }
                }
            }
            if (favoriteAnchorItems != null) {
                for (int i = 0; i < favoriteAnchorItems.size(); i++) {
                    // Same as for details: the list was cleared above, so every current anchor
                    // is added.
                    if (anchorListItems.size() <= i) {
                        IxmeLinAnchorItem item = favoriteAnchorItems.get(i);
                        FloatListItem anchorListItem = new FloatListItem(item.id,item.name,null,true);
                        this.anchorListItems.add(anchorListItem);
                    }
                }
            }

            // Anchors come first. Example: with 2 anchors and 3 details, positions 0–1 are anchors
            // and 2–4 are details.
            favoriteListItems.clear();
            favoriteListItems.addAll(anchorListItems);
            favoriteListItems.addAll(detailListItems);
            favoriteAdapter = new FavoriteListAdapter(favoriteListItems, R.layout.item_float_window);
            listView.setAdapter(favoriteAdapter);
            listView.setOnItemClickListener(favoriteItemClickListener);
        }
    }

    public AdapterView.OnItemClickListener favoriteItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            a.a(parent, view, position, id);
            if (listener == null) return;

            FloatListItem voiceItem = (FloatListItem)parent.getAdapter().getItem(position);
            // Anchors open their detail list in place; detail items are played directly through
            // the listener.
            if (voiceItem.isAnchor)
            {
                showAnchorDetail(voiceItem);
            } else
            {
                listener.onPlayItem(voiceItem.url, voiceItem.id);
            }
        }
    };

    // 显示收藏主播的声音包详情列表
    public void showAnchorDetail(FloatListItem voiceItem)
    {
        // Looks the anchor up by id among the favorites loaded by the last showFavorite call.
        for (IxmeLinAnchorItem item : favoriteAnchorItems)
        {
            if (item.id == voiceItem.id)
            {
                currentAnchor = item;
                break;
            }
        }
        listView.setVisibility(View.GONE);
        detailRecyclerView.setVisibility(View.VISIBLE);
        // A new request and adapter are built on each opening; the first page fills the adapter in
        // this callback, and later pages come through loadMoreListener.
        detailRequest = new IxmeLinDetailRequest(getContext(), currentAnchor);
        detailAdapter = new IxmeLinDetailAdapter(getContext());
        detailRequest.request(() -> detailAdapter.setItems(detailRequest.getItems()));
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        detailRecyclerView.setLayoutManager(manager);
        detailRecyclerView.setPullRefreshEnabled(false);
        detailRecyclerView.setOnLoadMoreListener(loadMoreListener);
        detailWrapperAdapter = new LRecyclerViewAdapter(detailAdapter);
        detailWrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                IxmeLinDetailItem item = detailAdapter.getItem(position);
                listener.onPlayItem(item.url, item.id);
            }
        });
        detailRecyclerView.setAdapter(detailWrapperAdapter);
    }

    public void setListener(OperationListener listner) {
        this.listener = listner;
    }

    /**
     * Shows the recording time, formatted by TimeUtil.
     */
    public void setTimer(int time) {
        voiceTimeText.setText(TimeUtil.formatTime(time));
    }

    public void updatePlayProgress(int second, boolean isFinish) {
        if (isFinish) {
            // After back was pressed, the finish only restores the title and clears the flag,
            // leaving the panel layout unchanged.
            if (isBackClicked) {
                isBackClicked = false;
                playTitleText.setText(a0.a(R.string.float_play));
                return;
            }

            stopPlayLayout.setVisibility(View.VISIBLE);
            playRecordLayout.setVisibility(View.GONE);
            playTitleText.setText(a0.a(R.string.float_play));
        } else {
            // While playback is running, the title shows the raw second count.
            playTitleText.setText(String.valueOf(second));
        }
    }

    /**
     * Detaches the listener from each cached voice effect; backgroundEffects are not touched.
     */
    public void releaseVoiceEffects() {
        if (voiceEffects != null) {
            for (int i = 0; i < voiceEffects.size(); i++) {
                voiceEffects.get(i).setListener(null);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        /**悬浮窗固定了不移动*/
        if(isFixed)
        {
            return true;
        }
        switch (event.getAction())
        {
            /**手指按下屏幕*/
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so the deltas are not affected by the window's
                // own movement.
                lastX = event.getRawX();
                lastY = event.getRawY();

                break;

            /**手指在屏幕上滑动*/
            case MotionEvent.ACTION_MOVE:
                currentX = event.getRawX();
                currentY = event.getRawY();
                // Each move applies only the delta since the previous event.
                updateWindowPosition();
                break;
            /**手指离开屏幕*/
            case MotionEvent.ACTION_UP:
                // Both branches fall through to the final return false, so ACTION_UP returns false
                // in every case.
                if (Math.abs(upX - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                {
                }
                else if (Math.abs(upY - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                {
                }
                else
                {
                    return false;
                }
                break;
        }
        // Returning false lets the touched view handle the event itself, so taps can still act as
        // clicks after a drag.
        return false;
    }

    public final void updateWindowPosition()
    {
        // Example: lastX 100 and currentX 112 give moveX 12, so layoutParams.x goes from 40 to 52;
        // the int cast drops any fractional part.
        moveX = currentX - lastX;
        moveY = currentY - lastY;
        // 更新浮动窗口位置参数
        layoutParams.x =(int) (layoutParams.x + moveX);
        layoutParams.y =(int) (layoutParams.y + moveY);
        // 更新布局的位置
        windowManager.updateViewLayout(this, layoutParams);
        // The current point becomes the base for the next delta, which keeps the moves incremental
        // instead of cumulative.
        lastX = currentX;
        lastY = currentY;
    }

    /**
     * Callbacks for the host: this view only changes its own panels and leaves recording, playback
     * and effect changes to the implementer.
     */
    public static abstract interface OperationListener
    {
        public abstract void onStartRecord();

        public abstract void onStopRecord();

        public abstract void onPlayRecord();

        public abstract void onStopPlay();

        public abstract void onShowFloat();

        public abstract void onClose();

        public abstract void onFavorite();

        public abstract void onMyVoice();

        /**
         * Receives the path that MyVoiceManager resolved for the tapped recording.
         */
        public abstract void onPlayFile(String paramString);

        public abstract void onChangeEffect();

        public abstract void onChangeBackgroundEffect();

        /**
         * Called for favorite detail items and for items in an anchor's detail list, with that
         * item's URL and id.
         */
        public abstract void onPlayItem(String itemUrl, int id);

        public abstract void onBackToList();
    }

}
