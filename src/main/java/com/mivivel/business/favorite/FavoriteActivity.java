/*
 * Shows the saved favorites: a collapsible ListView of packages from
 * FavoriteStore.getFavoriteAnchors, and a row with the number of favorite details. Tapping a
 * package serializes it to JSON and opens its detail screen. Tapping the count row opens
 * PackageVoiceActivity, and tapping the header toggles the list. onResume rebuilds the adapter and
 * recounts, so changes made in other screens appear when the user returns.
 */
package com.mivivel.business.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.favorite.packagevoice.PackageVoiceActivity;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailActivity;
import com.mivivel.voice.R;

import com.blankj.utilcode.util.StringUtils;
import ixrilio.list.IxmeLinAnchorAdapter;
import ixrilio.list.FavoriteStore;

public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Static, so the expanded or collapsed state survives leaving and reopening this screen while
     * the process lives; onCreate applies it to the views.
     */
    private static boolean isExpandable = true;
    private IxmeLinAnchorAdapter adapter;
    private ImageView ivExpand;
    private ListView lvFavoritePackage;
    private RelativeLayout rlExpandable;
    private RelativeLayout rlFavoriteVoice;
    private TextView tvFavoriteDetailSize;
    private View viewDivider;

    /**
     * A null detail list counts as 0. The count fills the format resource, so 5 details format
     * that string with 5.
     */
    private void setFavoriteVoiceCount() {
        int cnt = 0;
        if (FavoriteStore.getFavoriteDetails() != null) {
            cnt = FavoriteStore.getFavoriteDetails().size();
        }
        this.tvFavoriteDetailSize.setText(String.format(StringUtils.getString(R.string.favorite_voice_count), new Object[]{Integer.valueOf(cnt)}));
    }

    /**
     * 8 is View.GONE and 0 is View.VISIBLE. The flag is inverted only after the views change, so
     * it always describes the state just shown.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_expandable:
                if (isExpandable) {
                    this.lvFavoritePackage.setVisibility(8);
                    this.viewDivider.setVisibility(8);
                    this.ivExpand.setBackgroundResource(R.drawable.favorite_package_no_expand);
                } else {
                    this.lvFavoritePackage.setVisibility(0);
                    this.viewDivider.setVisibility(0);
                    this.ivExpand.setBackgroundResource(R.drawable.favorite_package_expand);
                }
                isExpandable ^= true;
                return;
            case R.id.rl_favorite_voice:
                startActivity(new Intent(this, PackageVoiceActivity.class));
                return;
            default:
                return;
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.home_tab_title_04);
        this.viewDivider = findViewById(R.id.view_divider);
        this.lvFavoritePackage = findViewById(R.id.lv_favorite_package);
        this.adapter = new IxmeLinAnchorAdapter(FavoriteStore.getFavoriteAnchors(), R.layout.item_favorite_package);
        this.lvFavoritePackage.setAdapter(this.adapter);
        this.lvFavoritePackage.setOnItemClickListener(this);
        // With no packages, the divider is hidden so no lone separator appears.
        if (this.adapter.getCount() == 0) {
            this.viewDivider.setVisibility(8);
        }
        this.tvFavoriteDetailSize = findViewById(R.id.tv_favorite_detail_size);
        setFavoriteVoiceCount();
        this.ivExpand = findViewById(R.id.iv_package_expand);
        // Reapplies a collapse kept in the static flag from an earlier visit.
        if (!isExpandable) {
            this.lvFavoritePackage.setVisibility(8);
            this.viewDivider.setVisibility(8);
            this.ivExpand.setBackgroundResource(R.drawable.favorite_package_no_expand);
        }
        this.rlExpandable = findViewById(R.id.rl_expandable);
        this.rlExpandable.setOnClickListener(this);
        this.rlFavoriteVoice = findViewById(R.id.rl_favorite_voice);
        this.rlFavoriteVoice.setOnClickListener(this);
    }

    /**
     * The tapped package is passed as a JSON string under the "item" key, taken from the current
     * adapter, which onResume may have replaced.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, IxmeLinDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("item", JSON.toJSONString(this.adapter.getItem(position)));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Calls the base handler first, then dismiss.
     */
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        dismiss();
    }

    /**
     * Runs after onCreate on first launch as well, so the adapter built there is replaced at once.
     * A fresh adapter each time picks up favorites added or removed elsewhere.
     */
    public void onResume() {
        super.onResume();
        setFavoriteVoiceCount();
        this.adapter = new IxmeLinAnchorAdapter(FavoriteStore.getFavoriteAnchors(), R.layout.item_favorite_package);
        this.adapter.notifyDataSetChanged();
        this.lvFavoritePackage.setAdapter(this.adapter);
    }
}
