/*
 * Builds a full-width overlay panel that sits at the bottom of the screen and is added straight to
 * the WindowManager. The panel has two swipeable pages: a grid of voice effects, whose selection
 * is saved in a multi-process MMKV store, and a list of favorites. The tab titles, pager and dot
 * indicators are kept in step through selectedTab and applyTabSelection. show() attaches rootView
 * and reloads the favorites. Tapping an anchor favorite swaps in a paged detail list fed by
 * IxmeLinDetailLoader, and the expand icon then works as a back button. Play requests and closing
 * are reported to the OperationListener.
 */
package com.mivivel.business.floatwindow.RealTimeFloat;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.R;
import com.tencent.mmkv.MMKV;

import ixrilio.list.FavoriteStore;
import com.mivivel.business.floatwindow.FloatListItem;
import app.ixrilio.detail.IxmeLinDetailLoader;

import java.util.ArrayList;
import java.util.List;

public class RealTimeFloatView extends RelativeLayout {
    /**
     * Callbacks to the owner of the panel. onPlay receives the url and id of a tapped favorite
     * detail or of an item in an anchor's detail list. onClose fires after the panel has removed
     * itself from the window.
     */
    public interface OperationListener {
        void onPlay(String url, int id);

        void onClose();
    }

    /**
     * Content of the overlay window. This RelativeLayout never adds rootView as a child; show()
     * hands rootView to the WindowManager instead.
     */
    public View rootView;
    public ImageView controlIcon;
    public ImageView expandIcon;
    public TextView tabTitle1;
    public TextView tabTitle2;
    public ViewPager controlPager;
    public LinearLayout indicatorLayout;
    public TextView actionText;
    public ListView anchorListView;
    public LRecyclerView detailListView;
    public RelativeLayout emptyView;

    /**
     * Fixed order: index 0 is the effects page and index 1 is the favorites page. The tab numbers
     * 0 and 1 used throughout rely on this order.
     */
    public List<View> pages;
    public ImageView[] indicators;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public OperationListener operationListener;
    /**
     * Anchors come first, then details. This is the list backing the favorites ListView, so click
     * positions index into it.
     */
    public ArrayList<FloatListItem> mergedListItems;
    public ArrayList<FloatListItem> detailListItems;
    public ArrayList<FloatListItem> anchorListItems;
    public ArrayList<IxmeLinDetailItem> ixmeLinDetails;
    public ArrayList<IxmeLinAnchorItem> ixmeLinAnchors;
    public IxmeLinAnchorItem selectedAnchor;
    public FloatRealTimeDetailAdapter detailAdapter;
    public IxmeLinDetailLoader detailLoader;

    /**
     * 0 for the effects tab and 1 for the favorites tab. Callers set it before calling
     * applyTabSelection, which reads this field rather than its argument for the icon and pager.
     */
    public int selectedTab = 0;
    // true while the second tab shows an anchor's detail list
    public boolean detailShown = false;
    public LRecyclerViewAdapter detailRecyclerAdapter;
    // number of detail items loaded so far, used to detect the last page
    public int detailPage = 0;

    public RealTimeFloatView(Context context) {
        super(context);
        initViews(context);
    }

    public RealTimeFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RealTimeFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        // The WindowManager comes from the view's own context. The parameter is then swapped for
        // the application context, which is used for all inflation below.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        context = context.getApplicationContext();

        rootView = LayoutInflater.from(context).inflate(R.layout.view_float_real_time_operation, null);
        controlIcon = rootView.findViewById(R.id.iv_float_control);
        LinearLayout linearLayout = rootView.findViewById(R.id.ll_control_layout);
        expandIcon = rootView.findViewById(R.id.iv_float_expand);

        tabTitle1 = rootView.findViewById(R.id.tv_tab_title1);
        tabTitle2 = rootView.findViewById(R.id.tv_tab_title2);
        controlPager = rootView.findViewById(R.id.vp_float_control);
        indicatorLayout = rootView.findViewById(R.id.ll_indicator_layout);

        actionText = rootView.findViewById(R.id.tv_action);
        SpannableStringBuilder style = new SpannableStringBuilder();
        // The span below covers offsets 10 to 16 of this 16-character prompt, which is its last
        // six characters. Editing the text means updating those offsets.
        style.append("已选中变声特效，点击开始实时变声");

