/*
 * Shows the orders the user has already accepted, loaded once from a CustomizedOrderRepo with no
 * paging or refresh. onCreate builds the list and requests it, and listCallback then fills the
 * adapter or shows the empty placeholder. Tapping a row's detail action opens
 * PersonalResultActivity for that order's vpId.
 */
package com.mivivel.business.dub.customized.wantaccept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.business.dub.customized.wantaccept.personalresult.PersonalResultActivity;
import com.mivivel.voice.R;

import com.mivivel.base.BaseFragment;
import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import com.mivivel.business.dub.DubOrderAdapter;
import com.mivivel.business.dub.DubOrderAdapter.OnOrderDetailListener;
import dub.order.customized.CustomizedOrderRepo;
import app.service.EventReporter;
import com.mivivel.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class AlreadyOrderFragment extends BaseFragment {

    private LRecyclerView rvOrder;
    private DubOrderAdapter adapter;
    private CustomizedOrderRepo presenter;

    /**
     * Unlike the open orders tab, this callback does not call refreshComplete or notify the
     * wrapper, because pull-to-refresh and load-more are turned off for this list.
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
        }
    };

    /**
     * Only the order's vpId is passed on, under the key "vpId".
     */
    private OnOrderDetailListener resultListener = new OnOrderDetailListener() {
        @Override
        public void onClickDetail(int vpId) {
            EventReporter.reportEventWithUmeng("2024002", "点击item查看结果");

            Intent intent = new Intent(getContext(), PersonalResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("vpId", vpId);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the open orders tab, so the same ids are used for the list and
        // the empty-state views.
        setContentView(R.layout.fragment_all_orders);

        presenter = new CustomizedOrderRepo();

        // 配置RecycleView
        rvOrder = findViewById(R.id.rv_order);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvOrder.setLayoutManager(linearLayoutManager);
        adapter = new DubOrderAdapter(getContext(), 1);
        adapter.setOrderDetailListener(resultListener);
        // Kept local because nothing outside onCreate refreshes or notifies this wrapper.
        LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        rvOrder.setAdapter(lRecyclerViewAdapter);
        // With both turned off, the single request below is the only source of rows.
        rvOrder.setPullRefreshEnabled(false);
        rvOrder.setLoadMoreEnabled(false);
        rvOrder.addItemDecoration(new SpaceItemDecoration(10));

        // 加载订单
        presenter.loadOrderList(3, listCallback);
    }

}
