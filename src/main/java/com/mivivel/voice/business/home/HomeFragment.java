/*
 * Builds the home screen: a grid of feature tiles that open the voice-effects, text-to-speech,
 * stamps and favorites screens, shortcut panels for floating-window settings, a tutorial and
 * opening QQ, clock and weather widgets, and a ScrollLayout panel holding a tabbed pager of ad
 * pages. onCreate inflates the layout, wires the views in initView, then starts a weather request
 * whose callbacks post results back onto the views. ModeConfig picks which tile set is shown and
 * whether the panel can be dragged. Clicks are traced and, for most targets, reported to
 * StatsReporter before the matching activity starts.
 */
package com.mivivel.voice.business.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import shared.tools.core.util.ResourceUtil;
import shared.tracking.core.click.ClickTraceUtil;
import shared.app.core.base.BaseFragment;
import shared.app.core.business.home.AdPagerAdapter;
import shared.app.core.business.home.HomeTabAdapter;
import shared.app.core.business.home.HomeTabItem;
import shared.app.core.business.weather.WeatherTask;
import shared.app.core.config.ModeConfig;
import shared.app.core.dialog.DailyFreeVipDialog;
import shared.app.core.util.StatsReporter;
import shared.app.core.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mivivel.voice.R;
import com.mivivel.voice.business.effects.VoiceEffectsActivity;
import com.mivivel.voice.business.favorite.FavoriteActivity;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.voice.business.stamps.StampsActivity;
import com.mivivel.voice.business.synthesize.SynthesizeActivity;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.widget.ScrollLayout;

