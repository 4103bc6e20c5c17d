/*
 * Drives SplashActivity under Robolectric through four start paths: a first start that clicks
 * through the agreement and tutorial dialogs, a start without a network, the agreement's link and
 * decline buttons, and a later start whose user-info request cannot reach any server. Tests that
 * need HTTP start a ReplacementServer on a free port and point NetWork at it. stopServer then
 * clears that address and stops the server. acceptAgreementAndTutorial is shared by the tests that
 * pass both dialogs, and waitForNextScreen lets background network work finish before the next
 * screen is read.
 */
package com.mivivel.business.splash;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.mivivel.MainApplication;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.MineProtocalActivity;
import com.mivivel.data.ConfigInfo;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import app.dialog.AgreementDialog;
import app.service.CacheUtil;
import replacement.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SplashActivityTest {

    private ReplacementServer server;

    /**
     * Runs before every test, so battery status can be read from the sticky ACTION_BATTERY_CHANGED
     * intent and reports discharging rather than being absent.
     */
    @Before
    public void battery() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    @After
    public void stopServer() {
        // The address is cleared even in tests that never set it, so a later test in the same JVM
        // does not send requests to a stopped port.
        NetWork.setServer(null);
        // The field stays null in tests that start no server.
        if (server != null) {
            server.stop();
        }
    }

    /** A first start: agreement, tutorial, device login and config from the server, then the splash ad. */
    @Test
    public void firstStartLogsInLoadsTheConfigAndShowsTheSplashAd() throws Exception {
        // Port 0 lets the system pick a free port, which port() then reports.
        server = ReplacementServer.start(0);
        NetWork.setServer("http://127.0.0.1:" + server.port());
        SplashActivity splash = acceptAgreementAndTutorial();

        // Login and config arrive over HTTP off the main thread, so the next screen only appears
        // after polling.
        Intent next = waitForNextScreen(splash);
        assertNotNull(next);
        assertEquals(SplashPollAdActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FIRST", false));
        assertTrue(ConfigInfo.getInstance().isValidConfigItem());
        assertTrue(splash.isFinishing());
    }

    /** Without a network the start skips the server and the ad and opens the main screen. */
    @Test
    public void startWithoutNetworkOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network is how ConnectivityManager reports no connection, so no request is
        // made and the next activity is already started once the dialogs close.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = acceptAgreementAndTutorial();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The agreement's links open the protocol page; declining ends the app's process, and nothing is accepted. */
    @Test
    public void theAgreementLinksOpenTheProtocolAndDecliningEndsTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_message);
        Spanned text = (Spanned) message.getText();
        // Fires the first clickable span of the agreement text, which must hold at least one.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        Intent protocol = shadowOf(splash).getNextStartedActivity();
        assertEquals(MineProtocalActivity.class.getName(), protocol.getComponent().getClassName());
        assertNotNull(protocol.getStringExtra("url"));

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_cancel).performClick();
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(CacheUtil.isAgreementAccepted());
    }

    /**
     * A later start asks for no agreement; when the user-info request fails (a kept login, the
     * server gone), the start still goes on to the splash ad.
     */
    @Test
    public void aLaterStartAsksNothingAndGoesOnWhenTheUserInfoFails() throws Exception {
        CacheUtil.setAgreement(true);
        // What the application's start does with a kept agreement.
        MainApplication.getInstance().initOperation();
        AccountManager.setTokenType("Bearer");
        AccountManager.setAccessToken("0123456789abcdef");
        AccountManager.setSavedVersion("1.1.8");
        // Starting and at once stopping a server yields a local port with nothing listening, so
        // the user-info request fails to connect.
        ReplacementServer gone = ReplacementServer.start(0);
        NetWork.setServer("http://127.0.0.1:" + gone.port());
        gone.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No dialog at all, because the agreement was already kept.
        assertNull(ShadowDialog.getLatestDialog());

        Intent next = waitForNextScreen(splash);
        assertNotNull(next);
        assertEquals(SplashPollAdActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Polls at most 100 rounds, each 50 ms of real sleep and then 50 ms of main-looper time, so
     * about 5 s in all. The sleep lets worker threads progress, and idleFor runs what they posted,
     * delayed messages included. It returns null on timeout, which the callers' assertNotNull
     * turns into a failure.
     */
    private static Intent waitForNextScreen(SplashActivity splash) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    /**
     * The first dialog must be the AgreementDialog. Its done button stores the acceptance, and the
     * dialog shown next is closed with rcb_dialog_down. Idling the main looper afterwards runs the
     * work those clicks posted.
     */
    private SplashActivity acceptAgreementAndTutorial() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // This fails if the agreement was already accepted, since then no dialog is shown.
        assertTrue(agreement instanceof AgreementDialog);
        agreement.findViewById(R.id.tv_agreement_done).performClick();
        assertTrue(CacheUtil.isAgreementAccepted());
        ShadowDialog.getLatestDialog().findViewById(R.id.rcb_dialog_down).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }
}
