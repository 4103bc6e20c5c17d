/*
 * Builds the floating-window control panel from one inflated layout and turns its clicks into
 * calls on an OperationListener, switching between the record controls, a favorites or my-voices
 * list, and a paged detail list. The host sets the listener and the window layout params, then
 * reports progress back through setTimer and updatePlayState. Button visibility forms a small
 * state machine driven by onClick and updatePlayState. Voice and background effects cycle through
 * provider lists using static indexes that every instance shares, and return the original sound
 * after the last entry. Dragging the root view moves the whole window by the raw-coordinate offset
 * between touch events.
 */
package com.mivivel.business.floatwindow;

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

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.mivivel.MainApplication;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderItem;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.R;
import com.mivivel.widget.button.RoundCornerButton;

import com.blankj.utilcode.util.StringUtils;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.data.ConfigInfo;
import app.dub.selfmade.SelfMadePackageManager;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectItem;
import ixrilio.list.FavoriteStore;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewPresenter;
import com.mivivel.business.mine.minevoice.MineVoiceItem;
import com.mivivel.business.mine.minevoice.MineVoicePresenter;
import app.ixrilio.detail.IxmeLinDetailLoader;
import app.common.UiUtils;
import app.service.EventReporter;
import app.service.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Panel of the floating window for recording, effects, favorites and my voices.
 */
