/*
 * Runs each ad activity with the extras the program gives it, when no ad source fills. Each test
 * advances the main looper until the activity finishes, then checks what it left behind: a result
 * code that is not RESULT_OK, the next activity it started or none, or the user's VIP state. setUp
 * starts the server, initialises the event reporter's HTTP client, sends a battery broadcast,
 * waits for user info and sets ad type 1. tearDown stops the server and resets NetWork.
 * runUntilFinished and waitFor carry the shared start-and-wait loop.
 */
package com.mivivel.business.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mivivel.base.BaseApplication;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.effects.VoiceEffectsAdActivity;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatSettingEffectAdActivity;
import com.mivivel.business.home.RealTimeAdActivity;
import com.mivivel.business.ixrilio.anchor.IxriLioAnchorUnlockedAdActivity;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.business.splash.SplashPollAdActivity;
import com.mivivel.business.synthesize.SynthesizeAdActivity;
import com.mivivel.business.synthesize.seteffect.SynthesizeEffectAdActivity;
import com.mivivel.business.veldeLin.VeldeLinActivity;
import com.mivivel.business.welcome.WelcomeActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.net.NetWork;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.service.EventReporter;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/**
 * Each ad screen, started as the program starts it: the ad SDK stand-ins fill nothing, the screen
 * leaves the way its own code says and nothing is granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class AdScreensTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerForTests.start();
        EventReporter.initHttpClient();
        // The battery broadcast is sticky, so later registrations get it at once; this one carries
        // no extras.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        boolean[] signedIn = new boolean[1];
        NetWork.requestUserInfo(() -> signedIn[0] = true);
        // Each test runs only after the user-info reply has come back.
        waitFor(() -> signedIn[0]);
        // The config's first ad source, as a start gives it.
        AdManager.getInstance().setAdType(1);
    }

    @After
    public void tearDown() {
        server.stop();
        NetWork.setServer(null);
    }

    /** Reward screens that hand a result back: none fills, each closes unrewarded. */
    @Test
    public void rewardScreensCloseWithoutAReward() throws Exception {
        // The effect screen gets a title, a position id and a description. Its title, Robot, is
        // then used to check that the effect stayed locked.
        Intent effect = new Intent().putExtra("title", "Robot").putExtra("positionId", "3008")
                .putExtra("description", "变声器板块试听音效");
        assertUnrewarded(VoiceEffectsAdActivity.class, effect);
        assertFalse(AdManager.getInstance().isEffectUnlocked("Robot"));
        // The remaining reward screens start with no extras at all.
        assertUnrewarded(IxriLioAnchorUnlockedAdActivity.class, new Intent());
        assertUnrewarded(FloatSettingEffectAdActivity.class, new Intent());
        assertUnrewarded(SynthesizeEffectAdActivity.class, new Intent());
        assertUnrewarded(RealTimeAdActivity.class, new Intent());
        assertUnrewarded(SynthesizeAdActivity.class, new Intent());
    }

    /** The free VIP offer of the pay-ahead page: no source fills, the screen closes and the user stays unpaid. */
    @Test
    public void freeVipAdOfThePayAheadPageGrantsNothing() throws Exception {
        // The free flag, the position and the description are the extras the pay-ahead page's free
        // offer passes.
        Intent free = new Intent().putExtra("des", "首页免费领会员").putExtra("pos", "3002").putExtra("free", true);
        Activity ad = runUntilFinished(DailyFreeAdActivity.class, free);
        assertNull(shadowOf(ad).getNextStartedActivity());
        // User info is fetched again so that the VIP check reads the server's answer, not only
        // local state.
        refreshUserInfo();
        assertFalse(AccountManager.isVip());
    }

    /** The start's splash ad: no fill, then a first start goes to the welcome pages. */
    @Test
    public void splashAdWithoutFillLeadsAFirstStartToTheWelcomePages() throws Exception {
        // The FIRST extra marks a first start; without a fill, the next screen must be
        // WelcomeActivity.
        Activity splash = runUntilFinished(SplashPollAdActivity.class, new Intent().putExtra("FIRST", true));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** In a paid mode an unpaid user who has seen the splash ad is sent to the pay-ahead page. */
    @Test
    public void splashAdLeadsAnUnpaidUserToThePayAheadPage() throws Exception {
        // rechargeType 1 is a paid mode. It is set on the ConfigInfo singleton before the splash
        // screen is built, and this start has no FIRST extra.
        ConfigItem config = new ConfigItem();
        config.rechargeType = 1;
        ConfigInfo.getInstance().setConfigItem(config);
        Activity splash = runUntilFinished(SplashPollAdActivity.class, new Intent());
        assertEquals(VeldeLinActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The full-screen video after the effects page's VIP popup: no fill, the screen just closes. */
    @Test
    public void effectsPopupAdClosesWithoutOpeningAScreen() throws Exception {
        Intent intent = new Intent().putExtra("positionId", "3009").putExtra("description", "变声器板块弹窗关闭");
        // AdSplashActivity is in this test's package, so it needs no import.
        Activity ad = runUntilFinished(AdSplashActivity.class, intent);
        assertNull(shadowOf(ad).getNextStartedActivity());
    }

    /** An ad's download confirmation left with the back key: the ad hears the download is cancelled. */
    @Test
    public void backOnTheDownloadConfirmationCancelsTheDownload() {
        // A bare Activity is enough to host the confirmation dialog that the listener shows.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] cancelled = new boolean[1];
        DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER.onDownloadConfirm(screen, 0, "", new DownloadConfirmCallBack() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        });
        // The back key on the latest alert dialog, with the looper idled, must reach onCancel.
        // onConfirm stays empty because it must not be called.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    private void assertUnrewarded(Class<? extends Activity> screen, Intent extras) throws Exception {
        Activity ad = runUntilFinished(screen, extras);
        assertTrue(screen.getSimpleName(), shadowOf(ad).getResultCode() != Activity.RESULT_OK);
        // The ad type is put back to 1 after each screen, so every screen in a sequence starts
        // from the value setUp set, whatever the previous one left.
        AdManager.getInstance().setAdType(1);
    }

    private static Activity runUntilFinished(Class<? extends Activity> screen, Intent extras) throws Exception {
        // The copy keeps the caller's extras and sets the component to the screen's class, as an
        // explicit start would.
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), screen);
        Activity ad = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(ad::isFinishing);
        return ad;
    }

    private static void refreshUserInfo() throws Exception {
        boolean[] done = new boolean[1];
        // This is the same callback-and-flag wait that setUp uses, repeated on request.
        NetWork.requestUserInfo(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /**
     * Each round moves the looper's clock 100 ms but sleeps only 10 ms, so delayed messages such
     * as ad time-outs come due well before their real-time delay. The 15 s limit is wall-clock
     * time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