import java.util.ArrayList;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView tipsText;
    private LinearLayout weatherLayout;
    private ImageView weatherIcon;
    private TextView weatherText;
    private TextClock adTimeClock;
    private TextClock adDateClock;
    private TextClock adDetailDateClock;
    private GridView homeGrid;
    private HomeTabAdapter gridAdapter;
    private RelativeLayout floatSettingLayout;
    private RelativeLayout tutorialLayout;
    private RelativeLayout takeBonusLayout;
    private ScrollLayout scrollLayout;
    private AppBarLayout appBar;
    private TabLayout tabLayout;
    private ViewPager adViewPager;
    private ImageView adHandleImage;

    private ImageView homeAdUpButton;
    private ImageView backToHomeButton;

    /**
     * Full tile set, used only when stamps are enabled and simple mode is off. Tiles are
     * dispatched by id, not by position; note id 2 carries title and content 04 while id 3 carries
     * 03. Both lists are filled by instance initializers when the fragment object is constructed,
     * before onCreate.
     */
    private ArrayList<HomeTabItem> tabItems = new ArrayList<HomeTabItem>() {
        {
            add(new HomeTabItem(
                    0,
                    R.drawable.home_effects_bg,
                    R.drawable.home_effects,
                    ResourceUtil.getString(R.string.home_tab_title_01),
                    ResourceUtil.getString(R.string.home_tab_content_01)));

            add(new HomeTabItem(
                    1,
                    R.drawable.home_synthesize_bg,
                    R.drawable.home_synthesize,
                    ResourceUtil.getString(R.string.home_tab_title_02),
                    ResourceUtil.getString(R.string.home_tab_content_02)));

            add(new HomeTabItem(
                    2,
                    R.drawable.home_stamps_bg,
                    R.drawable.home_stamps,
                    ResourceUtil.getString(R.string.home_tab_title_04),
                    ResourceUtil.getString(R.string.home_tab_content_04)));

            add(new HomeTabItem(
                    3,
                    R.drawable.home_favorite_bg,
                    R.drawable.home_favorite,
                    ResourceUtil.getString(R.string.home_tab_title_03),
                    ResourceUtil.getString(R.string.home_tab_content_03)));
        }
    };

    /**
     * Same as the full set minus the id 2 stamps tile; because dispatch goes by id, favorites
     * still opens from id 3 even at the third grid position.
     */
    private ArrayList<HomeTabItem> simpleTabItems = new ArrayList<HomeTabItem>() {
        {
            add(new HomeTabItem(
                    0,
                    R.drawable.home_effects_bg,
                    R.drawable.home_effects,
                    ResourceUtil.getString(R.string.home_tab_title_01),
                    ResourceUtil.getString(R.string.home_tab_content_01)));

            add(new HomeTabItem(
                    1,
                    R.drawable.home_synthesize_bg,
                    R.drawable.home_synthesize,
                    ResourceUtil.getString(R.string.home_tab_title_02),
                    ResourceUtil.getString(R.string.home_tab_content_02)));

            add(new HomeTabItem(
                    3,
                    R.drawable.home_favorite_bg,
                    R.drawable.home_favorite,
                    ResourceUtil.getString(R.string.home_tab_title_03),
                    ResourceUtil.getString(R.string.home_tab_content_03)));
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_home);
        initView();
        loadWeather();
    }

    private void initView() {
        tipsText = findViewById(R.id.tv_home_show_tips);
        weatherLayout = findViewById(R.id.ll_weather_layout);
        weatherIcon = findViewById(R.id.iv_weather_icon);
        weatherText = findViewById(R.id.tv_weather);

        adTimeClock = findViewById(R.id.tc_ad_time);
        // setClockFormat writes the pattern into whichever format the clock is using, so HH:mm
        // shows 14:05 rather than 2:05 even when the device uses 12-hour time.
        setClockFormat(adTimeClock, "HH:mm");

        adDateClock = findViewById(R.id.tc_ad_date);
        setClockFormat(adDateClock, "yyyy年MM月dd日");

        adDetailDateClock = findViewById(R.id.tc_ad_detail_date);
        // EEEE renders the full weekday name in the clock's locale.
        setClockFormat(adDetailDateClock, "EEEE");

        homeGrid = findViewById(R.id.gv_home);
        // The full grid needs both conditions; simple mode alone is enough to fall back to the
        // reduced set, even with stamps enabled.
        if (ModeConfig.getInstance().isStampsEnabled() && !ModeConfig.getInstance().isSimpleMode()) {
            gridAdapter = new HomeTabAdapter(tabItems, R.layout.item_home_tab);
        } else {
            gridAdapter = new HomeTabAdapter(simpleTabItems, R.layout.item_home_tab);
        }
        homeGrid.setAdapter(gridAdapter);
        homeGrid.setOnItemClickListener(this);

        floatSettingLayout = findViewById(R.id.rl_float_setting);
        floatSettingLayout.setOnClickListener(this);
        tutorialLayout = findViewById(R.id.rl_home_tutorial);
        tutorialLayout.setOnClickListener(this);

        takeBonusLayout = findViewById(R.id.rl_take_bonus);
        takeBonusLayout.setOnClickListener(this);

        scrollLayout = findViewById(R.id.sl_home);
        appBar = findViewById(R.id.abl_home);
        adHandleImage = findViewById(R.id.iv_ad_handle);
        tabLayout = findViewById(R.id.pager_tabs);
        adViewPager = findViewById(R.id.vp_ad_home);
        // Child fragment manager is used because the pager's pages are fragments nested inside
        // this one.
        adViewPager.setAdapter(new AdPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(adViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        Glide.with(this).load(R.drawable.ad_handle).placeholder(R.drawable.ad_handle).into(adHandleImage);
        // In simple mode the handle and bonus panel are hidden and the listener returns true for
        // every event, so the ScrollLayout's own touch handling never runs and the panel cannot be
        // dragged.
        if (ModeConfig.getInstance().isSimpleMode()) {
            scrollLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            adHandleImage.setVisibility(View.GONE);
            takeBonusLayout.setVisibility(View.GONE);
        } else {
            scrollLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches are consumed only while the app bar has scrolled up: a top of -40
                    // blocks the ScrollLayout, a top of 0 passes the event on to it.
                    return appBar.getTop() < 0;
                }
            });
        }

        // Within this fragment the handle is the only control that calls scrollToOpen, and it is
        // hidden in simple mode.
        adHandleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTraceUtil.trackClick(view);
                scrollLayout.scrollToOpen();
            }
        });

        // Both buttons go through scrollHomeToTop, so they reset the app bar and close the panel
        // the same way.
        homeAdUpButton = findViewById(R.id.home_ad_up);
        homeAdUpButton.setVisibility(View.VISIBLE);
        homeAdUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTraceUtil.trackClick(view);
                scrollHomeToTop();
            }
        });

        backToHomeButton = findViewById(R.id.iv_back_to_home);
        backToHomeButton.setVisibility(View.VISIBLE);
        backToHomeButton.setOnClickListener(v -> {
            ClickTraceUtil.trackClick((View) v);
            scrollHomeToTop();
        });

        tipsText.setText(ModeConfig.getInstance().getHomeTips() + "                                                              ");
        tipsText.requestFocus();
    }

    private void setClockFormat(TextClock tc, String format) {
        // A TextClock shows one of its two formats depending on the system 24-hour setting, so
        // only the one in use is replaced; the other keeps its default.
        if (tc.is24HourModeEnabled()) {
            tc.setFormat24Hour(format);
        } else {
            tc.setFormat12Hour(format);
        }
    }

    /**
     * Resets the app bar through its CoordinatorLayout behavior, then closes the ScrollLayout. If
     * the behavior is not an AppBarLayout.Behavior the reset is skipped, but the panel still
     * closes.
     */
    private void scrollHomeToTop() {
        // 通过CoordinatorLayout.LayoutParams来获取behavior
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarBehavior.a();
            if (topAndBottomOffset != 0) {
                appBarBehavior.a(0);
            }
        }
        scrollLayout.scrollToClose();
    }

    @Override
    public void onClick(View view) {
        ClickTraceUtil.trackClick(view);
        // Dispatches on the clicked view's id; the two navigation branches report their event code
        // before starting the activity, while the bonus branch reports nothing.
        switch (view.getId()) {
            case R.id.rl_float_setting:
                StatsReporter.report("2007001", "首页点击悬浮窗设置模块");
                Intent floatSettingIntent = new Intent(getActivity(), FloatViewSettingActivity.class);
                startActivity(floatSettingIntent);
                break;
            case R.id.rl_home_tutorial:
                StatsReporter.report("2003001", "首页点击banner使用教程");
                Intent usingTutorialIntent = new Intent(getActivity(), UsingTutorialActivity.class);
                startActivity(usingTutorialIntent);
                break;
            case R.id.rl_take_bonus:
                openQq();
                break;
        }
    }

    /**
     * The intent carries only a data URI, with no action or component; if nothing on the device
     * handles it, startActivity throws and the catch shows a toast instead of crashing.
     */
    private void openQq() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show("未安装QQ或安装的版本不支持");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        ClickTraceUtil.trackItemClick(parent, itemView, position, id);
        // The tile comes from the grid's own adapter, so the same id opens the same screen in both
        // tile sets whatever its grid position.
        HomeTabItem item = (HomeTabItem) parent.getAdapter().getItem(position);
        switch (item.getId()) {
            case 0:
                // When an upgrade is required the VIP dialog replaces the effects screen, and no
                // stats event is sent on that path.
                if (ModeConfig.getInstance().isVipUpgradeRequired()) {
                    showVipDialog();
                } else {
                    StatsReporter.report("2004001", "首页点击变声器模块");
                    Intent effectsIntent = new Intent(getActivity(), VoiceEffectsActivity.class);
                    startActivity(effectsIntent);
                }

                break;
            case 1:
                StatsReporter.report("2005001", "首页点击文字转语音板块");
                Intent synthesizeIntent = new Intent(getActivity(), SynthesizeActivity.class);
                startActivity(synthesizeIntent);
                break;
            case 2:
                StatsReporter.report("2011001", "首页点击点券板块");
                Intent stampsIntent = new Intent(getActivity(), StampsActivity.class);
                startActivity(stampsIntent);
                break;
            case 3:
                StatsReporter.report("2006001", "首页点击我的收藏板块");
                Intent favoriteIntent = new Intent(getActivity(), FavoriteActivity.class);
                startActivity(favoriteIntent);
                break;
            // Ids outside 0 to 3 are ignored after the click trace.
            default:
                break;
        }
    }

    private void showVipDialog() {
        DailyFreeVipDialog dailyFreeVipDialog = new DailyFreeVipDialog(getActivity(), "2010010", "点击放弃按钮次数");
        // The dialog gets a no-op listener, so closing it triggers nothing in this fragment.
        dailyFreeVipDialog.setListener(activity -> {});
        dailyFreeVipDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // User info is requested again on each resume with an empty callback, so this fragment
        // does not use the result itself.
        NetWork.requestUserInfo(() -> {});
    }

    // 获取天气
    private void loadWeather() {
        // Both callbacks hand their work to weatherText.post, which runs it on the UI thread, so
        // the weather views are touched only there.
        WeatherTask weatherTask = new WeatherTask(new WeatherTask.Callback() {
            @Override
            public void onSuccess(String imgUrl, String temText) {
                weatherText.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(HomeFragment.this.getContext())
                                .load(imgUrl)
                                .into(weatherIcon);
                        weatherText.setText(temText);
                    }
                });
            }

            @Override
            public void onError(Exception s) {
                // Any error hides the whole weather block rather than leaving an empty icon and
                // label.
                weatherText.post(new Runnable() {
                    @Override
                    public void run() {
                        weatherLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
        // Started once per onCreate; onResume does not repeat it, so the weather shown stays as
        // first loaded.
        weatherTask.start();
    }
}
