/*
 * Drives the infringement report screen against a local test server after a sign-in. Typing
 * updates a counter out of 120; sending online records a "question" event with the text, clears
 * the box and shows a thank-you dialog whose button finishes the screen, while sending with every
 * network marked disconnected keeps the text, shows no such dialog and keeps the screen open.
 */
package com.mivivel.business.ixrilio.detail;

import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.widget.EditText;
import android.widget.TextView;

import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseDialog;
import com.mivivel.dialog.InfringeDialog;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The infringement report: the text reaches the server and the thank-you dialog closes the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class IxriLioInfringeActivityTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerForTests.start();
        boolean[] signedIn = new boolean[1];
        // Waits for the user-info callback, so the report goes out with a signed-in account.
        NetWork.requestUserInfo(() -> signedIn[0] = true);
        waitFor(() -> signedIn[0]);
    }

    @After
    public void tearDown() {
        server.stop();
        NetWork.setServer(null);
    }

    @Test
    public void reportReachesTheServerAndTheDialogClosesTheScreen() throws Exception {
        IxriLioInfringeActivity screen = Robolectric.buildActivity(IxriLioInfringeActivity.class).setup().get();
        // MainApplication's part: the screen in front is the one dialogs open on.
        BaseDialog.setActivity(screen);
        EditText input = screen.findViewById(R.id.et_infringe);
        input.setText("这段语音侵犯了我的权利");
        // The reported text is 11 characters long, so the counter reads 11 of at most 120.
        assertEquals("11/120", ((TextView) screen.findViewById(R.id.tv_infringe_text_count)).getText().toString());
        screen.findViewById(R.id.rcb_submit_infringe).performClick();

        // The thank-you dialog comes after the server's reply, so it is polled for.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfringeDialog);
        // Takes the first recorded event whose event_id is "question"; get() throws if the report
        // never arrived.
        Map<String, Object> question = server.events().stream().filter(e -> "question".equals(e.get("event_id"))).findFirst().get();
        assertTrue(String.valueOf(question.get("payload")).contains("这段语音侵犯了我的权利"));
        // A report that was sent empties the input box.
        assertEquals("", input.getText().toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.rcb_dialog_infringe_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aReportSentOfflineStaysInTheBoxAndTheCounterFollowsTheText() throws Exception {
        IxriLioInfringeActivity screen = Robolectric.buildActivity(IxriLioInfringeActivity.class).setup().get();
        BaseDialog.setActivity(screen);
        EditText input = screen.findViewById(R.id.et_infringe);
        TextView count = screen.findViewById(R.id.tv_infringe_text_count);
        // Setting text and then clearing it must bring the counter back to 0/120.
        input.setText("侵权");
        input.setText("");
        assertEquals("0/120", count.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every network the connectivity service lists as disconnected, so the screen sees
        // itself as offline.
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        input.setText("这段语音侵犯了我的权利");
        screen.findViewById(R.id.rcb_submit_infringe).performClick();
        // The text stays in the box rather than being cleared, and the counter still shows its 11
        // characters.
        waitFor(() -> input.getText().toString().equals("这段语音侵犯了我的权利"));
        assertEquals("11/120", count.getText().toString());
        // No thank-you dialog appeared, and the screen is not finishing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof InfringeDialog);
        assertFalse(screen.isFinishing());
    }
}
