/*
 * Lists the usage-tutorial titles and opens a detail screen for the tapped one. onCreate adds
 * seven title items in display order and registers this activity for item clicks. onItemClick
 * sends the tapped row index under the "position" extra to UsingTutorialDetailActivity, which
 * picks its image by that index. The order of the addItem calls is therefore what ties each title
 * to its detail image.
 */
package com.mivivel.business.usingtutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.mivivel.voice.R;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseActivity;

public class UsingTutorialActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public ListView usingTutorialList;
    public UsingTutorialAdapter usingTutorialAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_tutorial);

        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.item_mine_title_05);

        usingTutorialList = findViewById(R.id.lv_using_tutorial);
        usingTutorialAdapter = new UsingTutorialAdapter(R.layout.item_using_tutorial);
        // Row index equals insertion order: title_01 is position 0, and title_08, added seventh,
        // is position 6.
        usingTutorialAdapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_01));
        usingTutorialAdapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_02));
        usingTutorialAdapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_03));
        usingTutorialAdapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_04));
        usingTutorialAdapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_05));
        usingTutorialAdapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_06));
        usingTutorialAdapter.addItem(new UsingTutorialItem(R.string.item_using_tutorial_title_08));
        usingTutorialList.setAdapter(usingTutorialAdapter);
        usingTutorialList.setOnItemClickListener(this);
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        dismiss();
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);

        // The index is sent through a Bundle, so the detail screen must read it under the same
        // "position" key.
        Intent intent = new Intent(this, UsingTutorialDetailActivity.class);
        Bundle bun = new Bundle();
        // The raw row index is sent, not an id, so inserting or reordering titles here changes
        // which detail image each row opens.
        bun.putInt("position", position);
        intent.putExtras(bun);
        startActivity(intent);
    }
}
