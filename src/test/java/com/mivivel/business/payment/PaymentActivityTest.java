package com.mivivel.business.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The VIP checkout against the replacement server, with the Alipay stand-in answering unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class PaymentActivityTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerForTests.start();
        boolean[] signedIn = new boolean[1];
        NetWork.requestUserInfo(() -> signedIn[0] = true);
        waitFor(() -> signedIn[0]);
    }

    @After
    public void tearDown() {
        server.stop();
        NetWork.setServer(null);
    }

    @Test
    public void alipayStandInLeavesTheOrderUnpaid() throws Exception {
        PaymentActivity screen = payQuarterPlanWithAlipay();

        assertFalse(screen.isFinishing());
        assertEquals(1, ServerForTests.unpaidOrders(server).size());
        assertTrue(server.events().stream().anyMatch(e -> "pay-error".equals(e.get("event_id"))
                && String.valueOf(e.get("payload")).contains("6001")));
        refreshUserInfo();
        assertFalse(AccountManager.isVip());
    }

    @Test
    public void paidOrderMakesTheUserVip() throws Exception {
        payQuarterPlanWithAlipay();
        String order = ServerForTests.unpaidOrders(server).get(0);

        assertTrue(ServerForTests.confirmPayment(server, order));
        refreshUserInfo();

        assertTrue(AccountManager.isVip());
        long days = (AccountManager.getVipExpireTime() - System.currentTimeMillis()) / 86_400_000L;
        assertEquals(89, days);
    }

    /** Opens the checkout as the purchase page does for the 90-day plan and presses pay. */
    private PaymentActivity payQuarterPlanWithAlipay() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("name", "季度会员");
        extras.putString("price", "45.00");
        extras.putString("unit", "人民币");
        extras.putString("symbol", "¥");
        extras.putInt("id", 2);
        extras.putStringArrayList("payment", new ArrayList<>(Arrays.asList("1", "0")));
        extras.putInt("productionType", 1);
        extras.putInt("days", 90);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtras(extras);
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();

        screen.findViewById(R.id.rcb_pay).performClick();
        waitFor(() -> server.events().stream().anyMatch(e -> "pay-error".equals(e.get("event_id"))));
        return screen;
    }

    private static void refreshUserInfo() throws Exception {
        boolean[] done = new boolean[1];
        NetWork.requestUserInfo(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
