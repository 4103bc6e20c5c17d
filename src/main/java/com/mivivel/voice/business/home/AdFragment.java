/*
 * Shows a vertically scrolling, paged feed of Baidu native content items for one channel, asking
 * for the next page when the list scrolls to its end. onCreate builds the list and the
 * NativeCPUManager, then requests page 1 at once. The fragment is the manager's listener, so each
 * page arrives in onAdLoaded and is appended to the adapter. Request options are applied before
 * the first request only. A row click is handed to its item, and a package-status callback redraws
 * the list when it matches a download-type item from the latest page.
 */
package com.mivivel.voice.business.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import shared.recycler.core.listener.LoadMoreListener;
import shared.recycler.core.adapter.WrapperAdapter;
import shared.app.core.base.BaseFragment;
import shared.app.core.business.home.AdListAdapter;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.nativecpu.CPUAdRequest;
import com.baidu.mobads.nativecpu.IBasicCPUData;
import com.baidu.mobads.nativecpu.NativeCPUManager;
import com.baidu.mobads.production.BaiduXAdSDKContext;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;

public class AdFragment extends BaseFragment implements NativeCPUManager.CPUAdListener {

    private WrapperAdapter wrapperAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private LRecyclerView recyclerView;
    private AdListAdapter adapter;
    private NativeCPUManager cpuManager;

    /**
     * Each AdFragment instance keeps its own page counter and first-load flag.
     */
    private int currentPage = 1;
    private boolean firstLoad = true;
    /**
     * Holds only the list from the latest onAdLoaded call, not every page shown; the adapter keeps
     * the accumulated rows, so onAdStatusChanged only looks at the most recent page.
     */
    private ArrayList<IBasicCPUData> adList = new ArrayList<>();
    /**
     * Zero means no channel was passed in; loadAdPage swaps it for a fixed channel before each
     * request.
     */
    private int channelId = 0;

    public AdFragment() {
    }

    public AdFragment(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_home_ad_detail);
        // HTTPS support is switched on in the SDK settings before setupViews creates the manager.
        AdSettings.setSupportHttps(true);
        setupViews();
        // The first page is requested as soon as the views exist; later pages come only from
        // loadMoreListener.
        loadAdPage(currentPage, channelId);
    }

    private void setupViews() {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        adapter = new AdListAdapter(getActivity());
        adapter.setOnAdRecycleViewItemClickListener(new AdListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the inner adapter's list, so the clicked row maps to the
                // item that must handle its own click.
                IBasicCPUData nrAd = (IBasicCPUData) adapter.getDataList().get(position);
                nrAd.handleClick(view);
            }
        });

        wrapperAdapter = new WrapperAdapter(adapter);

        recyclerView = findViewById(R.id.rv_ad_floor);
        // Only load-more is wired: with pull-to-refresh off, pages are appended and never
        // reloaded.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setOnLoadMoreListener(loadMoreListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);

        // Passing this fragment as the listener routes load results and status events to the
        // callbacks below.
        cpuManager = new NativeCPUManager(getContext(), "YOUR_BAIDU_APP_ID", this);
    }

    private LoadMoreListener loadMoreListener =new LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The counter is raised before the request, so the first scroll to the end asks for
            // page 2, the next for page 3.
            currentPage++;
            loadAdPage(currentPage, channelId);
        }
    };

    private void loadAdPage(int pageIndex, int channelId) {
        // Request parameters and timeout are set only once per fragment instance, because
        // firstLoad is never reset.
        if (firstLoad) {
            configureRequest();
            firstLoad = false;
        }

        // The no-argument constructor leaves channelId at 0, so the request goes to channel 1022;
        // new AdFragment(1080) requests 1080 unchanged. Only the parameter is replaced, the field
        // keeps its value.
        channelId = channelId == 0 ? 1022 : channelId;

        cpuManager.loadAd(pageIndex, channelId, true);
    }

    /**
     * Needs cpuManager to exist already, which setupViews guarantees; loadAdPage calls it only
     * before the first request.
     */
    private void configureRequest() {
        // 设置下载类广告的下载确认弹窗
        CPUAdRequest.Builder builder = new CPUAdRequest.Builder();
        builder.setDownloadAppConfirmPolicy(1);

        cpuManager.setRequestParameter(builder.build());

        // 设置请求超时时间
        cpuManager.setRequestTimeoutMillis(5000);
    }

    @Override
    public void onAdLoaded(List<IBasicCPUData> list) {
        // Null or empty pages are skipped, leaving the rows and adapter untouched.
        if (list != null && list.size() > 0) {
            adList = (ArrayList<IBasicCPUData>) list;
            adapter.addAll(adList);
            adapter.notifyDataSetChanged();
            recyclerView.a(currentPage);
        }
    }

    /**
     * Load failures and empty responses change nothing on screen; rows already shown stay.
     */
    @Override
    public void onAdError(String s, int i) {

    }

    @Override
    public void onNoAd(String s, int i) {

    }

    @Override
    public void onAdClick() {

    }

    @Override
    public void onVideoDownloadSuccess() {

    }

    @Override
    public void onVideoDownloadFailed() {

    }

    @Override
    public void onAdStatusChanged(String pkg) {
        // Compares the reported package with each download-type item in adList; a match redraws
        // the whole list so that item's status can refresh.
        if (!TextUtils.isEmpty(pkg) && adList != null) {
            int adCount = adList.size();
            for (int i = 0; i < adCount; i++) {
                IBasicCPUData nrAd = adList.get(i);
                if (nrAd != null && nrAd.isDownloadApp()) {
                    if (pkg.equals(nrAd.getAppPackageName())) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The SDK context is shut down before the base class finishes destroying the fragment.
        BaiduXAdSDKContext.exit();
        super.onDestroy();
    }
}
