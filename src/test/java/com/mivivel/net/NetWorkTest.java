/*
 * Runs the API client against a local replacement server started for each test, pointing the
 * client's one server setting at it and starting every test without account data. Calls are
 * asynchronous, so tests start a request and then use waitFor, which runs the main looper until a
 * callback result or a record on the server shows up. The await helper turns a callback-style call
 * into a returned BaseItem and turns onFailed into an AssertionError. The tests cover device
 * login, user info and config; rerouting of a literal host; missing tokens; error answers; and the
 * events the server records.
 */
package com.mivivel.net;

import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.splash.SplashActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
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

import java.util.concurrent.atomic.AtomicReference;

import app.service.DeviceInfo;
import app.service.EventReporter;
import replacement.server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/** The API client's jobs against the replacement server, reached through the one server setting. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class NetWorkTest {

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back for the server URL.
        server = ReplacementServer.start(0);
        NetWork.setServer("http://127.0.0.1:" + server.port());
        // withoutTokenTheRequestFailsWith401 relies on this reset, which leaves no access token
        // from an earlier test.
        AccountManager.resetAccountData(null);
    }

    @After
    public void stopServer() {
        NetWork.setServer(null);
        server.stop();
        // The config read from the server stays in the process: later tests start without it.
        ConfigInfo.getInstance().setConfigItem(null);
    }

    @Test
    public void deviceLoginThenUserInfoThenConfig() {
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        NetWork.requestUserInfo(() -> done.set(true));
        // waitFor times out after 20 seconds, and its looper pumping is what delivers the
        // callback.
        waitFor(done::get);
        assertFalse(AccountManager.getAccessToken().isEmpty());
        assertNotNull(AccountManager.getId());

        BaseItem item = await(cb -> NetWork.getConfig(cb));
        assertEquals(0, item.getError());
        ConfigItem configItem = JSON.parseObject(item.getData(), ConfigItem.class);
        ConfigInfo.getInstance().setConfigItem(configItem);
        // The mode, audit flag and app id prefix checked here come from the config this
        // replacement server returns.
        assertEquals(ConfigInfo.AppMode.MODE_VIP_AND_AD, ConfigInfo.getInstance().getAppMode());
        assertFalse(ConfigInfo.getInstance().isAuditMode());
        assertTrue(ConfigInfo.getInstance().getWxAppId().startsWith("wx"));
        // bdyy is opened with the key made from the user id.
        assertNotNull(ConfigInfo.getInstance().getAppId());
    }

    @Test
    public void literalHostOfAPresenterReachesTheServer() {
        NetWork.requestUserInfo(null);
        waitFor(() -> !AccountManager.getAccessToken().isEmpty());
        // The URL names a literal host rather than HTTP_HEADER, so the server only records a code
        // for this phone if the client sends such URLs to the configured server.
        BaseItem item = await(cb -> NetWork.requestWithToken("https://voicechat.example/user/GetSMSCode",
                "{\"phone\":\"13800000000\",\"type\":1}", cb));
        assertEquals(0, item.getError());
        assertNotNull(server.lastSmsCode("13800000000"));
    }

    @Test
    public void withoutTokenTheRequestFailsWith401() {
        AtomicReference<Exception> failure = new AtomicReference<>();
        NetWork.requestWithToken(NetWork.CONFIG_INFO, null, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
            }

            @Override
            public void onFailed(Exception e) {
                failure.set(e);
            }
        });
        // failure is read right after the call with no looper pumping, so the test expects
        // onFailed to have run before requestWithToken returns.
        assertEquals("401", failure.get().getMessage());
    }

    @Test
    public void anErrorStatusOrNoServerAnswersError() {
        // Because await throws on onFailed, both cases must come back through onSuccess with error
        // -1, not as a failure.
        assertEquals(-1, await(cb -> NetWork.request(NetWork.HTTP_HEADER + "/no/such/path", "", cb)).getError());
        // Nothing is expected to listen on port 1, so this covers the server that cannot be
        // reached.
        NetWork.setServer("http://127.0.0.1:1");
        assertEquals(-1, await(NetWork::login).getError());
    }

    /** From the app's first start (agreement, tutorial, splash), the splash page's events reach the event server. */
    @Test
    @Config(application = MainApplication.class)
    public void theStartsEventsReachTheEventServer() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each click goes to the most recently shown dialog, so this order is required: the
        // agreement dialog first, then the one it opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rcb_dialog_down).performClick();
        // The splash goes on once it has logged in and read the config.
        waitFor(() -> shadowOf(splash).getNextStartedActivity() != null);
        // String.valueOf lets the id match whether the server stored it as a number or a string.
        waitFor(() -> server.events().stream().anyMatch(e -> "2001001".equals(String.valueOf(e.get("event_id")))));
        waitFor(() -> server.events().stream().anyMatch(e -> "/ad/event".equals(e.get("path")) && "1001002".equals(String.valueOf(e.get("event_id")))));
    }

    @Test
    public void activationIsReportedOncePerChannel() throws Exception {
        BaseApplication.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        EventReporter.initHttpClient();
        // activated is static and may be left set by earlier code, which could stop the report
        // below.
        DeviceInfo.activated = false;
        // Nothing is reported before the user info gives the key the event is encrypted with.
        DeviceInfo.reportActivation();
        NetWork.requestUserInfo(null);
        waitFor(() -> AccountManager.getId() != null);
        DeviceInfo.reportActivation();
        // The first report succeeds only after the user id exists, so the server holds exactly one
        // activation.
        waitFor(() -> activations() == 1);

        DeviceInfo.activated = false;
        DeviceInfo.reportActivation();
        // Clearing the flag alone must not cause a second report, and the 500 ms pause gives any
        // stray report time to reach the server.
        Thread.sleep(500);
        assertEquals(1, activations());
    }

    private long activations() {
        // Only /ad/event records with this event id are counted, so other events from the same run
        // do not affect the count.
        return server.events().stream().filter(e -> "/ad/event".equals(e.get("path")) && "1001001".equals(String.valueOf(e.get("event_id")))).count();
    }

    private interface Call {
        void run(TaskCallback<BaseItem> callback);
    }

    private static BaseItem await(Call call) {
        AtomicReference<BaseItem> result = new AtomicReference<>();
        call.run(new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                result.set(item);
            }

            @Override
            public void onFailed(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }
}
