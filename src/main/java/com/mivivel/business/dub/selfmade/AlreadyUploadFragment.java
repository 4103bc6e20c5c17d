/*
 * Shows the user's uploaded voice packs in a three-column grid with pull-to-refresh and load-more,
 * and swaps in an empty-state layout when there are no items. initData builds the list and asks
 * the SelfMadePackageManager for the first page. The first load, refresh (lastPage) and load-more
 * (nextPage) callbacks all read presenter.getSelfMadeItems() and push that list into the adapter.
 * Tapping an item opens SelfMadeActivity with the pack's id, name, category and picture, unless
 * its status is 0 or 2, in which case only a toast is shown. onResume runs initData again while
 * the adapter is empty.
 */
package com.mivivel.business.dub.selfmade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.business.dub.selfmade.madevp.SelfMadeActivity;
import com.mivivel.voice.R;

import com.mivivel.base.BaseFragment;
import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import app.dub.selfmade.SelfMadePackageAdapter;
import app.dub.selfmade.SelfMadePackageManager;
import app.common.UiUtils;
import app.service.EventReporter;
import app.service.ToastHelper;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;

/**
 * @description: 已经上传的语音包
 */
public class AlreadyUploadFragment extends BaseFragment {

    /**
     * Created only when null, so the same instance serves the first load, refresh, paging and
     * later initData reruns.
     */
    private SelfMadePackageManager presenter;

    private LRecyclerView lrvSelfMadeAnchor;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private SelfMadePackageAdapter adapter;
    private LinearLayout llNull;

    /**
     * Item count seen after the previous load-more; refresh never resets it. When a load-more
     * leaves the count unchanged, the footer switches to the no-more state.
     */
    private int nowCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_yet_upload);

        initData();
    }

    /**
     * Each call builds a new adapter pair and rebinds every listener, but keeps the presenter. It
     * is called from onCreate and from onResume while the list is empty.
     */
    private void initData() {
        if (presenter == null){
            presenter = new SelfMadePackageManager(getContext());
        }
        lrvSelfMadeAnchor = findViewById(R.id.lrv_self_made_anchor);
        llNull = findViewById(R.id.ll_data_null);
        adapter = new SelfMadePackageAdapter(getContext());
        recyclerViewAdapter = new LRecyclerViewAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        lrvSelfMadeAnchor.setLayoutManager(layoutManager);

        lrvSelfMadeAnchor.setOnRefreshListener(refreshListener);
        lrvSelfMadeAnchor.setOnLoadMoreListener(loadMoreListener);
        recyclerViewAdapter.setOnItemClickListener(itemListener);

        lrvSelfMadeAnchor.setAdapter(recyclerViewAdapter);
        lrvSelfMadeAnchor.setFooterViewHint(UiUtils.getStringById(R.string.loading_tips), UiUtils.getStringById(R.string.no_more_tips),
                UiUtils.getStringById(R.string.net_error_tips));
        // The callback fires when the presenter has data ready, and judgeItems then chooses
        // between the grid and the empty layout. The cast assumes getSelfMadeItems returns an
        // ArrayList.
        presenter.requestAlreadyUpload(
                new OnUpdateDataCallback() {
                    @Override
                    public void onFinish() {
                        ArrayList<SelfMadeItem> items = (ArrayList<SelfMadeItem>) presenter.getSelfMadeItems();
                        judgeItems(items);

                    }
                });
    }

    /**
     * A null or empty list shows llNull, hides the grid and leaves the adapter's earlier items
     * untouched. Otherwise the grid is shown and the adapter's contents are replaced.
     */
    private void judgeItems(ArrayList<SelfMadeItem> items) {
        if (items != null && items.size() > 0) {
            llNull.setVisibility(View.GONE);
            lrvSelfMadeAnchor.setVisibility(View.VISIBLE);
            adapter.setItems(items);
            recyclerViewAdapter.notifyDataSetChanged();
        } else {
            llNull.setVisibility(View.VISIBLE);
            lrvSelfMadeAnchor.setVisibility(View.GONE);
        }
    }

    private OnItemClickListener itemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (adapter == null) {
                return;
            }

            SelfMadeItem item = (SelfMadeItem) adapter.getItem(position);
            int status = item.status;
            // Items with status 0 or 2 have no detail to open, so only a toast appears. The click
            // is still reported below.
            if (status == 0 || status == 2) {
                ToastHelper.showToast(StringUtils.getString(R.string.toast_status_no_detail));
            } else {
                Intent intent = new Intent(getContext(), SelfMadeActivity.class);
                Bundle bundle = new Bundle();
                // EXIT_UPLOADED marks an uploaded pack; YetUploadFragment passes EXIT_SAVED and
                // the serialized item instead.
                bundle.putInt("exitType", SelfMadeActivity.EXIT_UPLOADED);
                bundle.putInt("vpid", item.id);
                bundle.putString("vpName", item.title);
                bundle.putInt("categoryId", item.categoryId);
                bundle.putString("picPath", item.picPath);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            // Reported on every click, whether or not an activity was started.
            EventReporter.reportEventWithUmeng("2018001", "已上传点击item项次数");

        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // When lastPage finishes, refreshItems replaces the list and closes the refresh header
            // with the presenter's current page index.
            presenter.lastPage(() -> refreshItems());
        }

        private void refreshItems() {
            ArrayList<SelfMadeItem> items = (ArrayList<SelfMadeItem>) presenter.getSelfMadeItems();
            judgeItems(items);
            lrvSelfMadeAnchor.refreshComplete(presenter.getPageIndex());
        }
    };

    /**
     * 加载更多
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // When nextPage finishes, appendItems gives the adapter the full list the presenter
            // now returns, not only the new page.
            presenter.nextPage(() -> appendItems());
        }

        private void appendItems() {
            adapter.setItems((ArrayList<SelfMadeItem>) presenter.getSelfMadeItems());
            lrvSelfMadeAnchor.refreshComplete(presenter.getPageIndex());
            // Example: nowCount is 20 and the list still holds 20 after nextPage, so nothing new
            // arrived and setNoMore(true) stops further loading.
            if (nowCount == presenter.getSelfMadeItems().size()){
                lrvSelfMadeAnchor.setNoMore(true);
            }
            nowCount = presenter.getSelfMadeItems().size();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when an adapter exists and holds no items, for example after the first
        // request came back empty.
        if (adapter != null && adapter.getItemCount() == 0){
            initData();
        }
    }
}
