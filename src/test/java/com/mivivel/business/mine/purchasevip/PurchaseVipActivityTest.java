/*
 * Drives the VIP purchase page from the Mine tab against a local test server and checks which
 * screen it starts and with what. Each test starts the server first, because the shared tearDown
 * calls stop on that field and then clears NetWork's server address. The first test follows a plan
 * pick through the login gate to the checkout extras. The second reads the discount dialog the
 * page raises from the server's config. Started activities are read with getNextStartedActivity,
 * which takes them off Robolectric's queue, so each assertion sees the next start in order.
 */
package com.mivivel.business.mine.purchasevip;

import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseApplication;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.login.LoginActivity;
import com.mivivel.business.mine.MineFragment;
import com.mivivel.business.payment.PaymentActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog.VipDiscountDialog;

import app.service.EventReporter;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The VIP purchase page: the server's plans, login before paying, the chosen plan to checkout, the discount offer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class PurchaseVipActivityTest {

    private ReplacementServer server;

    @After
    public void tearDown() {
        server.stop();
        NetWork.setServer(null);
    }

    @Test
    public void payNeedsLoginThenHandsTheChosenPlanToCheckout() throws Exception {
        server = ServerForTests.start();
        // What the application's start and the device give: OkGo's client, a battery state.
        EventReporter.initHttpClient();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // A one-element array lets the callback lambda set a flag the test can poll; waitFor
        // blocks until the user info request has called back.
        boolean[] signedIn = new boolean[1];
        NetWork.requestUserInfo(() -> signedIn[0] = true);
        waitFor(() -> signedIn[0]);
        // From the Mine tab's VIP entry.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its VIP entry view exists for the click on
        // the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        host.findViewById(R.id.iv_purchase_vip_exit).performClick();
        // The intent the Mine tab started is reused, so the page opens with whatever extras the
        // fragment put on it.
        Intent open = shadowOf(host).getNextStartedActivity();
        PurchaseVipActivity page = Robolectric.buildActivity(PurchaseVipActivity.class, open).setup().get();
        RecyclerView plans = page.findViewById(R.id.rv_vip_option);
        // The plan list fills in from the server after setup, so the test polls until the adapter
        // holds the four plans the server returns.
        waitFor(() -> plans.getAdapter().getItemCount() == 4);

        // Index 1 selects the second plan, which the checkout extras below show as id 2, priced
        // 45.00 for 90 days with productionType 1.
        page.onClickItem(1);
        page.findViewById(R.id.tv_purchase_now).performClick();
        // With no saved login, the pay button starts the login screen instead of the checkout.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Saving an SMS login lets the same button go on to the checkout.
        AccountManager.saveSmsLogin(true);
        page.findViewById(R.id.tv_purchase_now).performClick();
        Intent checkout = shadowOf(page).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), checkout.getComponent().getClassName());
        Bundle extras = checkout.getExtras();
        // These are the extras PaymentActivity is opened with; PaymentActivityTest builds the same
        // keys by hand in planExtras.
        assertEquals(2, extras.getInt("id"));
        assertEquals("45.00", extras.getString("price"));
        assertEquals(90, extras.getInt("days"));
        assertEquals(1, extras.getInt("productionType"));
    }

    /** The server's discount settings: the dialog counts down, buys the lifetime plan or opens the service chat. */
    @Test
    public void discountDialogBuysTheLifetimePlanOrOpensTheServiceChat() throws Exception {
        server = ServerForTests.start();
        EventReporter.initHttpClient();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        ServerForTests.signInAndReadConfig();
        AccountManager.saveSmsLogin(true);
        // Registering this package with Robolectric's package manager makes it look installed to
        // any lookup the page or the dialog makes.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);

        PurchaseVipActivity page = Robolectric.buildActivity(PurchaseVipActivity.class).setup().get();
        // The dialog exists only once the page has the discount settings from the server, so the
        // field is polled rather than read straight after setup.
        waitFor(() -> page.vipDiscountDialog != null);
        VipDiscountDialog dialog = page.vipDiscountDialog;
        assertTrue(dialog.isShowing());
        // Advancing the main looper two seconds runs any countdown updates posted in that time;
        // the dialog must still be showing afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The offer lasts the server's 24 hours, less up to 10.
        Matcher left = Pattern.compile("(\\d\\d):\\d\\d:\\d\\d").matcher(dialog.countdownText.getText());
        // The regex finds the first HH:MM:SS in the text and group 1 holds its hours; for example
        // "22:59:58" gives 22, which lies in 13..23.
        assertTrue(left.find());
        int hours = Integer.parseInt(left.group(1));
        assertTrue(hours >= 13 && hours <= 23);
        assertTrue(dialog.isShowing());

        // The free VIP button is expected to open the chat scheme for the account that
        // getDiscountQQ() returns from the config.
        dialog.freeVipButton.performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + ConfigInfo.getInstance().getDiscountQQ() + "&version=1",
                chat.getDataString());
        dialog.buyNowButton.performClick();
        Intent checkout = shadowOf(page).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), checkout.getComponent().getClassName());
        // The buy button sends the lifetime plan, which reaches the checkout as 36500 days.
        assertEquals(36500, checkout.getExtras().getInt("days"));
    }
}
