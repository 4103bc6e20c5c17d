/*
 * Shows the open orders tab as a list with pull-to-refresh and load-more, fed by a
 * CustomizedOrderRepo. onCreate builds the list, with DubOrderAdapter wrapped in an
 * LRecyclerViewAdapter, and requests the first page. The first load, load-more and refresh all end
 * in listCallback, which copies the repo's current list into the adapter or shows the empty
 * placeholder. The repo's pageCount and noMoreOrders fields are read and written directly. Tapping
 * accept on a row opens WantAcceptFormActivity with that order serialized to JSON.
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
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.voice.R;

import com.mivivel.base.BaseFragment;
import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import com.mivivel.business.dub.DubOrderAdapter;
import com.mivivel.business.dub.DubOrderAdapter.OnOrderAcceptListener;
import dub.order.customized.CustomizedOrderRepo;
import app.service.EventReporter;

import java.util.ArrayList;

public class AllOrderFragment extends BaseFragment {

    private LRecyclerView rvOrder;
    private DubOrderAdapter adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private CustomizedOrderRepo presenter;

    /**
     * Shared by the first load, load-more and refresh, so it always replaces the adapter's rows
     * with the whole list the repo now holds. Only a null list shows the placeholder and hides the
     * list; an empty non-null list is passed to the adapter.
     */
    private OnUpdateDataCallback listCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            ArrayList<DubOrderItem> orderItems = (ArrayList<DubOrderItem>) presenter.getOrderList();
            if(orderItems != null) {
                adapter.setmList(orderItems);
            } else {
                ImageView iv_null = findViewById(R.id.iv_new_null);
                TextView tv_null = findViewById(R.id.tv_new_null);
                iv_null.setVisibility(View.VISIBLE);
                tv_null.setVisibility(View.VISIBLE);
                rvOrder.setVisibility(View.GONE);
            }

            // Called on both branches so the header or footer loading state ends even when no list
            // came back.
            rvOrder.refreshComplete(presenter.pageCount);
            // The wrapper is what is attached to rvOrder, so the wrapper is the adapter that gets
            // notified.
            lRecyclerViewAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The order travels as a JSON string under "item", which WantAcceptFormActivity parses back
     * into a DubOrderItem.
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

        // loadMoreListener and refreshListener are field initializers, so they already exist when
        // they are registered below, even though they are declared after onCreate.
        presenter = new CustomizedOrderRepo();

        // 配置RecycleView
        rvOrder = findViewById(R.id.rv_order);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvOrder.setLayoutManager(linearLayoutManager);
        // The second argument differs per tab: 0 here, 1 and 2 in the sibling fragments.
        adapter = new DubOrderAdapter(getContext(), 0);
        adapter.setOrderAcceptListener(orderAcceptListener);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        rvOrder.setAdapter(lRecyclerViewAdapter);
        rvOrder.setOnLoadMoreListener(loadMoreListener);
        rvOrder.setOnRefreshListener(refreshListener);

        // 加载订单
        presenter.loadOrderList(1, listCallback);
    }

    /**
     * When the repo reports no more orders, only the footer state is closed and no request is
     * sent.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (presenter.noMoreOrders) {
                rvOrder.refreshComplete(presenter.pageCount);
            } else {
                presenter.loadMoreOrders(1, listCallback);
            }
        }
    };

    /**
     * Clearing the rows and setting pageCount to 0 before the request makes old rows vanish at
     * once and restarts paging from the beginning.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            adapter.clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
            presenter.pageCount = 0;
            presenter.refreshOrders(1, listCallback);
        }
    };

}
