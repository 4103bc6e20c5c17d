/*
 * Hosts the voice-package tabs: it loads categories, builds a ViewPager of them with scrollable
 * tabs, and handles the open-VIP button and the tutorial entry. onCreate looks up the views, then
 * calls requestCategories. The loader callback builds the pager adapter on the first result and
 * only updates it afterward. onResume and refreshDataSetChanged both check AdManager's ad flag to
 * set the open-VIP layout's visibility, and refreshDataSetChanged also asks for categories again.
 */
package com.mivivel.business.ixrilio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseFragment;
import com.mivivel.business.ad.AdManager;

import com.google.android.material.tabs.TabLayout;
import com.mivivel.voice.R;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.widget.button.RoundCornerButton;

import app.ixrilio.AnchorPagerAdapter;
import app.ixrilio.CategoryLoader;

public class IxriLioFragment extends BaseFragment implements View.OnClickListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public AnchorPagerAdapter pagerAdapter;

    public CategoryLoader categoryLoader;

    public RoundCornerButton openVipButton;

    public RelativeLayout tutorialEntry;

    public RelativeLayout openVipLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_voice_package);

        tabLayout = findViewById(R.id.package_pager_tabs);
        viewPager = findViewById(R.id.vp_package);
        openVipButton = findViewById(R.id.rcb_open_vip);
        tutorialEntry = findViewById(R.id.rl_package_tutorial);

        openVipLayout = findViewById(R.id.rl_voice_package_open_vip);

        requestCategories();
    }

    /**
     * Each call replaces categoryLoader with a new instance. The callback reads the field when it
     * runs, so it takes its categories from whichever loader was created last.
     */
    public final void requestCategories() {
        categoryLoader = new CategoryLoader(getContext());
        categoryLoader.request(() -> {
            // A null pagerAdapter marks the first load: tab setup and click listeners happen only
            // then, and later loads just hand the new categories to the existing adapter.
            if (pagerAdapter == null) {
                // getActivity() is used here, so the first load is skipped when the fragment is no
                // longer attached by the time it completes.
                if (getActivity() == null) {
                    return;
                }
                pagerAdapter = new AnchorPagerAdapter(getChildFragmentManager(), categoryLoader.getItems());
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                openVipButton.setOnClickListener(this);
                tutorialEntry.setOnClickListener(this);

                // When no ads apply, the open-VIP layout is set to GONE. The same check is
                // repeated in onResume and refreshDataSetChanged so the layout follows the flag.
                if (!AdManager.getInstance().isNeedShowAD()) {
                    openVipLayout.setVisibility(View.GONE);
                }
            } else {
                pagerAdapter.setItems(categoryLoader.getItems());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AdManager.getInstance().isNeedShowAD()) {
            if (openVipLayout != null) {
                openVipLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);

        // The fragment is the only listener for both the VIP button and the tutorial entry, so it
        // tells them apart by view id.
        if (view.getId() == R.id.rcb_open_vip) {
            Intent intent = new Intent(getActivity(), PurchaseVipActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.rl_package_tutorial) {
            Intent intent = new Intent(getActivity(), UsingTutorialActivity.class);
            startActivity(intent);
        }
    }

    public void refreshDataSetChanged() {
        requestCategories();
        if (!AdManager.getInstance().isNeedShowAD()) {
            if (openVipLayout != null) {
                openVipLayout.setVisibility(View.GONE);
            }
        }
    }
}
