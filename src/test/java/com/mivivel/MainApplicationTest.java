/*
 * Tests two things MainApplication does under Robolectric, each against a ReplacementServer the
 * test starts on a loopback port and hands to NetWork. The first checks that initOperation
 * registers the network-state receiver. The second checks that coming back from the background
 * starts the return-ad screen when the config turns it on. Both mark the agreement accepted before
 * initOperation, and stopServer undoes the server set-up after each test.
 */
package com.mivivel;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.blankj.utilcode.util.NetworkUtils;
import com.mivivel.base.BaseDialog;
import com.mivivel.base.networkstate.NetStateChangeObserver;
import com.mivivel.base.networkstate.NetStateChangeReceiver;
import com.mivivel.business.main.ActiveChangePollAdActivity;
import com.mivivel.business.welcome.WelcomeActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.service.CacheUtil;
import replacement.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * No application class is named in Config, so Robolectric builds the manifest's application, and
 * the cast to MainApplication below depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainApplicationTest {

    private ReplacementServer server;

    @After
    public void stopServer() {
        NetWork.setServer(null);
        server.stop();
    }

    /** The set-up registers the network-state receiver, which tells the observers of a change. */
    @Test
    public void theSetUpRegistersTheNetworkStateReceiver() throws Exception {
        // Port 0 lets the server take a free port, which port() then reports for the address.
        server = ReplacementServer.start(0);
        NetWork.setServer("http://127.0.0.1:" + server.port());
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        CacheUtil.setAgreement(true);
        app.initOperation();
        // Either callback sets the flag, so any notice of the broadcast counts.
        boolean[] told = {false};
        NetStateChangeObserver observer = new NetStateChangeObserver() {
            @Override
            public void onNetworkStateChanged(NetworkUtils.NetworkType netState) {
                told[0] = true;
            }

            @Override
            public void onDisconnected() {
                told[0] = true;
            }
        };
        NetStateChangeReceiver.registerObserver(observer);
        // The broadcast is only queued; idle delivers it to the receiver on the main looper. The
        // observer is unregistered before the assertion, so it leaves the shared registry even
        // when the assertion fails.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        NetStateChangeReceiver.unregisterObserver(observer);
        assertTrue(told[0]);
    }

    /** Back from the background with the return ad switched on, the app starts the return-ad screen. */
    @Test
    public void returnFromTheBackgroundStartsTheReturnAd() throws Exception {
        server = ReplacementServer.start(0);
        NetWork.setServer("http://127.0.0.1:" + server.port());
        ConfigItem config = new ConfigItem();
        // The config is set on the singleton before initOperation, with only the return-ad switch
        // on.
        config.backToForeAd = 1;
        ConfigInfo.getInstance().setConfigItem(config);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The agreement accepted, as SplashActivity does it.
        CacheUtil.setAgreement(true);
        app.initOperation();
        ActivityController<WelcomeActivity> screen = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // After setup, the welcome screen is the activity that BaseDialog reports, and its first
        // start opens nothing else.
        assertSame(screen.get(), BaseDialog.getActivity());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The trim level marks the app as hidden. The screen's pause, stop, restart, start and
        // resume cycle then stands for the user coming back.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        screen.pause().stop().restart().start().resume();

        // The return ad is started by action, not by class, with FLAG_ACTIVITY_NEW_TASK set. The
        // manifest must resolve that action to ActiveChangePollAdActivity.
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals("com.mivivel.launch.realad", ad.getAction());
        assertTrue((ad.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(ActiveChangePollAdActivity.class.getName(),
                app.getPackageManager().resolveActivity(ad, 0).activityInfo.name);

        // No network fills the ad (the SDKs are stand-ins): after its retries the ad screen goes.
        ActiveChangePollAdActivity adScreen = Robolectric.buildActivity(ActiveChangePollAdActivity.class, ad).setup().get();
        // One second of looper time is enough for the ad screen's retries to end and for it to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(adScreen.isFinishing());
    }
}
