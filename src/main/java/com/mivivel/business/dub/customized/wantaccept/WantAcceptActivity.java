/*
 * Hosts three order tabs: open orders, accepted orders and favorites. onCreate creates one
 * instance of each fragment and then builds the tab bar. Each tab check swaps the matching
 * fragment into accept_container and reports an analytics event. The top bar's left button closes
 * the screen, and its right button opens PersonalResultActivity to upload results.
 */
package com.mivivel.business.dub.customized.wantaccept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.dub.customized.wantaccept.personalresult.PersonalResultActivity;
import com.mivivel.voice.R;
import com.mivivel.widget.CommonTabLayout;
import com.mivivel.widget.CommonTabLayout.OnTabCheckListener;

import com.mivivel.base.BaseFragment;
import app.service.EventReporter;
import com.mivivel.widget.CommonTabItem;

public class WantAcceptActivity extends BaseActivity {

    /**
     * The position of each title must match the cases in tabListener: 0 is open orders, 1 is
     * accepted orders and 2 is favorites.
     */
    private String[] tabsName = {StringUtils.getString(R.string.want_accept), StringUtils.getString(R.string.already_accept_orders),
            StringUtils.getString(R.string.favorite_accept_orders)};
    private AllOrderFragment allOrderFragment;
    private AlreadyOrderFragment alreadyOrderFragment;
    private FavoriteOrderFragment favoriteOrderFragment;
    private CommonTabLayout tabView;

    private void initTab() {
        tabView = findViewById(R.id.ctl_want_accept);
        // All tabs share the same colors, sizes and backgrounds; only the title changes.
        for(int i = 0; i < tabsName.length; i++) {
            CommonTabItem tab = new CommonTabItem();
            tab.setTitle(tabsName[i]);
            tab.setNormalColorId(ColorUtils.getColor(R.color.colorListSubtitle));
            tab.setSelectColorId(ColorUtils.getColor(R.color.colorWhite));
            tab.setSelectBold(false);
            tab.setTabSpaceEqual(true);
            tab.setSelectSize(14);
            tab.setNormalSize(13);
            tab.setSelectBackgroundRes(R.drawable.bg_333333_5_radius);
            tab.setNormalBackgroundRes(R.drawable.bg_545454_5_radius);
            tabView.addTab(tab);
        }
        // The listener is attached before setCurrentItem(0), so if the initial selection raises a
        // check event, tabListener receives it and fills the container.
        tabView.setOnTabCheckListener(tabListener);
        tabView.setCurrentItem(0);
    }

    private OnTabCheckListener tabListener = new OnTabCheckListener() {
        @Override
        public void onTabChecked(View view, int position) {
            // A position outside 0 to 2 leaves fragment null, and the container is left as it is.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = allOrderFragment;
                    EventReporter.reportEventWithUmeng("2024003", "点击我要接单Tab");
                    break;
                case 1:
                    fragment = alreadyOrderFragment;
                    EventReporter.reportEventWithUmeng("2024004", "点击我已接单Tab");
                    break;
                case 2:
                    fragment = favoriteOrderFragment;
                    EventReporter.reportEventWithUmeng("2024005", "点击收藏任务Tab");
                    break;
            }

            if(fragment != null) {
                // replace is committed without addToBackStack, so Back leaves the activity instead
                // of returning to the previous tab.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.accept_container, fragment)
                        .commit();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_accept);

        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.want_accept);
        setRightButton(StringUtils.getString(R.string.want_accept_upload_result));
        setTopBackground(R.color.colorBlack);

        // Created before initTab because tabListener reads these fields whenever a tab is checked.
        allOrderFragment = new AllOrderFragment();
        alreadyOrderFragment = new AlreadyOrderFragment();
        favoriteOrderFragment = new FavoriteOrderFragment();

        this.initTab();
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onRightClick(View v) {
        // Opens the result screen with no extras, unlike the accepted orders tab, which passes a
        // vpId.
        Intent intent = new Intent(this, PersonalResultActivity.class);
        startActivity(intent);
        EventReporter.reportEventWithUmeng("2024006", "点击提交结果");
    }
}
