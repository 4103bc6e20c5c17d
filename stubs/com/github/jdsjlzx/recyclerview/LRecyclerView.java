// Replacement for LRecyclerView (not served by Maven Central): a RecyclerView with pull-to-refresh and load-more at the end.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {
    /** How far, in dp, the list must be pulled down at its top to refresh. */
    private static final float PULL_DISTANCE_DP = 64f;

    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private String loadingHint = "Loading…";
    private String noMoreHint = "No more";
    private LRecyclerViewAdapter wrapper;
    private float pullStartY = -1f;

    public LRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !canScrollVertically(1)) {
                    // Posted: a scroll callback may run inside a layout pass, where the adapter may not change.
                    post(LRecyclerView.this::startLoadMore);
                }
            }
        });
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        wrapper = adapter instanceof LRecyclerViewAdapter ? (LRecyclerViewAdapter) adapter : null;
        if (wrapper != null) {
            wrapper.attach(this);
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            loadingMore = false;
        }
        footerChanged();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Texts of the footer while a page loads, when there is no more, and on a network error. */
    public void setFooterViewHint(String loading, String noMore, String noNetWork) {
        loadingHint = loading;
        noMoreHint = noMore;
        footerChanged();
    }

    /** Ends the refresh or page load that is running; the list may load more again. */
    public void refreshComplete(int pageSize) {
        refreshing = false;
        loadingMore = false;
        footerChanged();
    }

    /** With true, the end of the list shows the no-more hint and asks for no further page. */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        footerChanged();
    }

    private void refresh() {
        if (!pullRefreshEnabled || refreshListener == null || refreshing) {
            return;
        }
        refreshing = true;
        noMore = false;
        loadingMore = false;
        footerChanged();
        refreshListener.onRefresh();
    }

    private void startLoadMore() {
        if (!loadMoreEnabled || loadMoreListener == null || loadingMore || noMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerChanged();
        loadMoreListener.onLoadMore();
    }

    /** The footer's text, or null when no footer shows. */
    String footerText() {
        if (!loadMoreEnabled) {
            return null;
        }
        if (noMore) {
            return noMoreHint;
        }
        return loadingMore ? loadingHint : null;
    }

    private void footerChanged() {
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    /** Watches every touch before the items see it, so a pull that starts on an item counts too. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (pullRefreshEnabled && refreshListener != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pullStartY = canScrollVertically(-1) ? -1f : e.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pullStartY < 0 && !canScrollVertically(-1)) {
                        pullStartY = e.getY();
                    }
                    if (pullStartY >= 0) {
                        setTranslationY(Math.max(0f, (e.getY() - pullStartY) / 2f));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean pulled = pullStartY >= 0
                            && e.getY() - pullStartY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                    pullStartY = -1f;
                    setTranslationY(0f);
                    if (pulled && e.getActionMasked() == MotionEvent.ACTION_UP) {
                        refresh();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(e);
    }
}
