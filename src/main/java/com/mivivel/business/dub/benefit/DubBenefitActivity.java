/*
 * Shows one list of trade records, either earnings or cash-outs, chosen by isCashOut, which
 * subclasses override. onCreate sets up the list and the adapter before it asks the model for the
 * matching records. The model's callback passes those records to showItems, which switches the
 * empty-state views and gives the list to the adapter.
 */
package com.mivivel.business.dub.benefit;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseActivity;
import com.mivivel.voice.R;

import java.util.List;

import app.dub.benefit.BenefitHistoryModel;
import app.dub.benefit.TradeHistoryAdapter;

/**
 * My dubbing earnings: the records of what my packages and accepted orders earned.
 */
public class DubBenefitActivity extends BaseActivity {

    protected BenefitHistoryModel model;
    protected TradeHistoryAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefit_history);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        model = new BenefitHistoryModel();
        RecyclerView rvHistory = findViewById(R.id.rv_benefit_history);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same mode that chooses the request below, so the rows and the
        // request always refer to the same kind of record.
        adapter = new TradeHistoryAdapter(this, isCashOut());
        rvHistory.setAdapter(adapter);
        if (isCashOut()) {
            setTopTitle(R.string.cash_out_history_title);
            model.requestCashOut(() -> showItems(model.getCashOutItems()));
        } else {
            setTopTitle(R.string.dub_benefit_title);
            model.requestBenefit(() -> showItems(model.getBenefitItems()));
        }
    }

    protected boolean isCashOut() {
        return false;
    }

    private void showItems(List<TradeHistoryItem> items) {
        // A null list counts as empty, so the empty-state icon and text appear, and the null is
        // still passed on to the adapter.
        boolean empty = items == null || items.isEmpty();
        findViewById(R.id.iv_new_null).setVisibility(empty ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_new_null).setVisibility(empty ? View.VISIBLE : View.GONE);
        adapter.setItems(items);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }
}
