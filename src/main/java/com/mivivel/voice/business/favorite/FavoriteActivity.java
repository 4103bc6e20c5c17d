/*
 * Shows the user's favorites: a list of favorite voice packages, a count of favorite voices, a
 * header that collapses or expands the package list, and a row that opens the favorite-voice page.
 * onCreate builds the views and an adapter from FavoriteVoiceManager. onResume rebuilds the
 * adapter and the count, so changes made on other pages appear on return. Tapping a package passes
 * it to the detail page under the "item" key.
 */
package com.mivivel.voice.business.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import c.d.a.a.a0;
import core.voice.app.business.favorite.FavoritePackageAdapter;
import core.voice.app.business.favorite.FavoriteVoiceManager;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.favorite.packagevoice.PackageVoiceActivity;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailActivity;

/**
 * 我的收藏页面
 */
public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public ListView packageListView;

    public FavoritePackageAdapter favoriteAdapter;
    public RelativeLayout favoriteVoiceLayout;
    public RelativeLayout expandableLayout;
    public TextView detailSizeText;
    public ImageView expandIcon;
    public View dividerView;

    /**
     * Reset to true whenever this page is created, matching the list being shown. While it is
     * true, the next header tap hides the list.
     */
    public static boolean isCollapsed = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCollapsed = true;

        initStatusBar();
        setContentView(R.layout.activity_favorite);
        setLeftIcon(R.drawable.nav_back);
        setTitleText("我的收藏");

        dividerView = findViewById(R.id.view_divider);
        packageListView = findViewById(R.id.lv_favorite_package);
        favoriteAdapter = new FavoritePackageAdapter(FavoriteVoiceManager.getFavoritePackages(), R.layout.item_favorite_package);
        packageListView.setAdapter(favoriteAdapter);
        packageListView.setOnItemClickListener(this);
        // With no packages, the divider starts hidden.
        if (favoriteAdapter.getCount() == 0) {
            dividerView.setVisibility(View.GONE);
        }
        detailSizeText = findViewById(R.id.tv_favorite_detail_size);
        updateFavoriteCount();

        expandIcon = findViewById(R.id.iv_package_expand);
        expandableLayout = findViewById(R.id.rl_expandable);
        expandableLayout.setOnClickListener(this);
        favoriteVoiceLayout = findViewById(R.id.rl_favorite_voice);
        favoriteVoiceLayout.setOnClickListener(this);
    }

    @Override
    public void onNavBackClick(View v) {
        super.onNavBackClick(v);
        closePage();
    }

    /**
     * 更新收藏音效的数目
     */
    public final void updateFavoriteCount() {

        int count = 0;

        // A null voice list counts as 0. A list of four voices puts 4 into the
        // favorite_voice_count format.
        if (FavoriteVoiceManager.getFavoriteVoices() != null) {
            count = FavoriteVoiceManager.getFavoriteVoices().size();
        }

        detailSizeText.setText(String.format(a0.a(R.string.favorite_voice_count), count));
    }

    @Override
    public void onResume() {
        super.onResume();

        updateFavoriteCount();
        // A fresh adapter built from the current packages replaces the earlier one, so onItemClick
        // reads from the list that is now shown.
        favoriteAdapter = new FavoritePackageAdapter(FavoriteVoiceManager.getFavoritePackages(), R.layout.item_favorite_package);
        favoriteAdapter.notifyDataSetChanged();
        packageListView.setAdapter(favoriteAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        c.f.a.p.a.a(parent, view, position, id);
        // The tapped package, as returned by c.a.a.a.a, is stored under "item" in the detail
        // page's extras.
        Intent intent = new Intent(this, IxmeLinDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("item",
                c.a.a.a.a(favoriteAdapter.getItem(position)));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        c.f.a.p.a.a(v);
        switch (v.getId()) {
            case R.id.rl_expandable:

                // The flag is read before it is flipped. From true, the list and divider are
                // hidden and the icon changes; the flag then becomes false, so the next tap shows
                // them again.
                if (isCollapsed) {
                    packageListView.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    expandIcon.setBackgroundResource(R.drawable.favorite_package_no_expand);
                } else {
                    packageListView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    expandIcon.setBackgroundResource(R.drawable.favorite_package_expand);
                }

                isCollapsed = !isCollapsed;

                break;
            case R.id.rl_favorite_voice:
                Intent intent = new Intent(this, PackageVoiceActivity.class);
                startActivity(intent);
                break;
        }
    }
}
