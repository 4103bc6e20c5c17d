/*
 * Runs the checkout screen against a local test server and checks what each payment route leads
 * to: the toast shown, the server's unpaid orders and logged events, and whether a user info
 * refresh makes the account VIP. setUp starts the server and signs the user in before every test.
 * The helpers at the bottom open the checkout with the extras the purchase page would send, press
 * pay, and play both WeChat's installed app and its reply. The WeChat tests call
 * openWithWeChatOnly, then payWithWeChat, then wechatAnswers in that order, because the reply must
 * carry the prepayId and extData of the request the checkout sent.
 */
package com.mivivel.business.payment;

import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.base.BaseApplication;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.dialog.PurchaseFailedDialog;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;
import com.mivivel.voice.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The VIP checkout against the replacement server: the Alipay stand-in answers unpaid, a WeChat user cancels. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class PaymentActivityTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerForTests.start();
        // What the device gives: a battery state.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // requestUserInfo signs the test user in; the flag array lets the callback lambda set a
        // value that waitFor can poll.
        boolean[] signedIn = new boolean[1];
        NetWork.requestUserInfo(() -> signedIn[0] = true);
        waitFor(() -> signedIn[0]);
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp and clears the address NetWork was pointed at.
        server.stop();
        NetWork.setServer(null);
    }

    @Test
    public void alipayStandInLeavesTheOrderUnpaid() throws Exception {
        PaymentActivity screen = payQuarterPlanWithAlipay();

        // After a failed payment the checkout stays open, the server holds exactly one unpaid
        // order, and a pay-error event whose payload includes 6001 has been logged.
        assertFalse(screen.isFinishing());
        assertToldPaymentFailed();
        assertEquals(1, ServerForTests.unpaidOrders(server).size());
        assertTrue(server.events().stream().anyMatch(e -> "pay-error".equals(e.get("event_id"))
                && String.valueOf(e.get("payload")).contains("6001")));
        // VIP status is read after a fresh user info fetch, so it reflects the server's record of
        // the unpaid order.
        refreshUserInfo();
        assertFalse(AccountManager.isVip());
    }

    @Test
    public void paidOrderMakesTheUserVip() throws Exception {
        payQuarterPlanWithAlipay();
        // The first unpaid order's id is what confirmPayment takes to mark that order paid on the
        // server.
        String order = ServerForTests.unpaidOrders(server).get(0);

        assertTrue(ServerForTests.confirmPayment(server, order));
        refreshUserInfo();

        assertTrue(AccountManager.isVip());
        // Integer division truncates, so an expiry a little under 90 days away, such as 90 days
        // less the few seconds the test has run, gives 89.
        long days = (AccountManager.getVipExpireTime() - System.currentTimeMillis()) / 86_400_000L;
        assertEquals(89, days);
    }

    @Test
    public void renewablePlanIsSignedThroughTheAlipayApp() throws Exception {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        // productionType 3 with a renewcost extra makes the screen show the renewal price, 15.00,
        // rather than the plan's 18.00.
        Bundle extras = planExtras(1, "月度会员", "18.00", 30, 3);
        extras.putString("renewcost", "15.00");
        PaymentActivity screen = open(extras);
        assertEquals("15.00", ((TextView) screen.findViewById(R.id.tv_price)).getText().toString());

        screen.findViewById(R.id.rcb_pay).performClick();
        // The signing request is started for a result, so it is found with
        // peekNextStartedActivityForResult; waitFor covers the order request that comes before it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);

        Intent sign = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Starting the signing URI leaves the one order unpaid and the account not VIP; signing
        // alone does not pay.
        assertTrue(sign.getDataString().startsWith("alipays://platformapi/startapp?appId=60000157&"));
        assertTrue(sign.getData().getQueryParameter("sign_params").contains("alipay.trade.app.pay"));
        assertEquals(1, ServerForTests.unpaidOrders(server).size());
        refreshUserInfo();
        assertFalse(AccountManager.isVip());
    }

    /** WeChat is asked to pay the server's order; the user cancels there and is told it failed. */
    @Test
    public void wechatCancelIsToldAsFailedAndOffersARetry() throws Exception {
        ConfigItem config = new ConfigItem();
        // A fresh ConfigItem with purchaseFailDialog set to 1 becomes the current config; under
        // this setting the retry dialog is expected after resume.
        config.purchaseFailDialog = 1;
        ConfigInfo.getInstance().setConfigItem(config);
        ActivityController<PaymentActivity> checkout = openWithWeChatOnly();
        PayReq req = payWithWeChat(checkout.get());
        // The prepayId that WeChat receives is the id of the single order the server created.
        assertEquals(ServerForTests.unpaidOrders(server).get(0), req.prepayId);

        // The checkout is paused while WeChat's reply comes in through a separate entry activity,
        // as it would be with WeChat in front.
        checkout.pause();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                wechatAnswers(req, BaseResp.ErrCode.ERR_USER_CANCEL)).setup().get();

        // The entry activity is already finishing after setup, and a user cancel gives the same
        // failure toast as the other payment route.
        assertTrue(entry.isFinishing());
        assertToldPaymentFailed();
        checkout.resume();
        // The retry dialog is checked once the checkout has resumed and is in front again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseFailedDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        refreshUserInfo();
        assertFalse(AccountManager.isVip());
    }

    /** An order the server has been paid for: WeChat's success closes the checkout and the purchase page shows the expiry. */
    @Test
    public void wechatPaidOrderClosesTheCheckoutAndThePageShowsTheExpiry() throws Exception {
        ActivityController<PaymentActivity> checkout = openWithWeChatOnly();
        PayReq req = payWithWeChat(checkout.get());
        // The order is confirmed on the server before WeChat's success reply is delivered, so a
        // later user info fetch can find it paid.
        assertTrue(ServerForTests.confirmPayment(server, req.prepayId));

        Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswers(req, BaseResp.ErrCode.ERR_OK)).setup();

        assertTrue(checkout.get().isFinishing());
        // The saved login lets the newly opened purchase page load the account; the test then
        // waits for the refreshed VIP state and the expiry date text.
        AccountManager.saveSmsLogin(true);
        PurchaseVipActivity page = Robolectric.buildActivity(PurchaseVipActivity.class).setup().get();
        TextView expiry = page.findViewById(R.id.tv_vip_expire_date);
        waitFor(() -> AccountManager.isVip() && expiry.getText().toString().contains(AccountManager.getVipExpireDate()));
        assertEquals(View.VISIBLE, expiry.getVisibility());
    }

    /** The host's part: WeChat installed, with the certificate and pay entry its SDK checks. */
    private static ActivityController<PaymentActivity> openWithWeChatOnly() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The certificate is taken from the SDK's own private WX_APP_SIGNATURE field by
        // reflection, so the installed package matches whatever value the SDK carries.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        wechat.signatures = new Signature[] {new Signature((String) cert.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        // The pay entry class name goes in the package's application metadata under the SDK's
        // BuildInfo key.
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(wechat);
        Bundle extras = planExtras(2, "季度会员", "45.00", 90, 1);
        // Replaces planExtras' two-entry payment list with the single entry "0".
        extras.putStringArrayList("payment", new ArrayList<>(Arrays.asList("0")));
        return Robolectric.buildActivity(PaymentActivity.class, new Intent(app, PaymentActivity.class).putExtras(extras)).setup();
    }

    /** Presses pay and reads the order that the checkout hands to WeChat. */
    private static PayReq payWithWeChat(PaymentActivity checkout) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        checkout.findViewById(R.id.rcb_pay).performClick();
        // The start is recorded on the application's shadow rather than the activity's, so it is
        // polled there until the order request has returned.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toWechat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        PayReq req = new PayReq();
        // fromBundle rebuilds the PayReq from the launch extras, giving the test the appId,
        // prepayId and extData the checkout used.
        req.fromBundle(toWechat.getExtras());
        return req;
    }

    /** WeChat's part: the pay result handed to the app's pay entry, as WeChat's SDK sends it. */
    private static Intent wechatAnswers(PayReq req, int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // Copying prepayId and extData from the request ties the answer to the order the checkout
        // started.
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        // The reply is addressed to the app's own wxapi.WXPayEntryActivity; send starts it, and
        // that start is taken back off the queue and returned so the test can build the activity
        // from it.
        answer.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The content names the request's appId in WeChat's sendresp form.
        answer.content = "weixin://sendresp?appid=" + req.appId;
        MMessageActV2.send(app, answer);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Builds the extras PaymentActivity is opened with, using the keys the purchase page sends
     * (id, price, days, productionType) plus a payment list of "1" then "0".
     */
    private static Bundle planExtras(int id, String name, String price, int days, int productionType) {
        Bundle extras = new Bundle();
        extras.putString("name", name);
        extras.putString("price", price);
        extras.putString("unit", "人民币");
        extras.putString("symbol", "¥");
        extras.putInt("id", id);
        extras.putStringArrayList("payment", new ArrayList<>(Arrays.asList("1", "0")));
        extras.putInt("productionType", productionType);
        extras.putInt("days", days);
        return extras;
    }

    private static PaymentActivity open(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtras(extras);
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    /** Opens the checkout as the purchase page does for the 90-day plan and presses pay. */
    private PaymentActivity payQuarterPlanWithAlipay() throws Exception {
        // Plan id 2 at 45.00 for 90 days with productionType 1 matches the second plan that the
        // purchase page hands on.
        PaymentActivity screen = open(planExtras(2, "季度会员", "45.00", 90, 1));

        screen.findViewById(R.id.rcb_pay).performClick();
        // The pay attempt has ended once the server logs a pay-error event, so the test waits for
        // that before making any checks.
        waitFor(() -> server.events().stream().anyMatch(e -> "pay-error".equals(e.get("event_id"))));
        return screen;
    }

    private static void assertToldPaymentFailed() throws Exception {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast's text is read from the standard message TextView in its view and compared
        // with the payment_failed string.
        TextView told = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_failed), told.getText().toString());
    }

    private static void refreshUserInfo() throws Exception {
        boolean[] done = new boolean[1];
        // Fetches user info again so AccountManager's VIP state and expiry reflect the server's
        // order records.
        NetWork.requestUserInfo(() -> done[0] = true);
        waitFor(() -> done[0]);
    }
}
