/*
 * Checks the real-time tutorial screen after a sign-in against a local test server: its video
 * button starts VideoTutorialActivity, and that screen's WebView loads the video URL taken from
 * the server's config.
 */
package com.mivivel.business.home.intimetutorial;

import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.mivivel.base.BaseApplication;
import com.mivivel.business.account.AccountManager;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The real-time tutorial's video button plays the video page the server's config names. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class ChangeVoiceTutorialActivityTest {
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which port() then reports for the network
        // address.
        server = ReplacementServer.start(0);
        NetWork.setServer("http://127.0.0.1:" + server.port());
        // Clears any saved account, asks for user info and waits until an access token is stored,
        // so each test starts signed in.
        AccountManager.resetAccountData(null);
        NetWork.requestUserInfo(null);
        waitFor(() -> !AccountManager.getAccessToken().isEmpty());
    }

    @After
    public void stopServer() {
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void theVideoButtonOpensTheConfiguredVideoPage() {
        ServerForTests.signInAndReadConfig();
        String url = ConfigInfo.getInstance().getVideoTutorialUrl();
        // The config's video URL is expected to end in "/tutorial", the path the check below
        // expects the WebView to load.
        assertTrue(url.endsWith("/tutorial"));

        ChangeVoiceTutorialActivity tutorial = Robolectric.buildActivity(ChangeVoiceTutorialActivity.class).setup().get();
        tutorial.findViewById(R.id.btn_look_video).performClick();
        // Robolectric records the started intent without launching it; the video screen is then
        // built from that same intent, so its extras reach it.
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(VideoTutorialActivity.class.getName(), next.getComponent().getClassName());

        VideoTutorialActivity video = Robolectric.buildActivity(VideoTutorialActivity.class, next).setup().get();
        assertEquals(url, shadowOf((WebView) video.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }
}
