/*
 * Opens StampsActivity against a ServerForTests server and checks its WebView through
 * Robolectric's shadow: the URL and headers it was loaded with, its "android_ad" JavaScript
 * interface, the reward-ad screen that interface starts for a result, and the stamp count the
 * server keeps for the user. setUp must finish NetWork.requestUserInfo before building the
 * activity, because the page URL carries AccountManager's user id and the Authorization header
 * carries its token. tearDown stops the server and clears NetWork's address.
 */
package com.mivivel.business.stamps;

import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivivel.base.BaseApplication;
import com.mivivel.business.account.AccountManager;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.service.EventReporter;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The lucky-draw page from the server: its "watch a video" bridge, the reward-video screen and the draw check. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class StampsActivityTest {

    private ReplacementServer server;
    private StampsActivity page;

    @Before
    public void setUp() throws Exception {
        server = ServerForTests.start();
        // What the application's start and the device give: OkGo's client, a battery state.
        EventReporter.initHttpClient();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // A one-element array lets the callback lambda set a flag that the waiting loop then
        // reads.
        boolean[] signedIn = new boolean[1];
        NetWork.requestUserInfo(() -> signedIn[0] = true);
        // Polls until the user-info callback has run.
        waitFor(() -> signedIn[0]);
        page = Robolectric.buildActivity(StampsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        NetWork.setServer(null);
    }

    @Test
    public void pageComesFromTheServerWithItsAdButton() throws Exception {
        WebView web = findWebView(page.findViewById(R.id.fl_stamps));
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is passed as the assertion message, so a failure shows what was actually loaded.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/?uid=" + AccountManager.getUserId()));

        // The shadow WebView loads nothing itself, so the page is fetched with a plain connection
        // that carries the same extra headers the WebView was given.
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        shadowOf(web).getLastAdditionalHttpHeaders().forEach(get::setRequestProperty);
        String html = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("window.android_ad.goLoadVideoAdvert()"));
    }

    @Test
    public void failedVideoGivesNoExtraDraw() throws Exception {
        WebView web = findWebView(page.findViewById(R.id.fl_stamps));
        assertEquals(AccountManager.getTokenType() + " " + AccountManager.getAccessToken(),
                shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        ((StampsActivity.StampsJsInterface) shadowOf(web).getJavascriptInterface("android_ad")).goLoadVideoAdvert();
        // goLoadVideoAdvert starts the ad screen for a result, and its intent is then used to
        // build a real StampsAdActivity.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(StampsActivity.AD_REWARD_REQUEST_CODE, started.requestCode);
        StampsAdActivity ad = Robolectric.buildActivity(StampsAdActivity.class, started.intent).setup().get();
        // Waits until the ad screen finishes on its own, then takes the result code it set.
        waitFor(ad::isFinishing);

        int result = shadowOf(ad).getResultCode();
        assertNotEquals(StampsActivity.AD_REWARD_RESULT_CODE, result);
        // Hands the ad's non-reward result back to the page, as the framework would on return.
        shadowOf(page).receiveResult(started.intent, result, null);
        // A draw that must not happen cannot be polled for, so a fixed 300 ms gives any stray
        // request time to reach the server before the count is checked.
        Thread.sleep(300);
        assertEquals(0, ServerForTests.stamps(server, Integer.parseInt(AccountManager.getUserId())));
    }

    @Test
    public void rewardedVideoIsCheckedByTheServerAndGivesTheDraw() throws Exception {
        WebView web = findWebView(page.findViewById(R.id.fl_stamps));
        ((StampsActivity.StampsJsInterface) shadowOf(web).getJavascriptInterface("android_ad")).goLoadVideoAdvert();
        Intent adIntent = shadowOf(page).getNextStartedActivityForResult().intent;

        // Skips the ad screen and hands the page the reward code directly.
        shadowOf(page).receiveResult(adIntent, StampsActivity.AD_REWARD_RESULT_CODE, null);

        int userId = Integer.parseInt(AccountManager.getUserId());
        // The server must record exactly one stamp for this user, and the page must then call
        // adCallback in the WebView with a JSON payload.
        waitFor(() -> ServerForTests.stamps(server, userId) == 1);
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:adCallback('{\"scret\":"));
    }

    /**
     * Searches depth first in child order and returns the first WebView found, or null if the tree
     * has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
