package com.mivivel.business.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mivivel.MainApplication;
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
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The Mine tab: the version row asks the server and says the app is up to date; logout asks first. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class MineFragmentTest {
    private ReplacementServer server;
    private FragmentActivity host;
    private MineFragment mine;

    @Before
    public void openTab() throws Exception {
        server = ServerForTests.start();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        NetWork.requestUserInfo(null);
        waitFor(() -> !AccountManager.getAccessToken().isEmpty());
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mine = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
    }

    @After
    public void stopServer() {
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void theVersionRowSaysUpToDate() {
        clickRowOfType(10);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text);
        assertEquals(host.getString(R.string.toast_version_is_new), text.getText().toString());
    }

    @Test
    public void theLogoutRowOpensTheConfirmation() {
        clickRowOfType(13);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), next.getComponent().getClassName());
    }

    private void clickRowOfType(int type) {
        ListView rows = host.findViewById(R.id.lv_mine_two);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((MineListItem) rows.getAdapter().getItem(i)).getType() == type) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
