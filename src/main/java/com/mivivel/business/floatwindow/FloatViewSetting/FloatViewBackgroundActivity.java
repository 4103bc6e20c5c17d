/*
 * Lists the background sounds from SoundEffectLoader in a grid and switches each one's selection
 * on tap. The adapter wraps the loader's list, so changing an item's selected flag and calling
 * notifyDataSetChanged redraws that cell. The choice is also passed to the static
 * SoundEffectLoader select and unselect calls.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import app.voice.core.module.effect.DefaultSoundEffect;
import app.voice.core.module.effect.EffectItem;
import app.voice.core.module.floatview.setting.EffectGridAdapter;
import app.voice.core.module.floatview.setting.SoundEffectLoader;
import c.f.a.p.a;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;

public class FloatViewBackgroundActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    public SoundEffectLoader soundEffectLoader;

    public GridView backgroundGrid;
    public EffectGridAdapter backgroundAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_float_background);
        setNavIcon(R.drawable.nav_back);

        setTitleRes(R.string.float_view_setting_background_title);

        soundEffectLoader = new SoundEffectLoader(this);
        // Loading runs first, so getBackgrounds below returns the list the adapter shows.
        soundEffectLoader.loadBackgrounds();

        backgroundAdapter = new EffectGridAdapter(soundEffectLoader.getBackgrounds(), R.layout.item_float_effect);

        backgroundGrid = (GridView) findViewById(R.id.gv_float_view_setting_background);
        backgroundGrid.setAdapter(backgroundAdapter);
        backgroundGrid.setOnItemClickListener(this);

    }

    @Override
    public void onNavClick(View view) {
        super.onNavClick(view);
        goBack();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        a.a(parent, view, position, id);
        EffectItem item = backgroundAdapter.getItem(position);
        // Items whose class is exactly DefaultSoundEffect are ignored; every other EffectItem type
        // is handled.
        if (backgroundAdapter.getItem(position).getClass().equals(DefaultSoundEffect.class)) {
            return;
        }
        // A new DefaultSoundEffect is built from the item's title, icon and path with the fixed
        // arguments false, false, 50, 50, and that copy goes to the loader; the grid item itself
        // only changes its selected flag.
        DefaultSoundEffect effect = new DefaultSoundEffect(item.getTitle(), item.getIconRes(), item.getPath(), false, false, 50, 50);
        // Each tap flips the state: a selected item is cleared and unselected, and an unselected
        // one is set and selected.
        if (item.isSelected()) {
            item.setSelected(false);
            SoundEffectLoader.unselectBackground(effect);
        } else{
            item.setSelected(true);
            SoundEffectLoader.selectBackground(effect);
        }
        backgroundAdapter.notifyDataSetChanged();
    }
}
