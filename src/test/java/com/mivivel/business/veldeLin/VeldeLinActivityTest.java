package com.mivivel.business.veldeLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.mivivel.base.BaseApplication;
import com.mivivel.business.account.AccountManager;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.service.EventReporter;
import app.service.FileUtils;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The pay-ahead page: a signed-in user who has not paid stays on it and is offered the purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class VeldeLinActivityTest {

    private ReplacementServer server;

    @After
    public void tearDown() {
        server.stop();
        NetWork.setServer(null);
    }

    @Test
    public void unpaidUserStaysOnThePaywallAndIsOfferedTheRecharge() throws Exception {
        server = ServerForTests.start();
        // What the application's start and the device give: OkGo's client, a battery state, the
        // video's size as the media framework reads it.
        EventReporter.initHttpClient();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        String video = FileUtils.copyAssetToCache(RuntimeEnvironment.getApplication(), "video.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        boolean[] signedIn = new boolean[1];
        NetWork.requestUserInfo(() -> signedIn[0] = true);
        long end = System.currentTimeMillis() + 15_000;
        while (!signedIn[0]) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AccountManager.saveSmsLogin(true);

        VeldeLinActivity paywall = Robolectric.buildActivity(VeldeLinActivity.class).setup().get();

        assertFalse(AccountManager.isVip());
        assertFalse(paywall.isFinishing());
        assertNull(shadowOf(paywall).getNextStartedActivity());
        paywall.findViewById(R.id.ib_start).performClick();
        assertEquals(VeldeLinRechargeActivity.class.getName(),
                shadowOf(paywall).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
