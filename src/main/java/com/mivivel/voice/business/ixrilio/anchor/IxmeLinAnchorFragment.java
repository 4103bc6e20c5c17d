/*
 * Shows one category's anchors in a three-column grid with pull-to-refresh and load-more. The
 * paging request behind it is created only when a category was passed in. Every loader callback
 * pushes the loader's whole item list into the adapter, and load-more stops once a page adds
 * nothing. Tapping an item either opens the detail screen or shows a dialog that launches an ad
 * activity for result. onActivityResult then keeps re-showing the dialog and relaunching ads,
 * keyed on request codes 555 and 556 and on the shared NeedVipDialog.stepIndex.
 */
package com.mivivel.voice.business.ixrilio.anchor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import app.voice.core.base.BaseDialog;
import app.voice.core.base.BaseFragment;
import app.voice.core.business.account.UserManager;
import app.voice.ixrilio.IxriLioCategory;
import app.voice.ixrilio.anchor.IxmeLinAnchorAdapter;
import app.voice.ixrilio.anchor.IxmeLinAnchorRequest;
import app.dialog.NeedVipDialog;
import app.dialog.VipSuccessDialog;
import app.voice.core.util.Analytics;
import app.voice.core.util.ToastUtil;
import c.j.a.g.c_2;
import c.j.a.g.e_2;
import c.j.a.g.g_2;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.mivivel.voice.R;
import com.mivivel.voice.business.effects.VoiceEffectsAdActivity;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class IxmeLinAnchorFragment extends BaseFragment {

    public LRecyclerView recyclerView;
    public IxmeLinAnchorAdapter anchorAdapter;
    public c.j.a.i.b wrapperAdapter;
    /**
     * Set only by the one-argument constructor. When it is null, no loader is created and the
     * refresh and load-more listeners do nothing.
     */
    public IxriLioCategory category;

    public IxmeLinAnchorRequest pagingLoader;

    /**
     * Created just before an ad is launched with request code 556, and shown when that request
     * returns.
     */
    public VipSuccessDialog adDialog;

    /**
     * Item count seen after the previous load-more; comparing it with the new count tells whether
     * the last page added anything.
     */
    public int loadedCount = 0;

    public IxmeLinAnchorFragment() {}

    public IxmeLinAnchorFragment(IxriLioCategory category) {
        this.category = category;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.fragment_package_anchor);

        //实例化整体上下拉UI
        recyclerView = (LRecyclerView) findView(R.id.lrv_anchor);

        //实例化每个子UI
        anchorAdapter = new IxmeLinAnchorAdapter(getContext());

        // Three columns per row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);

        //对上下拉布局设置布局管理器
        recyclerView.setLayoutManager(manager);

        //为上下拉布局设置下拉刷新和加载更多
        recyclerView.setOnRefreshListener(refreshListener);
        recyclerView.setOnLoadMoreListener(loadMoreListener);

        wrapperAdapter = new c.j.a.i.b(anchorAdapter);

        // The listener is set on the wrapper, and its positions are used directly as indexes into
        // the loader's items.
        wrapperAdapter.setOnItemClickListener(itemClickListener);

        recyclerView.setAdapter(wrapperAdapter);

        //下拉UI布局显示的文字的设置
        recyclerView.a(c.p.b.b.a.g_2.b(R.string.loading_tips),
                c.p.b.b.a.g_2.b(R.string.no_more_tips),
                c.p.b.b.a.g_2.b(R.string.net_error_tips));

        // Without a category, for example after the no-argument constructor, the grid stays empty.
        if(category != null){
            pagingLoader = new IxmeLinAnchorRequest(getContext(), category);
            // The first request fills the adapter with everything the loader holds.
            pagingLoader.request(() -> anchorAdapter.setItems(pagingLoader.getItems()));
        }
    }
    
    public c_2 itemClickListener = new c_2() {
        @Override
        public void a(View view, int position) {
            Analytics.track("", "");

            IxmeLinAnchorItem item = pagingLoader.getItem(position);

            //弹出看广告解锁的弹框
            if (!item.locked && UserManager.getInstance().isVip()) {
                Analytics.track("", "");
                NeedVipDialog dialog = new NeedVipDialog(getActivity(), "", "");
                dialog.setListener(new NeedVipDialog.Listener() {
                    @Override
                    public void onUnlockByAd(Activity activity) {
                        JSONObject json = new JSONObject();
                        try {
                            // The current stepIndex goes into the event as a string. A
                            // JSONException is only printed, and the event is still sent.
                            json.put("", String.valueOf(NeedVipDialog.stepIndex));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Analytics.track("", "", json);

                        //展示广告
                        Intent adIntent = new Intent(activity, IxriLioAnchorUnlockedAdActivity.class);
                        // startActivityForResult on a fragment that is no longer added would
                        // throw, so a toast asks the user to open the window again instead.
                        // Request code 555 is the one onActivityResult answers by re-showing the
                        // dialog.
                        if(isAdded()){
                            startActivityForResult(adIntent, 555, new Bundle());
                        }else{
                            ToastUtil.show(R.string.toast_open_win_again);
                        }
                    }

                    @Override
                    public void onCloseClicked() {
                        Analytics.track("", "");
                    }

                    @Override
                    public void onCancelled(Activity activity) {}
                });
                dialog.show();
            }else{
                openDetail(item);
            }
        }
    };

    public final void openDetail(IxmeLinAnchorItem item){
        Intent intent = new Intent(getActivity(), IxmeLinDetailActivity.class);
        Bundle bundle = new Bundle();
        // The item travels to IxmeLinDetailActivity as a single string extra.
        bundle.putString("", c.a.a.a.a(item));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public g_2 refreshListener = new g_2() {
        @Override
        public void onRefresh() {
            if(pagingLoader != null){
                // Refresh calls lastPage, then replaces the adapter contents with the loader's
                // full list and passes the page index on to the list view.
                pagingLoader.lastPage(() -> {
                    anchorAdapter.setItems(pagingLoader.getItems());
                    recyclerView.c(pagingLoader.getPageIndex());
                });
            }
        }
    };

    public e_2 loadMoreListener = new e_2() {
        @Override
        public void a() {
            if(pagingLoader != null){
                pagingLoader.nextPage(() -> {
                    anchorAdapter.setItems(pagingLoader.getItems());
                    recyclerView.c(pagingLoader.getPageIndex());

                    // An unchanged size means the page added nothing. For example, 30 items before
                    // and still 30 after marks the list as having no more. Because loadedCount
                    // starts at 0, an empty first result also ends loading.
                    if (loadedCount == pagingLoader.getItems().size()) {
                        // 没有更多加载
                        recyclerView.setNoMore(true);
                    }
                    loadedCount = pagingLoader.getItems().size();
                });
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the loader reports no more pages, the list is requested again on return. Either way
        // the adapter is notified, so visible rows rebind.
        if(pagingLoader != null && !pagingLoader.hasMore()){
            pagingLoader.request(() -> {
                anchorAdapter.setItems(pagingLoader.getItems());
            });
        }
        anchorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is only logged; the branch below depends on requestCode alone.
        Log.i("", "" + requestCode + "" + resultCode + "\n");

        BaseDialog dialog;
        // For 555 the dialog is shown again. Its unlock action relaunches an ad with 555 until
        // stepIndex reaches 3. At that point it prepares the success dialog and launches with 556
        // instead.
        if (requestCode == 555) {
            dialog = new NeedVipDialog(getActivity(), "", "");
            ((NeedVipDialog)dialog).setListener(new NeedVipDialog.Listener() {
                @Override
                public void onUnlockByAd(Activity activity) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("", String.valueOf(NeedVipDialog.stepIndex));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Analytics.track("", "", json);

                    //展示广告
                    Intent adIntent = new Intent(activity, VoiceEffectsAdActivity.class);
                    // At step 3 the success dialog is created now, so the 556 result has a dialog
                    // to show.
                    if(NeedVipDialog.stepIndex == 3){
                        //显示成功弹框
                        if(isAdded()){
                            adDialog = new VipSuccessDialog(getActivity());
                            startActivityForResult(adIntent, 556, new Bundle());
                        }else {
                            ToastUtil.show(R.string.toast_open_win_again);
                        }
                    }else {
                        if(isAdded()){
                            startActivityForResult(adIntent, 555, new Bundle());
                        }else {
                            ToastUtil.show(R.string.toast_open_win_again);
                        }
                    }
                }

                @Override
                public void onCloseClicked() {
                    Analytics.track("", "");
                }

                @Override
                public void onCancelled(Activity activity) {}
            });
        } else if (requestCode == 556) {
            // For 556, show the success dialog that was prepared when that ad was launched.
            dialog = adDialog;
        } else {
            // Other request codes show nothing.
            return;
        }

        // Both handled branches end here, so the dialog appears right after the ad activity
        // returns.
        dialog.show();
    }

}
