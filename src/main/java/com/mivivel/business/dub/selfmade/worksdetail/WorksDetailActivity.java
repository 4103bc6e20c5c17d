/*
 * Shows a list of works details in a RecyclerView. onCreate sets up the top bar and list, then
 * asks the presenter to load the items. When loading finishes, the items go to the adapter, or, if
 * the presenter returns null, the list's scroll view is hidden and an empty-state image and text
 * are shown instead. The left button ends the activity.
 */
package com.mivivel.business.dub.selfmade.worksdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseActivity;
import com.mivivel.voice.R;

import com.mivivel.base.BasePresenter.OnUpdateDataCallback;

import java.util.ArrayList;

public class WorksDetailActivity extends BaseActivity {
    private WorksDetailAdapter adapter;
    private WorksDetailPresenter presenter;
    private RecyclerView rvWorksDetail;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_detail);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle(R.string.upload_works_detail_title);
        presenter = new WorksDetailPresenter();
        rvWorksDetail = findViewById(R.id.rv_works_details_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvWorksDetail.setLayoutManager(linearLayoutManager);
        adapter = new WorksDetailAdapter(this);
        presenter.requestWorksDetail(new OnUpdateDataCallback() {
            public void onFinish() {
                // The presenter's result is read only inside this callback, so it reflects the
                // finished request rather than whatever was held before it.
                ArrayList<WorksDetailItem> dataList = (ArrayList<WorksDetailItem>) presenter.getWorksDetailItems();
                // Only a null result counts as empty. An empty list still goes to the adapter, and
                // the empty-state views stay hidden.
                if (dataList == null) {
                    ImageView ivNull = findViewById(R.id.iv_new_null);
                    TextView tvNull = findViewById(R.id.tv_new_null);
                    ScrollView sv = findViewById(R.id.sv_record);
                    ivNull.setVisibility(View.VISIBLE);
                    tvNull.setVisibility(View.VISIBLE);
                    sv.setVisibility(View.GONE);
                } else {
                    adapter.setItems(dataList);
                }
            }
        });
        // The adapter is attached after the request starts; a callback that runs synchronously
        // still works because setItems targets the same adapter instance.
        rvWorksDetail.setAdapter(adapter);
    }

    /**
     * Ends the activity without setting a result.
     */
    public void onLeftClick(View v) {
        finish();
    }
}