        // 点击实时变声字
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Tapping the highlighted part of the prompt closes the panel through the same
                // path as the close icon.
                RealTimeFloatView.this.dismissView();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#0066FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionText.setText(style);

        // Without LinkMovementMethod the ClickableSpan receives no taps. The transparent highlight
        // color set next removes the pressed-state background on the span.
        actionText.setMovementMethod(LinkMovementMethod.getInstance());
        actionText.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));

        setupPager(context);
        bindListeners();
    }

    /**
     * pager
     */
    public final void setupPager(Context context) {
        createPages(context);
        controlPager.setAdapter(new FloatRealTimeTabAdapter(pages));
        createIndicators(pages.size());
    }

    /**
     * pages
     */
    public final void createPages(Context context) {
        pages = new ArrayList<>();
        // page1: view_float_voice_effects
        View voiceEffectsView = View.inflate(context, R.layout.view_float_voice_effects, null);
        RecyclerView mLvEffectsList = voiceEffectsView.findViewById(R.id.rv_float_effects_list);
        List<String> effectsList = new ArrayList<>();
        effectsList = RealTimeVoiceDataConstant.voiceEffectsNameList;
        // Three columns per row.
        mLvEffectsList.setLayoutManager(new GridLayoutManager(context, 3));
        // Opened in multi-process mode so that "voice_id" is shared with other processes. The grid
        // is preselected with the stored id, or 0 if none is stored, and each new selection is
        // written back immediately.
        MMKV mmkv = MMKV.mmkvWithID("InterProcessKV", MMKV.MULTI_PROCESS_MODE);
        VoiceEffectsChooseAdapter effectsAdapter = new VoiceEffectsChooseAdapter(context, effectsList, mmkv.decodeInt("voice_id", 0));
        mLvEffectsList.setAdapter(effectsAdapter);
        effectsAdapter.setOnEffectsSelectListener(voiceId -> {
            mmkv.encode("voice_id", voiceId);
        });

        // page2: view_float_voice_package
        View ixriLioView = View.inflate(context, R.layout.view_float_voice_package, null);
        anchorListView = ixriLioView.findViewById(R.id.lv_float_window);
        detailListView = ixriLioView.findViewById(R.id.lrv_float_detail);
        emptyView = ixriLioView.findViewById(R.id.rl_float_window_no_file);

        pages.add(voiceEffectsView);
        pages.add(ixriLioView);
    }

    /**
     * indicators
     */
    public final void createIndicators(int size) {
        indicators = new ImageView[size];
        // The first dot starts as selected, matching the pager's initial page 0. Each later dot
        // gets a 40-pixel left margin, so with two pages there is one 40 px gap.
        for (int i = 0; i < indicators.length; i++) {
            // item
            ImageView imageView = new ImageView(getContext());
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.bg_float_choosed_point_3);
            } else {
                imageView.setBackgroundResource(R.drawable.bg_float_normal_point_3);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (i != 0) ? (40) : 0;
            layoutParams.rightMargin = 0;
            indicators[i] = imageView;
            indicatorLayout.addView(imageView, layoutParams);
        }
    }

    /**
     * listeners
     */
    public final void bindListeners() {
        controlIcon.setOnClickListener(this::onCloseClick);
        expandIcon.setOnClickListener(this::onExpandClick);
        tabTitle1.setOnClickListener(this::onTabOneClick);
        tabTitle2.setOnClickListener(this::onTabTwoClick);
        controlPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update selectedTab before applyTabSelection, because applyTabSelection
                // reads the field. Only this path moves the dot indicators; tab-title clicks reach
                // here through the pager's page change.
                selectedTab = position;
                applyTabSelection(position);
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * tab title
     */
    private void onTabOneClick(View view) {
        selectedTab = 0;
        applyTabSelection(0);
    }

    private void onTabTwoClick(View view) {
        selectedTab = 1;
        applyTabSelection(1);
    }

    /**
     * icon click
     */
    private void onCloseClick(View view) {
        dismissView();
    }

    private void onExpandClick(View view) {
        // On the effects tab, or on the favorites tab while the anchor list is showing, the icon
        // means close. Otherwise it means back: the detail list is hidden, its paging state is
        // reset and the icon returns to the close image.
        if (selectedTab == 0 || !detailShown) {
            dismissView();
            return;
        }
        detailShown = false;
        resetDetailState();
        updateExpandIcon(selectedTab);
    }

    public final void applyTabSelection(int tab) {
        // Uses selectedTab, not tab, so the caller must assign selectedTab first. A click on tab 2
        // sets it to 1, updates the icon, moves the pager to page 1 and then restyles the titles.
        updateExpandIcon(selectedTab);
        controlPager.setCurrentItem(selectedTab);
        switch (tab) {
            case 0:
                tabTitle1.setTextColor(Color.parseColor("#FFFFFF"));
                tabTitle2.setTextColor(Color.parseColor("#333333"));
                tabTitle1.setBackgroundColor(Color.parseColor("#6A82FF"));
                tabTitle2.setBackgroundColor(Color.parseColor("#FFFFFF"));
                actionText.setVisibility(View.VISIBLE);
                break;
            case 1:
                tabTitle1.setTextColor(Color.parseColor("#333333"));
                tabTitle2.setTextColor(Color.parseColor("#FFFFFF"));
                tabTitle1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tabTitle2.setBackgroundColor(Color.parseColor("#6A82FF"));
                actionText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * indicators
     */
    public final void updateIndicator(int position) {
        // Exactly one dot gets the selected drawable. A position outside the array leaves every
        // dot in the normal state.
        for (int i = 0; i < indicators.length; i++) {
            if (i != position) {
                indicators[i].setBackgroundResource(R.drawable.bg_float_normal_point_3);
            } else {
                indicators[i].setBackgroundResource(R.drawable.bg_float_choosed_point_3);
            }
        }
    }

    public final void dismissView() {
        // Requires a prior show(), because rootView is removed from the WindowManager before the
        // listener is told about the close.
        removeFromWindow();
        OperationListener listener = operationListener;
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * expand icon
     */
    public final void updateExpandIcon(int tab) {
        switch (tab) {
            case 0:
                detailShown = false;
                break;
            case 1:
                // On the favorites tab the icon follows what is actually visible: the back icon
                // while the detail list is on screen, the close icon otherwise.
                detailShown = detailListView.getVisibility() == View.VISIBLE;
                break;
        }
        int icon = detailShown ? R.drawable.ic_float_real_time_back : R.drawable.ic_float_real_time_close;
        expandIcon.setImageResource(icon);
    }

    private void getPage2Data() {
        // Reset first so that each show() starts on the anchor list, with paging state cleared,
        // before the favorites are read again.
        resetDetailState();
        updateExpandIcon(selectedTab);
        mergedListItems = new ArrayList<>();
        detailListItems = new ArrayList<>();
        anchorListItems = new ArrayList<>();
        ixmeLinDetails = FavoriteStore.getFavoriteDetails();
        ixmeLinAnchors = FavoriteStore.getFavoriteAnchors();
        // With no favorites of either kind, the empty view replaces the list and the previous
        // adapter stays in place.
        if (areBothEmpty(ixmeLinDetails, ixmeLinAnchors)) {
            anchorListView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
            return;
        }
        anchorListView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        if (ixmeLinDetails != null) {
            for (int i = 0; i < ixmeLinDetails.size(); i++) {
                if (detailListItems.size() <= i) {
                    IxmeLinDetailItem detailItem = ixmeLinDetails.get(i);
                    // Details are built with the fourth argument false and anchors with true. The
                    // click listener branches on isAnchor to decide between opening an anchor and
                    // playing.
                    detailListItems.add(new FloatListItem(detailItem.id, detailItem.title, detailItem.url,
                            false, false));
                }
            }
        }
        if (ixmeLinAnchors != null) {
            for (int i = 0; i < ixmeLinAnchors.size(); i++) {
                if (anchorListItems.size() <= i) {
                    IxmeLinAnchorItem anchorItem = ixmeLinAnchors.get(i);
                    anchorListItems.add(new FloatListItem(anchorItem.id, anchorItem.title, null,
                            true, false));
                }
            }
        }
        mergedListItems.clear();
        mergedListItems.addAll(anchorListItems);
        mergedListItems.addAll(detailListItems);
        // adapter
        // listview
        FloatRealTimeFavoriteAdapter bsAdapter = new FloatRealTimeFavoriteAdapter(mergedListItems,
                R.layout.item_float_voice_package_out_list);
        anchorListView.setAdapter(bsAdapter);
        anchorListView.setOnItemClickListener(anchorItemClickListener);
    }

    public final boolean areBothEmpty(List<IxmeLinDetailItem> details,
                                      List<IxmeLinAnchorItem> anchors) {
        // Null counts as empty. For example, null details with one anchor returns false, so the
        // list is shown.
        boolean detailEmpty = details == null || details.size() == 0;
        boolean anchorEmpty = anchors == null || anchors.size() == 0;
        return detailEmpty && anchorEmpty;
    }

    /**
     * anchorListItem
     */
    public AdapterView.OnItemClickListener anchorItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // With no listener set, taps do nothing at all, including taps on anchors that would
            // otherwise open their detail list.
            if (operationListener == null) {
                return;
            }
            // The item is read from the adapter at the tapped position, which is its position in
            // mergedListItems.
            FloatListItem clickedItem = (FloatListItem) adapterView.getAdapter().getItem(i);
            if (clickedItem.isAnchor) {
                showAnchorDetail(clickedItem);
                return;
            }
            operationListener.onPlay(clickedItem.url, clickedItem.id);
        }
    };

    /**
     * anchor
     */
    public void showAnchorDetail(FloatListItem anchor) {
        // find anchorItem via anchor
        for (IxmeLinAnchorItem anchorItem : ixmeLinAnchors) {
            if (anchorItem.id == anchor.id) {
                selectedAnchor = anchorItem;
                break;
            }
        }
        //  list
        anchorListView.setVisibility(GONE);
        detailListView.setVisibility(VISIBLE);
        // detailListView
        detailLoader = new IxmeLinDetailLoader(getContext(), selectedAnchor);
        detailAdapter = new FloatRealTimeDetailAdapter(getContext());
        detailLoader.request(this::bindDetailData);
        LinearLayoutManager recyclerManager = new LinearLayoutManager(getContext());
        detailListView.setLayoutManager(recyclerManager);
        // Only load-more paging is used. Pull-to-refresh is turned off because the first page
        // comes from request() above.
        detailListView.setPullRefreshEnabled(false);
        detailListView.setOnLoadMoreListener(loadMoreListener);
        // detailItem  voice list
        detailRecyclerAdapter = new LRecyclerViewAdapter(detailAdapter);
        detailRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is passed straight to detailAdapter.getItem.
                IxmeLinDetailItem item = detailAdapter.getItem(position);
                operationListener.onPlay(item.url, item.id);
            }

        });
        detailListView.setAdapter(detailRecyclerAdapter);
        // The detail list is visible by now, so on the favorites tab this switches the icon to
        // back.
        updateExpandIcon(selectedTab);
    }

    private void bindDetailData() {
        // Replaces the adapter's contents with every item the loader has gathered so far.
        detailAdapter.setItems(detailLoader.getDetailItems());
    }

    /**
     * detail
     */
    public final void resetDetailState() {
        // Clearing the counter and the no-more flag lets the next anchor opened page from the
        // start again.
        detailPage = 0;
        detailListView.setNoMore(false);
        if (detailListView.getVisibility() == VISIBLE) {
            anchorListView.setVisibility(VISIBLE);
            detailListView.setVisibility(GONE);
        }
    }

    public OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Asks the loader for the next page; updatePage runs when that page arrives.
            detailLoader.nextPage(this::updatePage);
        }

        private void updatePage() {
            detailAdapter.setItems(detailLoader.getDetailItems());
            // The loader's page index is passed on to the list widget after each page arrives.
            detailListView.refreshComplete(detailLoader.getPageIndex());
            // no new items since the last page means the list is complete
            if (detailPage == detailLoader.getDetailItems().size()) {
                detailListView.setNoMore(true);
            }
            detailPage = detailLoader.getDetailItems().size();
        }
    };

    public void show() {
        // Fresh params are built on every show(). The panel spans the full width, wraps its height
        // and sits at the bottom of the screen.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        // From API 26 on, app overlays use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = 1;
        // NOT_FOCUSABLE keeps keyboard focus away from the panel. NOT_TOUCH_MODAL lets touches
        // outside the panel pass to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowManager.addView(rootView, layoutParams);
        // The favorites are reloaded each time the panel is shown, after rootView has been
        // attached.
        getPage2Data();
    }

    public void removeFromWindow() {
        // Throws if rootView is not currently attached, so calls must be paired with a preceding
        // show().
        windowManager.removeView(rootView);
    }

    public void setOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }
}
