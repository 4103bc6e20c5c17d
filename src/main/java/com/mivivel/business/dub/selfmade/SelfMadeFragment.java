/*
 * Builds the self-made voice pack screen: four clickable areas (tutorial banner, make-a-pack
 * entry, upload details and benefit link) above a two-page ViewPager of packs waiting to be
 * uploaded and packs already uploaded. onCreate binds the four views and routes all of them to
 * onClick, then calls initTab. initTab attaches SelfMadePagerAdapter, links it to the TabLayout,
 * gives each tab a custom view, and registers tabListener, which reports tab events and switches
 * text styles. Every click and tab selection is reported through EventReporter.
 */
package com.mivivel.business.dub.selfmade;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.dub.selfmade.madevp.SelfMadeActivity;
import com.mivivel.business.dub.selfmade.worksdetail.WorksDetailActivity;
import com.mivivel.business.usingtutorial.UsingTutorialDetailActivity;
import com.mivivel.voice.R;

import com.mivivel.base.BaseFragment;
import app.dub.selfmade.SelfMadePagerAdapter;
import com.mivivel.business.tutorial.TutorialItem;
import app.service.EventReporter;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;

/**
 * @description: 个性配音
 */
public class SelfMadeFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout rlMadeVoice;
    private RelativeLayout rlWorksDetail;
    private ImageView ivMadeBanner;
    private TextView tvBenefit;
    
    private SelfMadePagerAdapter adapter;

    private TabLayout tabLayout;
    private ViewPager vpSelfMade;

    /**
     * Page titles in pager order: index 0 is the waiting-upload page and index 1 the uploaded
     * page. The strings are resolved when the fragment object is constructed, before onCreate.
     */
    private String[] tabArray = {StringUtils.getString(R.string.yet_upload_self_made), StringUtils.getString(R.string.already_upload_self_made)};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_made);

        rlMadeVoice = findViewById(R.id.rl_self_made_vp);
        rlWorksDetail = findViewById(R.id.rl_upload_detail);
        ivMadeBanner = findViewById(R.id.iv_self_made_banner);
        tvBenefit = findViewById(R.id.tv_look_benefit);

        ivMadeBanner.setOnClickListener(this::onClick);
        rlMadeVoice.setOnClickListener(this::onClick);
        rlWorksDetail.setOnClickListener(this::onClick);
        tvBenefit.setOnClickListener(this::onClick);

        initTab();
    }

    /**
     * 获取自定义的Tab
     */
    private View getTabView(int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, null);
        TextView tv = view.findViewById(R.id.tab_item_textview);
        tv.setTextAppearance(getContext(), R.style.tab_self_made_normal);
        tv.setText(adapter.getPageTitle(position));
        return view;
    }

    private void initTab() {
        tabLayout = findViewById(R.id.tl_self_made);
        tabLayout.addTab(tabLayout.newTab().setText(StringUtils.getString(R.string.yet_upload_self_made)));//默认选中
        tabLayout.addTab(tabLayout.newTab().setText(StringUtils.getString(R.string.already_upload_self_made)));

        vpSelfMade = findViewById(R.id.self_made_viewpager);
        // The child fragment manager makes the two pages children of this fragment.
        adapter = new SelfMadePagerAdapter(getChildFragmentManager(), tabArray);
        vpSelfMade.setAdapter(adapter);

        //关联ViewPager
        tabLayout.setupWithViewPager(vpSelfMade);
        //设置Tab的布局, 既设置TabItem的样式
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(getTabView(i));
                if (i==0){
                    tabListener.onTabSelected(tab);
                }
            }
        }
        //Tab监听
        tabLayout.addOnTabSelectedListener(tabListener);

    }

    /**
     * Selecting a tab reports its event and applies the checked style, and unselecting applies the
     * normal style. Both style changes happen only when the tab's custom view is itself a
     * TextView.
     */
    private TabLayout.BaseOnTabSelectedListener tabListener = new TabLayout.BaseOnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Positions 0 and 1 match the order of tabArray; any other position reports nothing
            // but is still styled.
            switch (tab.getPosition()){
                case 0:
                    EventReporter.reportEventWithUmeng("2013005", "点击待上传Tab");
                    break;
                case 1:
                    EventReporter.reportEventWithUmeng("2013006", "点击已上传Tab");
                    break;
                default:
                    break;
            }
            //设置Tab被选择的时候字体的样式, 既选中字体样式(粗体)
            View readView = tab.getCustomView();
            if (readView != null && readView instanceof TextView) {
                ((TextView) readView).setTextAppearance(getContext(), R.style.tab_self_made_checked);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            //设置Tab未被选择的时候字体的样式, 既普通字体样式(非粗体)
            View readView = tab.getCustomView();
            if (readView != null && readView instanceof TextView) {
                ((TextView) readView).setTextAppearance(getContext(), R.style.tab_self_made_normal);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public void onClick(View v) {
        // Any view that is not one of the four ids falls to default and is ignored. In each
        // handled branch, an activity is started first and the event is reported after it.
        if (v==null){
            return;
        }
        switch (v.getId()){
            case R.id.tv_look_benefit:
                //语音包收益
                startActivity(new Intent(getContext(), DubBenefitActivity.class));
                EventReporter.reportEventWithUmeng("2013002", "点击自制语音包查看收益");
                break;
            case R.id.rl_upload_detail:
                //查看上传的作品
                startActivity(new Intent(getContext(), WorksDetailActivity.class));
                EventReporter.reportEventWithUmeng("2013004", "点击上传作品明细");
                break;
            case R.id.iv_self_made_banner:
                //制作语音包教程
                TutorialItem item = new TutorialItem(R.string.dub_tab_self_made, R.drawable.ic_using_tutorial_self_made, true);
                Intent intent = new Intent(getContext(), UsingTutorialDetailActivity.class);
                Bundle bundle = new Bundle();
                // The tutorial item is passed as a string produced by JSON.toJSONString, together with isDub
                // true.
                bundle.putString("item", JSON.toJSONString(item));
                bundle.putBoolean("isDub", true);
                intent.putExtras(bundle);
                startActivity(intent);
                EventReporter.reportEventWithUmeng("2013001", "点击自制语音包教程");
                break;
            case R.id.rl_self_made_vp:
                //开始制作语音包
                startActivity(new Intent(getContext(), SelfMadeActivity.class));
                EventReporter.reportEventWithUmeng("2013003", "点击制作语音包");
                break;
            default:
                break;
        }
    }
}
