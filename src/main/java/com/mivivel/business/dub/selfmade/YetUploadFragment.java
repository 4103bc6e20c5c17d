/*
 * Lists saved voice packs that are waiting to be uploaded, in a three-column grid, or shows an
 * empty layout when there are none. initData gets the list from
 * SelfMadePackageManager.loadSelfMadeItems, which returns it directly rather than through a
 * callback. It runs from onCreate, from every onResume and on pull-to-refresh. Tapping an item
 * opens SelfMadeActivity with exitType EXIT_SAVED and the whole item serialized with Gson.
 * Load-more is not set up here.
 */
package com.mivivel.business.dub.selfmade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.business.dub.selfmade.madevp.SelfMadeActivity;
import com.mivivel.voice.R;

import com.mivivel.base.BaseFragment;
import app.dub.selfmade.SelfMadeAdapter;
import app.dub.selfmade.SelfMadePackageManager;
import app.common.UiUtils;
import app.service.EventReporter;
import com.blankj.utilcode.util.GsonUtils;

import java.util.ArrayList;

/**
 * @description: 待上传的语音包
 */
public class YetUploadFragment extends BaseFragment {

    private SelfMadePackageManager presenter;

    private LRecyclerView lrvSelfMadeAnchor;
    private LRecyclerViewAdapter recyclerViewAdapter;
	private SelfMadeAdapter adapter;
    /**
     * Holds whatever the most recent initData call loaded; each call replaces it.
     */
    private ArrayList<SelfMadeItem> saveItems;

    private LinearLayout llNull;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_yet_upload);

        initData();
    }

    /**
     * Each call reloads the list and, when it is non-empty, builds a new adapter pair and rebinds
     * the listeners. Because onCreate and onResume both call it, the first showing loads twice.
     */
    private void initData() {
        if (presenter == null){
            presenter = new SelfMadePackageManager(getContext());
        }
        saveItems = presenter.loadSelfMadeItems();
        lrvSelfMadeAnchor = findViewById(R.id.lrv_self_made_anchor);
        llNull = findViewById(R.id.ll_data_null);
        // With a null or empty list, the adapter keeps its earlier value, which is null if no list
        // was ever shown. onItemClick checks for that null.
        if (saveItems!=null&&saveItems.size()>0){
            llNull.setVisibility(View.GONE);
            lrvSelfMadeAnchor.setVisibility(View.VISIBLE);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            lrvSelfMadeAnchor.setLayoutManager(layoutManager);
            lrvSelfMadeAnchor.setOnRefreshListener(refreshListener);
            adapter = new SelfMadeAdapter(getContext());
            recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
            recyclerViewAdapter.setOnItemClickListener(itemListener);
            lrvSelfMadeAnchor.setAdapter(recyclerViewAdapter);
            // The third hint, which the uploaded list fills with a network-error text, is left
            // empty here.
            lrvSelfMadeAnchor.setFooterViewHint(UiUtils.getStringById(R.string.loading_tips), UiUtils.getStringById(R.string.no_more_tips),"");
            adapter.setItems(saveItems);
        } else {
            llNull.setVisibility(View.VISIBLE);
            lrvSelfMadeAnchor.setVisibility(View.GONE);
        }
    }

    private OnItemClickListener itemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (adapter==null){
                return;
            }
            SelfMadeItem item = (SelfMadeItem) adapter.getItem(position);

            Intent intent = new Intent(getContext(), SelfMadeActivity.class);
            Bundle bundle = new Bundle();
            // EXIT_SAVED tells SelfMadeActivity to rebuild the draft from the serialized item
            // string instead of from an id.
            bundle.putInt("exitType", SelfMadeActivity.EXIT_SAVED);
            // The whole item, not only its id, is serialized with Gson into the extras.
            bundle.putString("item", GsonUtils.toJson(item));
            intent.putExtras(bundle);
            startActivity(intent);

            EventReporter.reportEventWithUmeng("2017001", "待上传点击item项次数");

        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Reloads on the spot, then closes the header at once, passing 0 where the uploaded
            // list passes the presenter's page index.
            initData();
            lrvSelfMadeAnchor.refreshComplete(0);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list matches the saved packs each time the fragment
        // comes back.
        initData();
    }
}
