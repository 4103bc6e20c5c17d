/*
 * Robolectric tests drive the screen that publishes a customized voice order, against a local
 * replacement server. Before each test, login starts the server, resets the account, asks for user
 * info and waits until an access token is held, so every test starts signed in. openPublishForm
 * turns an order into JSON, opens the publish screen on it, and fills in the requirement and the
 * price. Each test then taps publish and checks which dialog comes up. After each test, stop
 * detaches the network layer and stops the server.
 */
package com.mivivel.business.dub.customized;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.business.dub.customized.wantcustoized.PublishCustomizedActivity;
import com.mivivel.business.dub.customized.wantcustoized.WantCustomizedVoiceItem;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** Publishing a customized order: a price outside the range is refused before the pay dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class CustomizedPublishTest {

    /**
     * A new server is started in login for each test and stopped in stop.
     */
    private ReplacementServer server;

    @Before
    public void login() throws Exception {
        // The server is started before any network call, so the user-info request below has a
        // server to answer it.
        server = ServerForTests.start();
        app.service.EventReporter.initHttpClient();
        // A fresh start: no tap was made yet, so none counts as a double tap.
        app.service.ClickUtils.lastClickTimes.clear();
        // The battery state, which a phone always holds as a sticky broadcast.
        BaseApplication.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // Clearing the account first forces requestUserInfo to sign in anew, and the wait below
        // returns only once a non-empty token is stored.
        AccountManager.resetAccountData(null);
        NetWork.requestUserInfo(null);
        ServerForTests.waitFor(() -> !AccountManager.getAccessToken().isEmpty());
    }

    @After
    public void stop() {
        // The network layer is pointed away from the server before that server is stopped.
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void aPriceOutsideOneToOneHundredThousandIsRefused() throws Exception {
        // A price of "0" is below the lowest allowed value of one.
        Activity publish = openPublishForm("周末配音", "0");
        publish.findViewById(R.id.tv_confirm_publish).performClick();
        assertEquals(com.mivivel.dialog.InfoTipsDialog.class, ShadowDialog.getLatestDialog().getClass());
        // Refusing the price must also leave no unpaid order on the server.
        assertEquals(0, ServerForTests.unpaidOrders(server).size());
    }

    @Test
    public void aPriceWithADecimalPointReachesThePayDialog() throws Exception {
        // "25.00" equals 25 and lies inside the range, so only the decimal point is under test.
        Activity publish = openPublishForm("周末配音", "25.00");
        publish.findViewById(R.id.tv_confirm_publish).performClick();
        assertEquals(com.mivivel.dialog.PayDialog.class, ShadowDialog.getLatestDialog().getClass());
    }

    /**
     * Builds an order with the given name, a local PNG cover and one voice line whose codeName is
     * the MD5 of its text. The order goes to the screen as JSON under the "item" extra, and
     * setup() runs the lifecycle so the views exist before the fields are filled.
     */
    private Activity openPublishForm(String name, String price) throws Exception {
        DubOrderItem order = new DubOrderItem();
        order.orderIxriLio = name;
        order.orderImgUrl = Uri.fromFile(png()).toString();
        WantCustomizedVoiceItem title = new WantCustomizedVoiceItem();
        title.title = "第一句";
        title.codeName = com.app.lib.helper.utils.MD5Utils.md5(title.title);
        order.voiceTitleItems = new ArrayList<>(Arrays.asList(title));
        Intent intent = new Intent().putExtra("item", GsonUtils.toJson(order));
        Activity publish = Robolectric.buildActivity(PublishCustomizedActivity.class, intent).setup().get();
        ((EditText) publish.findViewById(R.id.et_publish_require)).setText("温柔一点");
        ((EditText) publish.findViewById(R.id.et_publish_price)).setText(price);
        return publish;
    }

    /**
     * Writes an 8×8 bitmap as a real PNG temp file, so the cover URI points at an image that can
     * be read.
     */
    private static File png() throws Exception {
        File file = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
