/*
 * Lists the background sounds from FloatViewPresenter in a grid and switches each one's selection
 * on tap. The adapter wraps the loader's list, so changing an item's selected flag and calling
 * notifyDataSetChanged redraws that cell. The choice is also passed to the static
 * FloatViewPresenter add and remove calls.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.voice.R;

public class FloatViewBackgroundActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    public FloatViewPresenter soundEffectLoader;

    public GridView backgroundGrid;
    public FloatViewAdapter backgroundAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_float_background);
        setLeftButton(R.drawable.nav_back);

        setTopTitle(R.string.float_view_setting_background_title);

        soundEffectLoader = new FloatViewPresenter(this);
        // Loading runs first, so getBackgroundEffectItems below returns the list the adapter shows.
        soundEffectLoader.initBackgroundEffectsItems();

        backgroundAdapter = new FloatViewAdapter(soundEffectLoader.getBackgroundEffectItems(), R.layout.item_float_effect);

        backgroundGrid = findViewById(R.id.gv_float_view_setting_background);
        backgroundGrid.setAdapter(backgroundAdapter);
        backgroundGrid.setOnItemClickListener(this);

    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        BaseVoiceEffectItem item = backgroundAdapter.getItem(position);
        // Items whose class is exactly VoiceEffectItem are ignored; every other item type is handled.
        if (backgroundAdapter.getItem(position).getClass().equals(VoiceEffectItem.class)) {
            return;
        }
        // A new VoiceEffectItem is built from the item's title, icon and path with the fixed
        // arguments false, false, 50, 50, and that copy goes to the loader; the grid item itself
        // only changes its selected flag.
        VoiceEffectItem effect = new VoiceEffectItem(item.getTitle(), item.getEffectsIconId(), item.getDefaultEffectsFile(), false, false, 50, 50);
        // Each tap flips the state: a selected item is cleared and unselected, and an unselected
        // one is set and selected.
        if (item.isFloatSelected()) {
            item.setFloatSelected(false);
            FloatViewPresenter.removeBackgroundFloatWindowSet(effect);
        } else{
            item.setFloatSelected(true);
            FloatViewPresenter.addBackgroundFloatWindowSet(effect);
        }
        backgroundAdapter.notifyDataSetChanged();
    }
}
