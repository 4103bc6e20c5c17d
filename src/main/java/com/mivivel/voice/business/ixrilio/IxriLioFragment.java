/*
 * Shows a tabbed pager of categories. A category request loads them; its callback builds the pager
 * adapter on the first delivery and only swaps categories on later ones. onCreate and loadPackages
 * share the same callback, so whichever result arrives first sets up the tabs, the two click
 * handlers and the open-VIP layout. That layout is hidden for non-VIP users on setup, on reload
 * and on every resume. Clicks go to the purchase screen or the tutorial screen.
 */
package com.mivivel.voice.business.ixrilio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.voice.core.base.BaseFragment;
import app.voice.core.business.account.UserManager;
import app.voice.ixrilio.IxriLioCategoryRequest;
import app.voice.ixrilio.IxriLioPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.mivivel.voice.R;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.widget.button.RoundCornerButton;

public class IxriLioFragment extends BaseFragment implements View.OnClickListener {

    public TabLayout tabLayout;
    public ImageView tutorialImage;
    public ViewPager viewPager;
    public RoundCornerButton openVipButton;
    public RelativeLayout openVipLayout;
    public IxriLioPagerAdapter pagerAdapter;

    public IxriLioCategoryRequest packageLoader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.fragment_voice_package);

        tabLayout = (TabLayout) findView(R.id.package_pager_tabs);
        viewPager = (ViewPager) findView(R.id.vp_package);
        openVipButton = (RoundCornerButton) findView(R.id.rcb_open_vip);
        tutorialImage = (ImageView) findView(R.id.iv_package_tutorial);
        openVipLayout = (RelativeLayout) findView(R.id.rl_voice_package_open_vip);

        // The callback reads the packageLoader field when it runs, so it takes categories from
        // whichever loader is current at that moment.
        packageLoader = new IxriLioCategoryRequest(getContext());
        packageLoader.request(() -> {
            // A null adapter means this is the first delivery. The pager, the scrollable tabs and
            // this fragment's click handling are wired once here.
            if (pagerAdapter == null) {
                pagerAdapter = new IxriLioPagerAdapter(getChildFragmentManager(), packageLoader.getCategories());
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                //点击“开通VIP”按钮，会跳转到付费界面。点击“变声使用教程”按钮，会跳转到变声教程界面
                openVipButton.setOnClickListener(IxriLioFragment.this);
                tutorialImage.setOnClickListener(IxriLioFragment.this);

                // Non-VIP users lose the open-VIP layout; nothing here sets it visible again.
                if(!UserManager.getInstance().isVip()) {
                    openVipLayout.setVisibility(View.GONE);
                }
            } else {
                // Later deliveries keep the existing adapter and tabs and only hand over the new
                // category list.
                pagerAdapter.setCategories(packageLoader.getCategories());
            }
        });

    }

    /**
     * Starts a fresh request that replaces packageLoader. The callback matches the one in
     * onCreate, so an already built pager just receives the new categories.
     */
    public void loadPackages() {
        packageLoader = new IxriLioCategoryRequest(getContext());
        packageLoader.request(() -> {
            if (pagerAdapter == null) {
                pagerAdapter = new IxriLioPagerAdapter(getChildFragmentManager(), packageLoader.getCategories());
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                //点击“开通VIP”按钮，会跳转到付费界面。点击“变声使用教程”按钮，会跳转到变声教程界面
                openVipButton.setOnClickListener(IxriLioFragment.this);
                tutorialImage.setOnClickListener(IxriLioFragment.this);

                if(!UserManager.getInstance().isVip()) {
                    openVipLayout.setVisibility(View.GONE);
                }
            } else {
                pagerAdapter.setCategories(packageLoader.getCategories());
            }
        });

        // Applied at once as well as in the callback. The null check covers a call made before
        // onCreate has bound the views.
        if(!UserManager.getInstance().isVip() && openVipLayout != null){
            openVipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // VIP status is checked again on every resume, so the layout is hidden once the user is
        // found to be non-VIP.
        if(!UserManager.getInstance().isVip() && openVipLayout != null){
            openVipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        c.g.a.r.a.a(v);
        Intent intent;
        // Dispatch is by view id; any other id returns without starting an activity.
        if(v.getId() == R.id.rcb_open_vip) {
            intent = new Intent(getActivity(), PurchaseVipActivity.class);
        }else if(v.getId() == R.id.iv_package_tutorial) {
            intent = new Intent(getActivity(), UsingTutorialActivity.class);
        }else{
            return;
        }
        startActivity(intent);
    }
}
