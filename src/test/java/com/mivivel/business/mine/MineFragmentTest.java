/*
 * Tests the Mine tab by adding a MineFragment to a plain FragmentActivity, against the shared test
 * server from ServerForTests. Set-up fakes a discharging battery with a sticky broadcast and gets
 * a token from the user-info request. It then installs a default ConfigItem before the fragment is
 * attached, so the free VIP row is listed. Rows are found by their MineListItem type, not by their
 * position, through clickRowOfType and rowOfType. Clicks, dialogs, toasts and started activities
 * are checked through Robolectric shadows, and waitFor is used wherever a server reply has to
 * reach the UI.
 */
package com.mivivel.business.mine;

import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mivivel.MainApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.login.LoginActivity;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.dialog.MineShareDialog;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.dialog.DailyFreeVipDialog;
import app.dialog.FavoriteDialog;
import app.service.CacheUtil;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/**
 * The Mine tab: the signed-in user from the server, the free VIP row, the playback delay kept by
 * CacheUtil, the version check against the server's newest version, and closing the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class MineFragmentTest {
    private ReplacementServer server;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity host;
    private MineFragment mine;

    @Before
    public void openTab() throws Exception {
        server = ServerForTests.start();
        // The broadcast is sticky, so any receiver registered later for the battery action still
        // gets this discharging status straight away.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The token must be present before the fragment is created, because the test requests
        // below send it.
        NetWork.requestUserInfo(null);
        waitFor(() -> !AccountManager.getAccessToken().isEmpty());
        // Free mode, which lists the free VIP row.
        ConfigInfo.getInstance().setConfigItem(new ConfigItem());
        // commitNow attaches the fragment synchronously, so its views exist by the time a test
        // method starts.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        mine = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
    }

    @After
    public void stopServer() {
        NetWork.setServer(null);
        server.stop();
        // The config is reset so that the free-mode item set in openTab does not remain for later
        // tests.
        ConfigInfo.getInstance().setConfigItem(null);
    }

    @Test
    public void theVersionRowComparesWithTheServersNewestVersion() {
        // The version row (type 10) is tapped first with no newer version published, so only the
        // up-to-date toast is expected.
        clickRowOfType(R.id.lv_mine_two, 10);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text);
        assertEquals(host.getString(R.string.toast_version_is_new), text.getText().toString());

        // Once 1.2 is published, the same row is expected to open the update dialog, whose message
        // contains that version.
        ServerForTests.publishVersion(server, "1.2");
        clickRowOfType(R.id.lv_mine_two, 10);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FavoriteDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.2", ((TextView) update.findViewById(R.id.tv_message)).getText().toString());
        update.findViewById(R.id.tv_dialog_favorite_done).performClick();
        // The dialog's confirm button should start an activity whose data is the store address for
        // the app's package.
        assertEquals("market://details?id=com.mivivel.voice", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void theLogoutRowClosesTheAccountOnTheServer() {
        // The logout row (type 13) starts LogoutActivity; the activity is built from that started
        // intent, so it receives the same extras.
        clickRowOfType(R.id.lv_mine_two, 13);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), next.getComponent().getClassName());
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, next).setup().get();
        logout.findViewById(R.id.tv_logout_confirm).performClick();
        waitFor(logout::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
        // The account's token no longer opens it.
        BaseItem[] config = {null};
        // The old token is sent again after the account is closed. A reply with a non-zero error
        // code is expected; since onFailed does nothing, a failed request would leave the slot
        // null and waitFor would time out.
        NetWork.requestWithToken(NetWork.CONFIG_INFO, null, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                config[0] = item;
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
        waitFor(() -> config[0] != null);
        assertNotEquals(0, config[0].getError());
    }

    @Test
    public void theDelayRowKeepsTheChosenDelay() {
        // The delay row (type 1) opens a dialog. Choosing the 5 option should store 5 in CacheUtil
        // and show it in the row's description through float_view_delay_duration.
        clickRowOfType(R.id.lv_mine_one, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delay_duration_5).performClick();
        assertEquals(5, CacheUtil.getPlayDelayDuration());
        String shown = String.format(host.getString(R.string.float_view_delay_duration), 5);
        assertEquals(shown, rowOfType(R.id.lv_mine_one, 1).getDescription());

        // A fresh fragment replaces the old one and must show the same description, so the value
        // comes from storage and not from the first instance.
        MineFragment reopened = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, reopened).commitNow();
        assertEquals(shown, rowOfType(R.id.lv_mine_one, 1).getDescription());
    }

    @Test
    public void theFloatSwitchKeepsTheWindowsState() {
        // Microphone and storage permissions plus the overlay grant are what the float window
        // needs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // The agreement accepted, as the splash does it, starts what the float window needs.
        CacheUtil.setAgreement(true);
        ((MainApplication) RuntimeEnvironment.getApplication()).initOperation();
        // The ListView has no child views until it is measured and laid out, so a layout is forced
        // before getChildAt is used.
        ListView rows = host.findViewById(R.id.lv_mine_one);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // The float row follows the free VIP row.
        rows.getChildAt(1).findViewById(R.id.iv_mine_list_switch_button).performClick();
        assertTrue(CacheUtil.isFloatWindowStatus());
        // The type-0 row's switch flag should follow the stored float status.
        assertTrue(rowOfType(R.id.lv_mine_one, 0).isSwitchOn());
        rows.getChildAt(1).findViewById(R.id.iv_mine_list_switch_button).performClick();
        assertFalse(CacheUtil.isFloatWindowStatus());
    }

    @Test
    public void theShareRowSaysWhenWeChatIsMissing() {
        // The share row (type 2) opens MineShareDialog. Tapping iv_share_wechat with no such app
        // installed should show the not-installed toast and close the dialog.
        clickRowOfType(R.id.lv_mine_one, 2);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof MineShareDialog);
        share.findViewById(R.id.iv_share_wechat).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text);
        assertEquals(host.getString(R.string.wechat_is_not_installed), toast.getText().toString());
        assertFalse(share.isShowing());
    }

    @Test
    public void theFreeVipRowOffersTheAd() {
        // The free VIP row (type 11) opens DailyFreeVipDialog. The button to press depends on its
        // static step: button2 at step 1, button1 otherwise; either one should start
        // DailyFreeAdActivity.
        clickRowOfType(R.id.lv_mine_one, 11);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof DailyFreeVipDialog);
        offer.findViewById(DailyFreeVipDialog.step == 1 ? R.id.tv_dialog_button2 : R.id.tv_dialog_button1).performClick();
        assertEquals(DailyFreeAdActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHeaderShowsTheSignedInUserFromTheServer() {
        // Before login the header shows the signed-out text, and tapping it starts LoginActivity.
        assertEquals("未登录", ((TextView) host.findViewById(R.id.tv_mine_user_name)).getText().toString());
        host.findViewById(R.id.tv_mine_user_name).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13700001234");
        login.findViewById(R.id.tv_get_validate).performClick();
        // The SMS code is read from the server's log for the number typed above.
        waitFor(() -> server.lastSmsCode("13700001234") != null);
        ((EditText) login.findViewById(R.id.et_login_validate)).setText(server.lastSmsCode("13700001234"));
        login.findViewById(R.id.ib_check_agreement).performClick();
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);

        // Pausing and resuming the host gives the fragment a resume pass. After it, the header
        // should show a name ending in the phone's last four digits, and the account's ID.
        controller.pause().resume();
        waitFor(() -> "用户1234".equals(((TextView) host.findViewById(R.id.tv_mine_user_name)).getText().toString()));
        assertEquals("ID: " + AccountManager.getUserId(), ((TextView) host.findViewById(R.id.tv_mine_user_id)).getText().toString());
    }

    /** A stored VIP state the server no longer confirms, and the tab left before the state is read again. */
    @Test
    public void leavingTheTabRightAfterTheVipStateChangedIsSafe() {
        // Stores a VIP expiry one day ahead (86,400,000 ms) that the server does not back; the
        // reopened tab is expected to clear it, which is why isVip is awaited as false.
        AccountManager.setEtm(System.currentTimeMillis() + 86_400_000L);
        MineFragment reopened = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, reopened).commitNow();
        waitFor(() -> !AccountManager.isVip());

        // The fragment is removed at once, and one second of virtual time is run so that pending
        // callbacks fire while it is detached; the test passes if none of them throws.
        host.getSupportFragmentManager().beginTransaction().remove(reopened).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(reopened.isAdded());
    }

    /**
     * Clicks the first row of the given type, passing its position as both position and id with a
     * null view; throws AssertionError when no row has that type.
     */
    private void clickRowOfType(int list, int type) {
        ListView rows = host.findViewById(list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((MineListItem) rows.getAdapter().getItem(i)).getType() == type) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    /**
     * Uses the same search as clickRowOfType, but returns the matching item instead of clicking
     * it.
     */
    private MineListItem rowOfType(int list, int type) {
        ListView rows = host.findViewById(list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((MineListItem) rows.getAdapter().getItem(i)).getType() == type) {
                return (MineListItem) rows.getAdapter().getItem(i);
            }
        }
        throw new AssertionError("no row of type " + type);
    }
}
