package com.mivivel.business.dub.customized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseApplication;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.dub.DubJobsTest;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.dub.customized.wantaccept.WantAcceptActivity;
import com.mivivel.business.dub.customized.wantaccept.WantAcceptFormActivity;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderListActivity;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import dub.order.customized.CustomizedOrderRepo;
import lib.core.config.store.AppConfig;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** Customized voice orders: a paid order is taken, its applicant agreed, and the price earned. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class CustomizedOrderJobsTest {

    private ReplacementServer server;

    @Before
    public void start() throws Exception {
        server = ServerForTests.start();
        app.service.EventReporter.initHttpClient();
        // The battery state, which a phone always holds as a sticky broadcast.
        BaseApplication.getInstance().sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED));
    }

    @After
    public void stop() {
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void anAgreedApplicantEarnsThePrice() throws Exception {
        loginAs("phone-a");
        int vpId = publishPaidOrder("旁白", "25");

        loginAs("phone-b");
        Activity accept = Robolectric.buildActivity(WantAcceptActivity.class).setup().get();
        RecyclerView open = accept.findViewById(R.id.rv_order);
        DubJobsTest.waitFor(() -> open.getAdapter().getItemCount() > 0 && layout(open).findViewById(R.id.iv_item_order_want_accept) != null);
        layout(open).findViewById(R.id.iv_item_order_want_accept).performClick();
        Intent form = shadowOf(accept).getNextStartedActivity();
        assertEquals(WantAcceptFormActivity.class.getName(), form.getComponent().getClassName());
        Activity record = Robolectric.buildActivity(WantAcceptFormActivity.class, form).setup().get();
        RecyclerView lines = record.findViewById(R.id.rv_want_accept);
        DubJobsTest.waitFor(() -> lines.getAdapter().getItemCount() == 1);
        layout(lines).findViewById(R.id.ib_item_accept_order_record).performClick();
        Intent recorder = shadowOf(record).getNextStartedActivity();
        File wav = wav();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record, Uri.parse(wav.getPath())), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(record).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("url", wav.getPath()).putExtra("index", 0));
        record.findViewById(R.id.tv_want_accept_submit).performClick();
        DubJobsTest.waitFor(record::isFinishing);
        String worker = AccountManager.getUserId();

        loginAs("phone-a");
        Activity applicants = Robolectric.buildActivity(ApplyOrderListActivity.class,
                new Intent().putExtra("vpId", vpId)).setup().get();
        RecyclerView list = applicants.findViewById(R.id.rv_apply_order_list);
        DubJobsTest.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.tv_item_try).performClick();
        RecyclerView voices = applicants.findViewById(R.id.rv_apply_order_voices);
        DubJobsTest.waitFor(() -> voices.getAdapter().getItemCount() == 1);
        DubJobsTest.sleep(600); // a tap, not a double tap
        list.getChildAt(0).findViewById(R.id.tv_item_agree).performClick();
        DubJobsTest.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getChildAt(0).findViewById(R.id.tv_item_download).getVisibility() == android.view.View.VISIBLE;
        });

        loginAs("phone-b");
        assertEquals(worker, AccountManager.getUserId());
        Activity benefit = Robolectric.buildActivity(DubBenefitActivity.class).setup().get();
        RecyclerView records = benefit.findViewById(R.id.rv_benefit_history);
        DubJobsTest.waitFor(() -> records.getAdapter().getItemCount() == 1);
    }

    /** An order published and paid for: the payment provider's notice is the test's part. */
    private int publishPaidOrder(String name, String price) throws Exception {
        DubOrderItem order = new DubOrderItem();
        order.orderIxriLio = name;
        order.orderRequire = "温柔一点";
        order.orderPrice = price;
        WantCustomizedVoiceItem title = new WantCustomizedVoiceItem();
        title.title = "第一句";
        title.codeName = com.app.lib.helper.utils.MD5Utils.md5(title.title);
        order.voiceTitleItems = new ArrayList<>(Arrays.asList(title));
        CustomizedOrderRepo repo = new CustomizedOrderRepo();
        AtomicBoolean done = new AtomicBoolean();
        repo.uploadCustomizedOrder(order, () -> done.set(true));
        DubJobsTest.waitFor(done::get);
        int vpId = repo.getResource().id;
        done.set(false);
        repo.payOrder(vpId, 1, () -> done.set(true));
        DubJobsTest.waitFor(done::get);
        assertTrue(ServerForTests.confirmPayment(server, ServerForTests.unpaidOrders(server).get(0)));
        return vpId;
    }

    private static android.view.View layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() == null && list.getChildAt(i).findViewById(R.id.iv_item_order_want_accept) != null
                    || list.getChildAt(i).findViewById(R.id.ib_item_accept_order_record) != null) {
                return list.getChildAt(i);
            }
        }
        return list.getChildAt(0);
    }

    private static void loginAs(String androidId) {
        AppConfig.getInstance().androidId = androidId;
        AccountManager.resetAccountData(null);
        NetWork.requestUserInfo(null);
        DubJobsTest.waitFor(() -> !AccountManager.getAccessToken().isEmpty() && !AccountManager.getUserId().isEmpty());
    }

    private static File wav() throws Exception {
        byte[] header = new byte[44 + 3200];
        File dir = new File(BaseApplication.getInstance().getCacheDir(), "line");
        dir.mkdirs();
        File file = new File(dir, header.length + ".wav");
        System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
        header[28] = (byte) 0x00; header[29] = (byte) 0x7d; // 32000 bytes a second
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
        }
        return file;
    }
}