public class FloatOriginalOperationView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Inflated root layout.
     */
    public View rootView;
    /**
     * Panel with the record controls.
     */
    public RelativeLayout originLayout;
    /**
     * Panel listing favorites or my voices.
     */
    public RelativeLayout windowListLayout;
    /**
     * Shown when the list has no entries.
     */
    public RelativeLayout noFileLayout;
    /**
     * Play the recording.
     */
    public RelativeLayout playRecordLayout;
    /**
     * Start recording.
     */
    public RelativeLayout startRecordLayout;
    /**
     * Stop recording.
     */
    public RelativeLayout stopRecordLayout;
    /**
     * Stop playing.
     */
    public RelativeLayout stopPlayLayout;

    /**
     * Back button.
     */
    public TextView backText;
    /**
     * Close button.
     */
    public TextView closeText;
    /**
     * Expand button.
     */
    public TextView expandText;
    /**
     * My voices.
     */
    public TextView mineVoiceText;
    /**
     * My favorites.
     */
    public TextView favoriteText;
    /**
     * Change effect button.
     */
    public TextView effectChangeText;
    /**
     * Change background effect button.
     */
    public TextView backgroundEffectText;
    /**
     * Play text.
     */
    public TextView playTitleText;
    /**
     * Layout of real-time buttons.
     */
    public RelativeLayout realTimeButtonLayout;
    /**
     * Real-time button.
     */
    public TextView realTimeButton;
    /**
     * Recording duration.
     */
    public TextView voiceTimeText;
    /**
     * Back button.
     */
    public ImageView backImage;
    /**
     * Expand button.
     */
    public ImageView expandImage;
    /**
     * Sound wave on the stop-record button.
     */
    public ImageView stopSoundWaveImage;
    /**
     * Sound wave on the stop-play button.
     */
    public ImageView stopPlaySoundWaveImage;
    /**
     * Title of the list panel.
     */
    public RoundCornerButton headlineButton;
    /**
     * List of favorites or my voices.
     */
    public ListView listView;

    /**
     * Details of a favorite anchor pack or custom order.
     */
    public LRecyclerView detailList;
    /**
     * Loads the pages of the selected anchor pack. showDetail replaces it on each pack click and
     * loadMoreListener reads it, so load-more only works after showDetail has created it.
     */
    public IxmeLinDetailLoader detailRequest;
    /**
     * Adapter for pack details. loadPackDetails fills it on the first request, and the load-more
     * callback refills it on every later page.
     */
    public FloatIxriLioDetailAdapter packDetailAdapter;
    /**
     * Adapter for the voices of one custom order, filled once in showDetail with no paging.
     */
    public FloatVoiceOrderDetailAdapter orderVoiceAdapter;
    /**
     * Wraps whichever detail adapter showDetail chose last, so the recycler list can add its
     * footer and item clicks around it.
     */
    public LRecyclerViewAdapter detailAdapter;
    /**
     * Anchor whose id matched the last clicked pack entry; if no id matches, it keeps its earlier
     * value.
     */
    public IxmeLinAnchorItem selectedAnchor;
    /**
     * Raw favorite voices from FavoriteStore, read again each time the favorites panel opens.
     */
    public ArrayList<IxmeLinDetailItem> favoriteDetails;
    /**
     * Favorite anchor packs; showDetail searches this list by id, so it must have been loaded by
     * showFavoritePanel first.
     */
    public ArrayList<IxmeLinAnchorItem> anchorPacks;
    /**
     * Agreed custom orders; showDetail takes the voices of the entry whose id matches the clicked
     * item.
     */
    public ArrayList<ApplyOrderItem> orderItems;
    /**
     * Single favorite voices converted to list items; cleared and rebuilt on every opening of the
     * favorites panel.
     */
    public ArrayList<FloatListItem> ixmeLinItems = new ArrayList<>();
    /**
     * Anchor packs followed by orders, as list items; cleared and rebuilt together with
     * ixmeLinItems.
     */
    public ArrayList<FloatListItem> anchorOrderItems = new ArrayList<>();
    /**
     * Adapter of the merged favorites.
     */
    public FloatFavoriteAdapter mergedAdapter;
    /**
     * Data source of the merged favorites.
     */
    public ArrayList<FloatListItem> mergedItems;
    /**
     * Voice effect list.
     */
    public ArrayList<BaseVoiceEffectItem> effectList;
    /**
     * Background sound effect list.
     */
    public ArrayList<BaseVoiceEffectItem> backgroundEffects;
    /**
     * Adapter of my voices.
     */
    public FloatMineVoiceAdapter myVoiceAdapter;
    /**
     * Receives the actions of this panel.
     */
    public OperationListener operationListener;

    /**
     * Used to move the floating window.
     */
    public WindowManager windowManager;
    /**
     * Params of the floating window that moveWindow shifts; this class never assigns them, so the
     * code holding the window must set them before a drag reaches moveWindow.
     */
    public WindowManager.LayoutParams layoutParams;
    /**
     * Last raw touch position.
     */
    public float downRawX;
    /**
     * moveWindow overwrites both down coordinates after each step, so every offset is measured
     * from the previous move rather than from the first touch.
     */
    public float downRawY;
    /**
     * Current raw position while dragging.
     * */
    public float moveRawX;
    /**
     * Y of the latest ACTION_MOVE event, set just before moveWindow runs.
     */
    public float moveRawY;
    /**
     * Press position that onTouch compares with touchUpX and touchUpY against the touch slop.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * Offset of the last drag step.
     */
    public float deltaX;
    /**
     * Y part of the last drag step, computed in moveWindow.
     */
    public float deltaY;
    /**
     * Touch-up position.
     */
    public float touchUpX;
    /**
     * Release position that onTouch compares with touchDownX and touchDownY.
     */
    public float touchUpY;

    /** When set, touches are ignored. */

    public boolean isTouchLocked = false;

    /**
     * My voices returned by the presenter in showMyVoicePanel; the my-voices adapter shows this
     * same list.
     */
    public ArrayList<MineVoiceItem> myVoices;
    /**
     * Static, so every instance and every reopening of the panel continues from the same effect
     * position; expand and close reset it to 0.
     */
    public static int effectIndex = 0;
    /**
     * Static position in the background effect list, shared the same way and reset by expand and
     * close.
     */
    public static int backgroundEffectIndex = 0;
    public FloatViewPresenter effectProvider;
    /**
     * Created on every showMyVoicePanel call; myVoiceItemClickListener uses it to turn a clicked
     * item into a file path.
     */
    public MineVoicePresenter myVoiceHelper;
    /**
     * Set by the text back button and cleared by play. While it is set, the next finished report
     * to updatePlayState only resets the play title and clears the flag, without showing the
     * stop-play button.
     */
    public boolean playbackBackPending = false;

    /**
     * Every constructor builds the whole panel through initView, so all view fields are assigned
     * as soon as construction ends.
     */
    public FloatOriginalOperationView(Context context) {
        super(context);
        initView(context);
    }

    public FloatOriginalOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatOriginalOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Looks up every child view, wires the click and touch listeners to this object, loads the
     * wave animations, and only then adds the inflated tree as this layout's child.
     */
    public final void initView(Context context) {
        rootView = View.inflate(context, R.layout.view_float_original_operation, null);
        rootView.setClickable(true);

        rootView.setOnTouchListener(this::onTouch);

        // Window service that moveWindow uses to reposition this view on screen.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        originLayout = rootView.findViewById(R.id.rl_float_origin);
        windowListLayout = rootView.findViewById(R.id.rl_float_window_list);
        noFileLayout = rootView.findViewById(R.id.rl_float_window_no_file);
        playRecordLayout = rootView.findViewById(R.id.rl_float_play_record);
        startRecordLayout = rootView.findViewById(R.id.rl_float_start_record);
        stopRecordLayout = rootView.findViewById(R.id.rl_float_stop_record);
        stopPlayLayout = rootView.findViewById(R.id.rl_float_stop_play);

        backText = rootView.findViewById(R.id.tv_float_back);
        closeText = rootView.findViewById(R.id.tv_float_close);
        expandText = rootView.findViewById(R.id.tv_float_expand);
        voiceTimeText = rootView.findViewById(R.id.tv_float_voice_time);
        favoriteText = rootView.findViewById(R.id.tv_float_favorite);
        mineVoiceText = rootView.findViewById(R.id.tv_float_mine_voice);
        TextView voiceTitleText = rootView.findViewById(R.id.tv_float_voice_title);
        effectChangeText = rootView.findViewById(R.id.tv_float_effect_change);
        backgroundEffectText = rootView.findViewById(R.id.tv_float_background_effect_change);

        playTitleText = rootView.findViewById(R.id.tv_float_play_title);
        realTimeButtonLayout = rootView.findViewById(R.id.rl_real_time_button_layout);
        realTimeButton = rootView.findViewById(R.id.tv_real_time_button);

        backImage = rootView.findViewById(R.id.iv_float_back);
        expandImage = rootView.findViewById(R.id.iv_float_expand);
        stopSoundWaveImage = rootView.findViewById(R.id.iv_float_stop_sound_wave);
        stopPlaySoundWaveImage = rootView.findViewById(R.id.iv_float_stop_play_sound_wave);

        headlineButton = rootView.findViewById(R.id.rcb_float_window_headline);

        listView = rootView.findViewById(R.id.lv_float_window);

        /* Package details initialization */
        detailList = rootView.findViewById(R.id.lrv_float_detail);
        // Footer texts the recycler list shows while loading, when no more pages exist, and after
        // a network error.
        String loading = UiUtils.getStringById(R.string.loading_tips);
        String noData = UiUtils.getStringById(R.string.no_more_tips);
        String fail = UiUtils.getStringById(R.string.net_error_tips);
        detailList.setFooterViewHint(loading, noData, fail);

        // This registration replaces the listener set above; both forward to onTouch, so dragging
        // starts from the root view.
        rootView.setOnTouchListener(this);
        // Every control uses this object as its click listener, and onClick dispatches on the view
        // id.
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
        realTimeButton.setOnClickListener(this);
        mineVoiceText.setOnClickListener(this);
        effectChangeText.setOnClickListener(this);
        backgroundEffectText.setOnClickListener(this);

        // The real-time button is shown when either the account flag or the remote config enables
        // real time, and it is removed from layout otherwise.
        boolean isChnUser = AccountManager.isRealTimeEnabled() || ConfigInfo.getInstance().isRealTimeOpen()? true : false;
        realTimeButtonLayout.setVisibility(isChnUser ? VISIBLE : GONE);
        // The same animated wave drawable goes into both stop buttons; loading it with the
        // application context ties the request to the app lifecycle rather than to a screen.
        Glide.with(MainApplication.getInstance().getApplicationContext())
                .load(R.drawable.play_sound_wave)
                .placeholder(R.drawable.play_sound_wave)
                .into(stopSoundWaveImage);
        Glide.with(MainApplication.getInstance().getApplicationContext())
                .load(R.drawable.play_sound_wave)
                .placeholder(R.drawable.play_sound_wave)
                .into(stopPlaySoundWaveImage);
        // The panel becomes this layout's only child here, after all lookups and listeners are in
        // place.
        addView(rootView);
    }

    /**
     * Whether every list is null or empty.
     */
    public final boolean areAllListsEmpty(List<IxmeLinDetailItem> packList
                    , List<IxmeLinAnchorItem> anchorList, List<ApplyOrderItem> orderList) {
        // Null counts as empty. For example, (null, empty list, one order) returns false, because
        // only the order list has an entry.
        boolean noData = true;
        if (packList != null && packList.size() != 0) {
            noData = false;
        }
        if (anchorList != null && anchorList.size() != 0) {
            noData = false;
        }
        if (orderList != null && orderList.size() != 0) {
            noData = false;
        }
        return noData;
    }

    /**
     * Switches to the next background effect; after the last one the original sound is used again.
     */
    public BaseVoiceEffectItem nextBackgroundEffect() {
        // The presenter is created lazily here, but the effect list itself comes from a static
        // getter on FloatViewPresenter.
        if (effectProvider == null) {
            effectProvider = new FloatViewPresenter(getContext());
        }

        // The list is fetched only once per instance; later calls reuse it and only move the
        // index.
        if (backgroundEffects == null) {
            backgroundEffects = new ArrayList<>();
            backgroundEffects = FloatViewPresenter.getFloatWindowBackgroundList();
        }

        // If the provider gives no list, the method returns null and leaves the button text
        // unchanged, so callers must handle null.
        if (backgroundEffects == null) {
            return null;
        }

        BaseVoiceEffectItem item;
        // With three background effects, calls return items 0, 1 and 2 and leave the index at 3.
        // The fourth call takes the else branch, resets to 0 and returns the original sound, and
        // the fifth call returns item 0 again.
        if (backgroundEffectIndex < backgroundEffects.size()) {
            item = backgroundEffects.get(backgroundEffectIndex);
            ++backgroundEffectIndex;
            backgroundEffectText.setText(item.getTitle());
        } else {
            // On each wrap a fresh original-sound item is built rather than taken from the list,
            // and the button shows the background label instead of an effect title.
            backgroundEffectIndex = 0;
            backgroundEffectText.setText(StringUtils.getString(R.string.float_origin_background));
            item = new VoiceEffectItem(R.string.voice_effect_title_original
                    , R.drawable.voice_effects_icon_1, "", false, false, 50, 50);
        }
        return item;
    }

    /**
     * Switches to the next voice effect; after the last one the original sound is used again.
     */
    public BaseVoiceEffectItem nextEffect() {
        // Same lazy setup as nextBackgroundEffect, but over the voice effect list and the static
        // effectIndex.
        if (effectProvider == null) {
            effectProvider = new FloatViewPresenter(getContext());
        }

        if (effectList == null) {
            effectList = new ArrayList<>();
            effectList = FloatViewPresenter.getFloatWindowEffectList();
        }

        if (effectList == null) {
            return null;
        }

        BaseVoiceEffectItem item;
        // With two effects, the button shows effect 0, then effect 1, then the default label on
        // the third call while the original-sound item is returned; the index is 0 after that
        // third call.
        if (effectIndex < effectList.size()) {
            item = effectList.get(effectIndex);
            ++effectIndex;
            effectChangeText.setText(item.getTitle());
        } else {
            // The wrap item carries the default voice text and the button shows the
            // default-selected label, unlike the background branch above.
            effectIndex = 0;
            effectChangeText.setText(StringUtils.getString(R.string.default_selected));
            item = new VoiceEffectItem(R.string.voice_effect_title_original
                    , R.drawable.voice_effects_icon_1, StringUtils.getString(R.string.default_voice), false, false, 50, 50);
        }
        return item;
    }

    /**
     * Shows the favorites list.
     **/
    public void showFavoritePanel() {
        // A track-code request with an empty callback is started before the panel switches to the
        // list.
        SelfMadePackageManager selfMadePackageManager = new SelfMadePackageManager(getContext());
        selfMadePackageManager.fetchTrackCode(2, () -> {
        });
        // Hides the record controls and shows the list panel under the favorites title.
        originLayout.setVisibility(View.GONE);
        windowListLayout.setVisibility(View.VISIBLE);
        headlineButton.setText(StringUtils.getString(R.string.float_my_favorite));

        /* The list is shown only when at least one of the three sources has data */
        favoriteDetails = FavoriteStore.getFavoriteDetails();
        anchorPacks = FavoriteStore.getFavoriteAnchors();
        orderItems = FavoriteStore.getAgreedOrders();
        if (areAllListsEmpty(favoriteDetails, anchorPacks, orderItems)) {
            listView.setVisibility(View.GONE);
            noFileLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noFileLayout.setVisibility(View.GONE);
            /* Favorites */
            if (mergedItems == null) {
                mergedItems = new ArrayList<>();
            }
            // Both caches are emptied first, so the size checks inside the loops below always pass
            // and each store entry is added once.
            ixmeLinItems.clear();
            anchorOrderItems.clear();
            if (favoriteDetails != null) {
                FloatListItem floatItem;
                for (int i = 0; i < favoriteDetails.size(); ++i) {
                    // The caches are cleared above, so every favorite is converted again on each
                    // opening.
                    if (ixmeLinItems.size() <= i) {
                        IxmeLinDetailItem detailItem = favoriteDetails.get(i);
                        floatItem =
                                new FloatListItem(detailItem.id, detailItem.title
                                , detailItem.url, false, false);
                        ixmeLinItems.add(floatItem);
                    }
                }
            }
            // Anchor packs become entries with no url, isAnchor true and isOrder false; a click on
            // one opens its detail list instead of playing it.
            if (anchorPacks != null) {
                FloatListItem floatItem;
                for (int i = 0; i < anchorPacks.size(); ++i) {
                    if (anchorOrderItems.size() <= i) {
                        IxmeLinAnchorItem anchorItem = anchorPacks.get(i);
                        floatItem = new FloatListItem(anchorItem.id
                                , anchorItem.title, null, true, false);
                        anchorOrderItems.add(floatItem);
                    }
                }
            }
            /* Custom orders follow the anchor packs. */
            int offset = anchorOrderItems.size();
            if (orderItems != null) {
                FloatListItem floatItem;
                for (int i = 0; i < orderItems.size(); ++i) {
                    // Orders are appended after the anchor entries added above, so the index is
                    // shifted by offset. With 3 anchor entries, order 0 is added only if
                    // anchorOrderItems has 3 or fewer items.
                    if (anchorOrderItems.size() <= offset + i) {
                        ApplyOrderItem orderItem = orderItems.get(i);
                        floatItem = new FloatListItem(orderItem.id
                                , orderItem.orderVpName, null, true, true);
                        anchorOrderItems.add(floatItem);
                    }
                }
            }
            // Anchor packs come first, then orders, then single voices. With 2 packs, 1 order and
            // 3 voices, positions 0–1 are packs, 2 is the order and 3–5 are voices.
            mergedItems.clear();
            mergedItems.addAll(anchorOrderItems);
            mergedItems.addAll(ixmeLinItems);
            // A new adapter is built on every opening, so the list always reflects the store
            // contents read just above.
            mergedAdapter = new FloatFavoriteAdapter(mergedItems, R.layout.item_float_window);
            listView.setAdapter(mergedAdapter);
            listView.setOnItemClickListener(mergedItemClickListener);
        }
    }

    /**
     * Show my voice collection.
     */
    public void showMyVoicePanel() {
        originLayout.setVisibility(View.GONE);
        windowListLayout.setVisibility(View.VISIBLE);
        headlineButton.setText(StringUtils.getString(R.string.float_my_voice));
        try {
            // A new presenter is created on each opening; the click listener later uses it to
            // resolve file paths.
            myVoiceHelper = new MineVoicePresenter(getContext());
            myVoices = myVoiceHelper.getMineVoiceItems();

            // myVoices comes from the manager; an IOException shows the no-file layout.
            if (myVoices.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                noFileLayout.setVisibility(View.GONE);
                // The adapter and its click listener are attached only when at least one voice
                // exists, so myVoiceHelper is always set before a my-voices click is handled.
                myVoiceAdapter = new FloatMineVoiceAdapter(myVoices, R.layout.item_float_window);
                listView.setAdapter(myVoiceAdapter);
                listView.setOnItemClickListener(myVoiceItemClickListener);
            } else {
                listView.setVisibility(View.GONE);
                noFileLayout.setVisibility(View.VISIBLE);
            }
        } catch (IOException e) {
            e.printStackTrace();
            listView.setVisibility(View.GONE);
            noFileLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback of the first detail request; it replaces the adapter data with everything loaded so
     * far and leaves loadedCount unchanged.
     */
    private void loadPackDetails() {
        packDetailAdapter.setDataList(detailRequest.getDetailItems());
    }

    public int loadedCount = 0;
    /**
     * Each page adds to the loader's item list. If the first page gave 20 items and the next gives
     * 20 more, loadedCount goes from 0 to 40. A following page that adds nothing leaves the size
     * at 40, which equals loadedCount, so the list is marked as having no more.
     */
    public OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            detailRequest.nextPage(() -> {
                packDetailAdapter.setDataList(detailRequest.getDetailItems());
                // Ends the footer's loading state using the loader's current page index.
                detailList.refreshComplete(detailRequest.getPageIndex());
                if (loadedCount == detailRequest.getDetailItems().size()) {
                    detailList.setNoMore(true);
                }
                /* Remember how many items are loaded. */
                loadedCount = detailRequest.getDetailItems().size();
            });
        }
    };

    /**
     * Shows the voices of a favorite anchor pack or of a custom order.
     * @param item the clicked favorite entry
     * @param isGroup true for a custom order, false for an anchor pack
     */
    public void showDetail(FloatListItem item, boolean isGroup) {
        // Replaces the favorites list with the detail list inside the same panel; the back arrow
        // in onClick reverses this.
        listView.setVisibility(View.GONE);
        detailList.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutMgr = new LinearLayoutManager(getContext());
        detailList.setLayoutManager(layoutMgr);
        // Pull-to-refresh is turned off, so new data only comes through load-more paging.
        detailList.setPullRefreshEnabled(false);
        detailList.setOnLoadMoreListener(loadMoreListener);
        // Anchor packs page through a loader; orders already carry their voices in memory.
        if (!isGroup) {
            for (IxmeLinAnchorItem anchor : anchorPacks) {
                if (anchor.id == item.id) {
                    selectedAnchor = anchor;
                    break;
                }
            }
            // A new loader and adapter are made for each pack click, so pages from the previous
            // pack are not mixed in.
            detailRequest = new IxmeLinDetailLoader(getContext(), selectedAnchor);
            packDetailAdapter = new FloatIxriLioDetailAdapter(getContext());
            detailRequest.request(() -> loadPackDetails());
            detailAdapter = new LRecyclerViewAdapter(packDetailAdapter);
            detailAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    IxmeLinDetailItem detailItem = packDetailAdapter.getItem(position);
                    // Plays the clicked pack voice by its url and id through the host.
                    operationListener.onPlayDetail(detailItem.url, detailItem.id);
                }
            });
            detailList.setAdapter(detailAdapter);
        } else {
            orderVoiceAdapter = new FloatVoiceOrderDetailAdapter(getContext());
            ArrayList<MadeVoiceItem> voiceItems = new ArrayList<>();
            // The loop does not stop at a match, so the last order with the clicked id wins; with
            // no match, the detail list is shown empty.
            for (ApplyOrderItem order : orderItems) {
                if (order.id == item.id) {
                    voiceItems = (ArrayList<MadeVoiceItem>) order.voiceItems;
                }
            }
            orderVoiceAdapter.setDataList(voiceItems);
            detailAdapter = new LRecyclerViewAdapter(orderVoiceAdapter);
            detailList.setAdapter(detailAdapter);

            /* Order voices are shown at once, without paging */
            detailList.setLoadMoreEnabled(false);
            detailAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    MadeVoiceItem voiceItem = orderVoiceAdapter.getItem(position);
                    operationListener.onPlayOrder(voiceItem.sourceUrl);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing at all, including the visibility changes below.
        if (operationListener == null) {
            return;
        }
        switch (v.getId()) {
            // The back arrow steps back one level: from the detail list to the favorites list, or
            // from any list to the record controls with only the start button showing.
            case R.id.iv_float_back:
                /* Reset the paging state */
                loadedCount = 0;
                detailList.setNoMore(false);
                if (detailList.getVisibility() == VISIBLE) {
                    listView.setVisibility(VISIBLE);
                    detailList.setVisibility(GONE);
                } else {
                    originLayout.setVisibility(View.VISIBLE);
                    windowListLayout.setVisibility(View.GONE);
                    stopRecordLayout.setVisibility(View.GONE);
                    playRecordLayout.setVisibility(View.GONE);
                    stopPlayLayout.setVisibility(View.GONE);
                    startRecordLayout.setVisibility(View.VISIBLE);
                }
                // Playback is stopped on both back paths, so a detail voice does not keep playing
                // after leaving its list.
                operationListener.onStopPlay();
                break;
            case R.id.iv_float_expand:
            case R.id.tv_float_expand:
                // Reports an analytics event before the host shows the window.
                EventReporter.reportEventWithUmeng("2009001", "显示小悬浮窗次数");
                operationListener.onShow();
                /* Start again from the original sound */
                effectIndex = 0;
                backgroundEffectIndex = 0;
                break;
            case R.id.tv_real_time_button:
                operationListener.onRealTime();
                break;
            case R.id.rl_float_start_record:
                EventReporter.reportEventWithUmeng("2009003", "悬浮窗点击录音");
                /* Only the stop button stays visible while recording */
                startRecordLayout.setVisibility(View.GONE);
                playRecordLayout.setVisibility(View.GONE);
                stopPlayLayout.setVisibility(View.GONE);

                stopRecordLayout.setVisibility(View.VISIBLE);
                operationListener.onStartRecord();
                break;
            case R.id.rl_float_stop_record:
                // After recording, only the play button stays; the effect buttons replace
                // favorites and my voices, and the text back button replaces close.
                stopRecordLayout.setVisibility(View.GONE);
                playRecordLayout.setVisibility(View.VISIBLE);
                startRecordLayout.setVisibility(View.GONE);
                stopPlayLayout.setVisibility(View.GONE);

                favoriteText.setVisibility(View.GONE);
                mineVoiceText.setVisibility(View.GONE);
                effectChangeText.setVisibility(View.VISIBLE);
                backgroundEffectText.setVisibility(View.VISIBLE);
                closeText.setVisibility(View.GONE);
                backText.setVisibility(View.VISIBLE);
                operationListener.onStopRecord();
                break;
            case R.id.rl_float_play_record:
                // Clears a pending back, so this playback's finished report shows the stop-play
                // button again in updatePlayState.
                playbackBackPending = false;
                operationListener.onPlayRecord();
                break;
            case R.id.rl_float_stop_play:
                operationListener.onStopPlay();
                // The host is told first, then the buttons flip back to play if stop-play was
                // showing.
                hideStopPlay();
                break;
            case R.id.tv_float_effect_change:
                EventReporter.reportEventWithUmeng("2009004", "悬浮窗点击切换音效");
                operationListener.onChangeEffect();
                break;
            case R.id.tv_float_background_effect_change:
                EventReporter.reportEventWithUmeng("2009009", "悬浮窗点击切换背景音效次数");
                operationListener.onChangeBackground();
                break;
            case R.id.tv_float_favorite:
                EventReporter.reportEventWithUmeng("2009007", "悬浮窗点击我的收藏按钮");
                operationListener.onShowFavorite();
                break;
            case R.id.tv_float_back:
                // If a playback is running, it is stopped before leaving the playback controls.
                if (stopPlayLayout.getVisibility() == VISIBLE) {
                    stopPlayLayout.setVisibility(View.GONE);
                    operationListener.onStopPlay();
                    hideStopPlay();
                }
                // Marks that the user left playback, so a late finished report from the player
                // does not bring back the stop-play button.
                playbackBackPending = true;
                backText.setVisibility(View.GONE);
                playRecordLayout.setVisibility(View.GONE);
                stopRecordLayout.setVisibility(View.GONE);
                effectChangeText.setVisibility(View.GONE);
                backgroundEffectText.setVisibility(View.GONE);
                startRecordLayout.setVisibility(View.VISIBLE);
                favoriteText.setVisibility(View.VISIBLE);
                mineVoiceText.setVisibility(View.VISIBLE);
                closeText.setVisibility(View.VISIBLE);
                operationListener.onBack();
                break;
            case R.id.tv_float_close:
                EventReporter.reportEventWithUmeng("2009010", "悬浮窗点击退出按钮");
                operationListener.onClose();
                /* Start again from the original sound */
                effectIndex = 0;
                backgroundEffectIndex = 0;
                break;
            case R.id.tv_float_mine_voice:
                EventReporter.reportEventWithUmeng("2009005", "悬浮窗点击我的声音按钮");
                operationListener.onShowMyVoice();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While locked, every event is consumed, so the root view neither drags nor receives
        // clicks.
        if (isTouchLocked) {
            return true;
        }
        // getAction is read without masking, so multi-touch pointer actions fall through to the
        // default branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the press point as the start of the first drag step.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveRawX = event.getRawX();
                moveRawY = event.getRawY();
                // Each move event shifts the window right away, so the window follows the finger
                // step by step.
                moveWindow();
                break;
            case MotionEvent.ACTION_UP:
                // Touch slop is the distance the platform treats as a drag rather than a tap.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

                if ((Math.abs(touchUpX - touchDownX) > slop) || (Math.abs(touchUpY - touchDownY) > slop)) {
                }
                break;
            default:
                break;
        }
        // Returning false lets the clickable root view handle the same events as well.
        return false;
    }

    /**
     * Moves the floating window by the drag offset.
     */
    public final void moveWindow() {
        // If the last point was 100 and the finger is now at 112, deltaX is 12, the window moves
        // right by 12, and 112 becomes the base for the next step.
        deltaX = moveRawX - downRawX;
        deltaY = moveRawY - downRawY;
        // The compound assignment narrows the float sum back to the int field, so a position of 50
        // with a delta of 2.7 becomes 52.
        layoutParams.x += deltaX;
        layoutParams.y += deltaY;

        // The window manager applies the new position to this view, which must already be attached
        // to it with these params.
        windowManager.updateViewLayout(this, layoutParams);
        downRawX = moveRawX;
        downRawY = moveRawY;
    }

    /**
     * Hides the stop-play button and shows the play button again.
     */
    public void hideStopPlay() {
        // It acts only while stop-play is visible, so a second call changes nothing.
        if (stopPlayLayout.getVisibility() == VISIBLE) {
            stopPlayLayout.setVisibility(View.GONE);
            playRecordLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Add listeners.
     */
    public void setListener(OperationListener listener) {
        operationListener = listener;
    }

    /**
     * Shows the given time in the duration label, formatted by TimeUtils.formatTime.
     */
    public void setTimer(int time) {
        voiceTimeText.setText(TimeUtils.formatTime(time));
    }

    /**
     * While playback runs, the play title shows the raw status number. On finish, the title goes
     * back to the play label and the stop-play button is shown, unless the user pressed back, in
     * which case only the title is reset.
     */
    public void updatePlayState(int status, boolean isFinished) {
        if (isFinished) {
            if (playbackBackPending) {
                playbackBackPending = false;
                playTitleText.setText(StringUtils.getString(R.string.float_play));
                return;
            }
            stopPlayLayout.setVisibility(View.VISIBLE);
            playRecordLayout.setVisibility(View.GONE);
            playTitleText.setText(StringUtils.getString(R.string.float_play));
        } else {
            playTitleText.setText(String.valueOf(status));
        }
    }

    /**
     * Drops the processed file kept on every voice effect, so a new recording is processed again.
     */
    public void stopAllEffects() {
        // Nothing is done before nextEffect has loaded the list.
        if (effectList == null) {
            return;
        }

        for (int i = 0; i < effectList.size(); i++) {
            BaseVoiceEffectItem item = effectList.get(i);
            // Drops each effect's processed audio file so the next playback processes the new
            // recording again.
            item.setEffectsAudioFile(null);
        }
    }

    /**
     * Handles clicks on the favorites list.
     */
    public AdapterView.OnItemClickListener mergedItemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Without a listener, a list click has no effect.
            if (operationListener == null) {
                return;
            }
            /* Anchor packs and orders open their details; single voices are played directly */
            FloatListItem item = (FloatListItem) parent.getAdapter().getItem(position);
            // Orders are anchor-type entries with isOrder set; showDetail is told which kind so it
            // knows where to look up the id.
            if (item.isAnchor) {
                if (item.isOrder) {
                    showDetail(item, true);
                } else {
                    showDetail(item, false);
                }
            } else {
                operationListener.onPlayDetail(item.url, item.id);
            }
        }
    };

    /**
     * Handles clicks on my voices.
     */
    public AdapterView.OnItemClickListener myVoiceItemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The analytics event is reported even when no listener is set.
            EventReporter.reportEventWithUmeng("2009006", "悬浮窗我的声音播放语音");
            if (operationListener != null) {
                MineVoiceItem myVoice = (MineVoiceItem) parent.getAdapter().getItem(position);
                // The presenter turns the clicked item into a file path, which the host then
                // plays.
                operationListener.onPlayVoice(myVoiceHelper.getFilePath(myVoice));
            }
        }
    };

    /**
     * Callbacks the host implements for every action of this panel; onClick and both item
     * listeners call them only while a listener is set.
     */
    public interface OperationListener {
        void onShow();
        void onClose();
        void onBack();
        void onPlayVoice(String pathname);
        void onShowMyVoice();
        void onStartRecord();
        void onStopRecord();
        void onPlayRecord();
        void onStopPlay();
        void onChangeEffect();
        void onChangeBackground();
        void onRealTime();

        /** Shows the favorites list. */
        void onShowFavorite();
        /** Plays a voice of a voice pack. */
        void onPlayDetail(String url, int projectId);
        /** Plays a voice of a custom order. */
        void onPlayOrder(String url);
    }
}
