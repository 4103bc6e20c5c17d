/*
 * Shows the orders the user has saved as favorites, read synchronously from a CustomizedOrderRepo.
 * setData runs in onCreate and again on every resume. Favorites added or removed in
 * WantAcceptFormActivity therefore appear when the user comes back. Tapping accept on a row opens
 * WantAcceptFormActivity with the order as JSON, the same way the open orders tab does.
 */
package com.mivivel.business.dub.customized.wantaccept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.GsonUtils;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.voice.R;

import com.mivivel.base.BaseFragment;
import com.mivivel.business.dub.DubOrderAdapter;
import com.mivivel.business.dub.DubOrderAdapter.OnOrderAcceptListener;
import dub.order.customized.CustomizedOrderRepo;
import app.service.EventReporter;
import com.mivivel.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class FavoriteOrderFragment extends BaseFragment {

    private LRecyclerView rvOrder;
    private DubOrderAdapter adapter;
    private CustomizedOrderRepo presenter;

    /**
     * Same hand-off as the open orders tab: the order is sent as JSON under "item".
     */
    private OnOrderAcceptListener orderAcceptListener = new OnOrderAcceptListener() {
        @Override
        public void onClickAccept(DubOrderItem item) {
            EventReporter.reportEventWithUmeng("2024001", "点击item我要接单");

            Intent intent = new Intent(getContext(), WantAcceptFormActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("item", GsonUtils.toJson(item));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_all_orders);

        presenter = new CustomizedOrderRepo();

        // 配置RecycleView
        rvOrder = findViewById(R.id.rv_order);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvOrder.setLayoutManager(linearLayoutManager);
        adapter = new DubOrderAdapter(getContext(), 2);
        adapter.setOrderAcceptListener(orderAcceptListener);
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        rvOrder.setAdapter(lRecyclerViewAdapter);
        rvOrder.setPullRefreshEnabled(false);
        rvOrder.setLoadMoreEnabled(false);
        rvOrder.addItemDecoration(new SpaceItemDecoration(10));

        // 加载订单
        setData();
    }

    /**
     * 载入已收藏的订单，加载到页面上
     */
    private void setData() {
        // Returns the list directly rather than through a callback, so the view can be updated at
        // once.
        ArrayList<DubOrderItem> items = presenter.loadSavedOrders();
        // Null and empty are both treated as no favorites. The found branch shows the list again
        // and hides the placeholder, so the screen can switch either way between resumes.
        if(items != null && items.size() != 0) {
            adapter.setmList(items);
            rvOrder.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_new_null).setVisibility(View.GONE);
            findViewById(R.id.tv_new_null).setVisibility(View.GONE);
        } else {
            ImageView iv_null = findViewById(R.id.iv_new_null);
            TextView tv_null = findViewById(R.id.tv_new_null);
            iv_null.setVisibility(View.VISIBLE);
            tv_null.setVisibility(View.VISIBLE);
            // The list stays hidden until a later call finds saved favorites.
            rvOrder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Because onCreate also calls setData, the first time the fragment is shown it reads the
        // saved orders twice.
        setData();
        super.onResume();
    }
}
