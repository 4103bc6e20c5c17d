/*
 * Hosts the voice-package tabs: it loads categories, builds a ViewPager of them with scrollable
 * tabs, and handles the open-VIP button and the tutorial entry. onCreate looks up the views, then
 * calls requestCategories. The loader callback builds the pager adapter on the first result and
 * only updates it afterward. onResume and refresh both check AdController's VIP flag to set the
 * open-VIP layout's visibility, and refresh also asks for categories again.
 */
package com.mivivel.voice.business.voicepackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.app.voice.base.BaseFragment;
import com.app.voice.business.ad.AdController;
import com.app.voice.business.voicepackage.VoicePackageCategoryLoader;
import com.app.voice.business.voicepackage.VoicePackagePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.mivivel.voice.R;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.widget.button.RoundCornerButton;

public class IxriLioFragment extends BaseFragment implements View.OnClickListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public VoicePackagePagerAdapter pagerAdapter;

    public VoicePackageCategoryLoader categoryLoader;

    public RoundCornerButton openVipButton;

    public RelativeLayout tutorialEntry;

    public RelativeLayout openVipLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_voice_package);

        tabLayout = (TabLayout) findView(R.id.package_pager_tabs);
        viewPager = (ViewPager) findView(R.id.vp_package);
        openVipButton = (RoundCornerButton) findView(R.id.rcb_open_vip);
        tutorialEntry = (RelativeLayout) findView(R.id.rl_package_tutorial);

        openVipLayout = (RelativeLayout) findView(R.id.rl_voice_package_open_vip);

        requestCategories();
    }

    /**
     * Each call replaces categoryLoader with a new instance. The callback reads the field when it
     * runs, so it takes its categories from whichever loader was created last.
     */
    public final void requestCategories() {
        categoryLoader = new VoicePackageCategoryLoader(getContext());
        categoryLoader.request(() -> {
            // A null pagerAdapter marks the first load: tab setup and click listeners happen only
            // then, and later loads just hand the new categories to the existing adapter.
            if (pagerAdapter == null) {
                // getActivity() is used here, so the callback expects the fragment to still be
                // attached when the load completes.
                pagerAdapter = new VoicePackagePagerAdapter(getActivity().getSupportFragmentManager(), categoryLoader.getCategories());
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                openVipButton.setOnClickListener(this);
                tutorialEntry.setOnClickListener(this);

                AdController adController = AdController.getInstance();
                // When isVip() returns false, the open-VIP layout is set to GONE. The same check
                // is repeated in onResume and refresh so the layout follows the current flag.
                if (!adController.isVip()) {
                    openVipLayout.setVisibility(View.GONE);
                }
            } else {
                pagerAdapter.updateCategories(categoryLoader.getCategories());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AdController adController = AdController.getInstance();
        if (!adController.isVip()) {
            if (openVipLayout != null) {
                openVipLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        c.f.a.p.a.a(view);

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

    public void refresh() {
        requestCategories();
        AdController adController = AdController.getInstance();
        if (!adController.isVip()) {
            if (openVipLayout != null) {
                openVipLayout.setVisibility(View.GONE);
            }
        }
    }
}
