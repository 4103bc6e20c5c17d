package com.mivivel.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivivel.ProgramStart;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.dub.DubFragment;
import com.mivivel.business.floatwindow.FloatService;
import com.mivivel.business.home.HomeFragment;
import com.mivivel.business.mine.MineFragment;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dialog.DailyFreeVipDialog;
import app.ixrilio.AnchorPagerAdapter;
import app.dialog.FavoriteDialog;
import app.service.CacheUtil;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The main screen: the dub tab by the config, the update check, the daily free-VIP offer, the float window. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainActivityTest {
    private ReplacementServer server;
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Static: left by the tests before, where a new process starts without them.
        AnchorPagerAdapter.items = null;
        server = ServerForTests.start();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    @After
    public void stopServer() {
        for (ActivityController<MainActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        ConfigInfo.getInstance().setConfigItem(null);
        System.clearProperty("mivivel.rechargeType");
        NetWork.setServer(null);
        server.stop();
    }

    /** Tapping the dub tab opens the dub page, marks the tab and clears its red point for good. */
    @Test
    public void tappingATabOpensItsPage() {
        ConfigInfo.getInstance().setConfigItem(new ConfigItem());
        MainActivity main = open();
        ViewPager pager = main.findViewById(R.id.vp_main);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_red_point).getVisibility());

        main.tvDub.performClick();
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof DubFragment);
        assertTrue(main.tvDub.isSelected());
        assertFalse(main.tvHome.isSelected());
        assertEquals(View.GONE, open().findViewById(R.id.iv_red_point).getVisibility());
    }

    /** The Home tab's voice-package and dub tiles switch the main screen to those tabs. */
    @Test
    public void homeTilesSwitchToTheirTabs() {
        ConfigInfo.getInstance().setConfigItem(new ConfigItem());
        MainActivity main = open();
        ViewPager pager = main.findViewById(R.id.vp_main);
        HomeFragment home = (HomeFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);

        home.clickItem(1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.tvIxriLio.isSelected());
        home.clickItem(6);
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof DubFragment);
        assertTrue(main.tvDub.isSelected());
    }

    /** With the dub tab hidden by the config (audit mode), three pages stay and the Mine tab opens Mine. */
    @Test
    public void theConfigHidesTheDubTab() {
        ConfigItem config = new ConfigItem();
        config.auditMode = 1;
        ConfigInfo.getInstance().setConfigItem(config);
        MainActivity main = open();

        assertEquals(View.GONE, main.findViewById(R.id.dub_part).getVisibility());
        ViewPager pager = main.findViewById(R.id.vp_main);
        assertEquals(3, pager.getAdapter().getCount());
        main.findViewById(R.id.tv_mine).performClick();
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof MineFragment);
    }

    /** A newer version on the server: the update check shows the update dialog. */
    @Test
    public void aNewerVersionShowsTheUpdateDialog() throws InterruptedException {
        ServerForTests.publishVersion(server, "9.9.9");
        open();
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof FavoriteDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof FavoriteDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * In the free-VIP mode the daily offer opens the reward ad, once a day; its rounds up to the last
     * ad, with the Mine tab never opened, leave the main screen running, and Mine then shows the server's user.
     */
    @Test
    public void theDailyFreeVipOfferOpensTheRewardAdOnceADay() throws Exception {
        server.stop();
        System.setProperty("mivivel.rechargeType", "3");
        server = ServerForTests.start();
        DailyFreeVipDialog.step = 1;
        ActivityController<MainActivity> start = ProgramStart.toMainScreen();
        screens.add(start);
        MainActivity main = start.get();
        AccountManager.saveSmsLogin(true);

        // Each round's ad: the stand-ins fill none, and the offer moves on a step until its last ad (1002).
        for (int requestCode = 0, round = 0; requestCode != 1002; round++) {
            assertTrue(round < 5);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(offer instanceof DailyFreeVipDialog && offer.isShowing());
            offer.findViewById(DailyFreeVipDialog.step == 1 ? R.id.tv_dialog_button2 : R.id.tv_dialog_button1).performClick();
            ShadowActivity.IntentForResult ad = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(DailyFreeAdActivity.class.getName(), ad.intent.getComponent().getClassName());
            requestCode = ad.requestCode;
            Activity shown = Robolectric.buildActivity(DailyFreeAdActivity.class, ad.intent).setup().get();
            ProgramStart.waitFor(shown::isFinishing);
            shadowOf(main).receiveResult(ad.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        }
        assertFalse(main.isFinishing());
        main.tvMine.performClick();
        TextView name = main.findViewById(R.id.tv_mine_user_name);
        ProgramStart.waitFor(() -> name != null && AccountManager.getUserName().equals(name.getText().toString()));
        assertFalse(AccountManager.getUserName().isEmpty());

        ShadowDialog.reset();
        open();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DailyFreeVipDialog);
    }

    /** The float window switched on and its permissions held: the main screen shows it. */
    @Test
    public void theMainScreenShowsTheFloatWindowWhenAllowed() {
        FloatService.sInstance = null;
        // As the application's set-up does once the agreement is accepted.
        MMKV.initialize(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        CacheUtil.setFloatWindowStatus(true);
        open();
        assertFalse(FloatService.getInstance().isDismissed);
        FloatService.getInstance().dismissWindow();
    }

    private MainActivity open() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(screen);
        return screen.get();
    }
}
