/*
 * Shows one category's voice-pack anchors in a three-column grid with pull-to-refresh and paging,
 * and puts locked items behind a dialog that leads to ad screens. The category passed to the
 * constructor drives an AnchorListLoader, whose callbacks push the loader's items into
 * anchorAdapter. That adapter is wrapped by an LRecyclerViewAdapter before it is given to the LRecyclerView. Tapping an
 * item either opens IxmeLinDetailActivity or shows NeedVipDialog, whose free button starts an ad
 * activity for a result. onActivityResult handles request codes 555 and 556 by showing the dialog
 * again or showing unlockDialog.
 */
package com.mivivel.business.ixrilio.anchor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.base.BaseFragment;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ixrilio.IxriLioCategoryItem;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.dialog.TakeVipSuccessDialog;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.ToastUtil;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.mivivel.voice.R;
import com.mivivel.business.effects.VoiceEffectsAdActivity;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailActivity;

import app.ixrilio.anchor.AnchorItemAdapter;
import app.ixrilio.anchor.AnchorListLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class IxmeLinAnchorFragment extends BaseFragment {

    public IxriLioCategoryItem category;

    public AnchorListLoader itemLoader;

    public LRecyclerViewAdapter wrapperAdapter;
    public LRecyclerView recyclerView;
    public AnchorItemAdapter anchorAdapter;

    public TakeVipSuccessDialog unlockDialog;
    /**
     * Item count after the previous load-more, used to spot a page that added nothing.
     */
    public int loadedCount = 0;

    /**
     * The no-argument constructor leaves category null. In that case no loader is created, and
     * refresh, load-more and the resume request do nothing.
     */
    public IxmeLinAnchorFragment() {
    }

    public IxmeLinAnchorFragment(IxriLioCategoryItem category) {
        this.category = category;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_package_anchor);

        recyclerView = findViewById(R.id.lrv_anchor);
        anchorAdapter = new AnchorItemAdapter(getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setOnRefreshListener(refreshListener);
        recyclerView.setOnLoadMoreListener(loadMoreListener);

        // Clicks are registered on the wrapper, not on anchorAdapter, since the wrapper is what
        // the list actually displays.
        wrapperAdapter = new LRecyclerViewAdapter(anchorAdapter);
        wrapperAdapter.setOnItemClickListener(itemClickListener);

        recyclerView.setAdapter(wrapperAdapter);

        recyclerView.setFooterViewHint("正在加载中", "我也是有底线的~", "网络错误");

        if (category != null) {
            itemLoader = new AnchorListLoader(getContext(), category);
            // The grid is filled only when the loader's callback runs, so it stays empty until the
            // first request returns.
            itemLoader.request(() -> {
                anchorAdapter.setItems(itemLoader.getItems());
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests again on resume only if the loader has not finished loading, then always
        // redraws the grid from the adapter's current items.
        if (itemLoader != null && !itemLoader.loaded) {
            itemLoader.request(() -> {
                anchorAdapter.setItems(itemLoader.getItems());
            });
        }
        anchorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("effects", "onActivityResult request:" + requestCode + ", resultCode:" + resultCode + "\n");
        // 555 is the request code used for the ad activities launched from the dialog. When one
        // returns, a new NeedVipDialog is shown so the user can go on.
        if (requestCode == 555) {
            NeedVipDialog needVipDialog = new NeedVipDialog(getActivity(), "2008003", "点击去解锁按钮次数");
            needVipDialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {
                @Override
                public void onClickAd(Activity activity) {
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("count", String.valueOf(NeedVipDialog.step));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalysisReportUtil.postEvent("2008004", "点击免费领取会员按钮次数", extra);

                    Intent intent = new Intent(activity,VoiceEffectsAdActivity.class);
                    // NeedVipDialog.step is static and shared with the ad activity. When it has
                    // reached 3, unlockDialog is prepared and the ad starts under 556, so that
                    // result shows unlockDialog instead of another dialog.
                    if (NeedVipDialog.step == 3) {
                        // startActivityForResult needs the fragment to be attached. When it is
                        // not, a toast asks the user to reopen the dialog instead.
                        if (IxmeLinAnchorFragment.this.isAdded()){
                            unlockDialog = new TakeVipSuccessDialog(getActivity());
                            startActivityForResult(intent, 556, new Bundle());
                        }else {
                            ToastUtil.show("请重新打开此弹窗");
                        }
                    } else {
                        if (IxmeLinAnchorFragment.this.isAdded()){
                            startActivityForResult(intent, 555, new Bundle());
                        }else {
                            ToastUtil.show("请重新打开此弹窗");
                        }
                    }
                }

                @Override
                public void onClickCancel(Activity activity) {

                }

                @Override
                public void onClickClose() {
                    AnalysisReportUtil.postEvent("2008011", "领会员弹窗关闭按钮");
                }
            });
            needVipDialog.show();
        } else if (requestCode == 556) {
            //解锁dialog
            if (unlockDialog == null) {
                unlockDialog = new TakeVipSuccessDialog(getActivity());
            }
            unlockDialog.show();
        }
    }

    /**
     * Grid tap handler. It looks the item up by position in the loader, whose list is the one the
     * adapter was given, then either shows the dialog or opens the detail screen.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            AnalysisReportUtil.postEvent("2008006", "点击单个语音包次数");
            IxmeLinAnchorItem item = itemLoader.getItem(position);
            // When the item is not unlocked and ads apply, the dialog is shown and the
            // return skips the detail screen.
            if (!item.isUnlocked && AdManager.getInstance().isNeedShowAD()) {
                AnalysisReportUtil.postEvent("2008002", "点击语音包弹出解锁会员弹窗");
                NeedVipDialog needVipDialog = new NeedVipDialog(getActivity(), "2008003", "点击去解锁按钮次数");
                needVipDialog.setListener(new NeedVipDialog.OnNeedVipDialogListener() {
                    @Override
                    public void onClickAd(Activity activity) {
                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("count", String.valueOf(NeedVipDialog.step));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AnalysisReportUtil.postEvent("2008004", "点击免费领取会员按钮次数", extra);
                        // This path always starts IxriLioAnchorUnlockedAdActivity with 555.
                        // When its ad closes, that activity increments NeedVipDialog.step, up to
                        // 3.
                        Intent intent = new Intent(activity,IxriLioAnchorUnlockedAdActivity.class);
                        if (IxmeLinAnchorFragment.this.isAdded()){
                            startActivityForResult(intent, 555, new Bundle());
                        }else {
                            ToastUtil.show("请重新打开此弹窗");
                        }
                    }

                    @Override
                    public void onClickCancel(Activity activity) {
                    }

                    @Override
                    public void onClickClose() {
                        AnalysisReportUtil.postEvent("2008011", "领会员弹窗关闭按钮");
                    }
                });
                needVipDialog.show();
                return;
            }
            startDetail(item);
        }
    };

    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh asks the loader for lastPage, then replaces the grid's items and passes the
            // loader's total to refreshComplete.
            if (itemLoader != null) {
                itemLoader.lastPage(() -> {
                    anchorAdapter.setItems(itemLoader.getItems());
                    recyclerView.refreshComplete(itemLoader.getItems().size());
                });
            }
        }
    };

    public OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (itemLoader != null) {
                // The adapter is always given the loader's whole list, not just the new page.
                itemLoader.nextPage(() -> {
                    anchorAdapter.setItems(itemLoader.getItems());
                    recyclerView.refreshComplete(itemLoader.getItems().size());

                    // no new items arrived since the last page
                    if (loadedCount == itemLoader.getItems().size()) {
                        recyclerView.setNoMore(true);
                    }
                    // Saved after the check, so the next page is compared with this size. For
                    // example, 30 items followed by 30 again sets no-more.
                    loadedCount = itemLoader.getItems().size();
                });
            }
        }
    };


    public final void startDetail(IxmeLinAnchorItem item) {
        Intent intent = new Intent(getActivity(), IxmeLinDetailActivity.class);
        Bundle bun = new Bundle();
        // The item is turned into JSON text and passed under "item", so the detail
        // screen receives a copy and not this object.
        bun.putString("item", JSON.toJSONString(item));
        intent.putExtras(bun);
        startActivity(intent);
    }
}
