/*
 * Drives the SMS login screen under Robolectric against a replacement server started fresh for
 * each test. Set-up points the network layer at that server, clears the stored account and waits
 * for the user-info reply to supply a token, so every test begins from an anonymous session. The
 * tests read the SMS code from the server's log rather than from a phone. They poll with waitFor,
 * which runs the main looper and sleeps between checks so that replies from background threads
 * reach the UI.
 */
package com.mivivel.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import replacement.server.ReplacementServer;

/** SMS login on the login screen, with the code the replacement server logs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class LoginActivityTest {
    /**
     * The same number is typed into the screen and used to look up the logged code, so the two
     * must match.
     */
    private static final String PHONE = "13912345678";
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server choose a free port, which is read back through port() on the next
        // line.
        server = ReplacementServer.start(0);
        NetWork.setServer("http://127.0.0.1:" + server.port());
        // The account is reset before user info is requested, so the token awaited below is a new
        // one; it stays empty until the server replies.
        AccountManager.resetAccountData(null);
        AccountManager.saveSmsLogin(false);
        NetWork.requestUserInfo(null);
        waitFor(() -> !AccountManager.getAccessToken().isEmpty());
    }

    @After
    public void stopServer() {
        // The address is cleared so the one set in startServer does not outlive this test.
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void smsCodeThenLoginClosesTheScreenLoggedIn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_login_phone)).setText(PHONE);
        activity.findViewById(R.id.tv_get_validate).performClick();
        // Waits for both a logged code and a disabled get-code button, so the code and the
        // countdown state have settled before login is tried.
        waitFor(() -> server.lastSmsCode(PHONE) != null && !activity.tvGetValidate.isEnabled());

        ((EditText) activity.findViewById(R.id.et_login_validate)).setText(server.lastSmsCode(PHONE));
        // This first tap happens with the agreement still unticked.
        activity.findViewById(R.id.tv_login).performClick();
        // Unticked agreement: nothing is sent.
        assertNotNull(server.lastSmsCode(PHONE));
        // Ticking the agreement and tapping again is what actually sends the login.
        activity.findViewById(R.id.ib_check_agreement).performClick();
        activity.findViewById(R.id.tv_login).performClick();
        waitFor(activity::isFinishing);
        assertTrue(AccountManager.isLoggedIn());
        // After a successful login the server is expected to report no code for the number any
        // more.
        assertEquals(null, server.lastSmsCode(PHONE));
    }

    @Test
    public void wrongCodeKeepsTheScreenOpen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_phone)).setText(PHONE);
        activity.findViewById(R.id.tv_get_validate).performClick();
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        // Chooses a code that is sure to differ from the logged one: if the server logged 000000,
        // 111111 is used instead.
        String wrong = server.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000";
        ((EditText) activity.findViewById(R.id.et_login_validate)).setText(wrong);
        activity.findViewById(R.id.ib_check_agreement).performClick();
        activity.findViewById(R.id.tv_login).performClick();
        // Runs the looper for a fixed 1.5 s instead of using waitFor, because nothing is expected
        // to change; that is about 75 idle rounds of 20 ms.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idle();
        }
        assertFalse(activity.isFinishing());
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void anEmptyPhoneIsRefusedBeforeTheServer() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no phone typed, the tap should stop at a toast and leave the button enabled, with
        // no countdown started.
        activity.findViewById(R.id.tv_get_validate).performClick();
        // The toast uses a custom view, so its text is read from tv_toast_text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text);
        assertEquals(activity.getString(R.string.toast_no_phone_get_validate), toast.getText().toString());
        assertTrue(activity.tvGetValidate.isEnabled());
    }

    /**
     * Drains the pending main-looper tasks, then sleeps 20 ms so background threads have time to
     * post their results; an interrupt fails the test.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Checks the condition before the clock, so a true condition passes even when it arrives late;
     * otherwise it fails with "timed out" after 10 s, running idle between checks.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }
}
