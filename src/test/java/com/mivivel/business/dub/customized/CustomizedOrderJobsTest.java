/*
 * Runs the customized-order flow through real screens against a replacement server, and switches
 * users by changing the device id and logging in again. Screens are built by hand from the intents
 * that taps start. Results travel back by handing each result intent to the screen below it. row
 * and shown lay a list out, then find a row's view or name the ids of its visible children. The
 * second test binds one view holder to two items in turn, to check that rebinding resets a row.
 */
package com.mivivel.business.dub.customized;

import static com.mivivel.business.dub.DubJobsTest.layout;
import static com.mivivel.business.dub.DubJobsTest.openDubTab;
import static com.mivivel.business.dub.DubJobsTest.tap;
import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseApplication;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.dub.DubJobsTest;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.dub.customized.wantaccept.WantAcceptActivity;
import com.mivivel.business.dub.customized.wantaccept.WantAcceptFormActivity;
import com.mivivel.business.dub.customized.wantaccept.personalresult.PersonalResultActivity;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderItem;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderListActivity;
import com.mivivel.business.dub.customized.wantcustoized.PublishCustomizedActivity;
import com.mivivel.business.dub.customized.wantcustoized.PublishSuccessActivity;
import com.mivivel.business.dub.customized.wantcustoized.WantCustomizedActivity;
import com.mivivel.business.dub.customized.wantcustoized.WantCustomizedFormActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.dialog.PayDialog;
import com.mivivel.dialog.SaveNameDialog;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.order.accept.personal.PersonalResultAdapter;
import app.order.accept.personal.PersonalResultItem;
import app.order.detail.ApplyOrderAdapter;

import ixrilio.list.FavoriteStore;
import lib.core.config.store.AppConfig;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/**
 * Customized voice orders from the dub tab: one user publishes an order (the pay stand-in leaves
 * it unpaid), another takes it and records its line, the first listens and agrees, and the second
 * sees the result and its earnings; the agreed lines are kept for the float window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomizedOrderJobsTest {

    private ReplacementServer server;

    @Before
    public void start() throws Exception {
        server = ServerForTests.start();
        app.service.EventReporter.initHttpClient();
        // The battery state, which a phone always holds as a sticky broadcast.
        BaseApplication.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // The player can't decode files here: every source lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stop() {
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void anOrderIsPublishedTakenAgreedAndItsResultSeen() throws Exception {
        loginAs("phone-a");
        Activity mine = wantCustomized();
        Intent toForm = tap(mine, mine.findViewById(R.id.tv_want_customized_publish));
        WantCustomizedFormActivity form = Robolectric.buildActivity(WantCustomizedFormActivity.class, toForm).setup().get();
        ((EditText) form.findViewById(R.id.et_want_customized_name)).setText("旁白");
        // Hands the form a crop result directly, with a freshly written PNG as the cover, instead
        // of picking and cropping an image.
        form.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(png())));
        tap(form, form.findViewById(R.id.ib_want_customized_add_voice));
        // The add-voice tap opens a naming dialog, and confirming it adds one line to the order.
        SaveNameDialog line = (SaveNameDialog) ShadowDialog.getLatestDialog();
        line.etContent.setText("第一句");
        line.tvConfirm.performClick();
        Intent toPublish = tap(form, form.findViewById(R.id.tv_want_customized_upload));
        Activity publish = Robolectric.buildActivity(PublishCustomizedActivity.class, toPublish).setup().get();
        ((EditText) publish.findViewById(R.id.et_publish_require)).setText("温柔一点");
        ((EditText) publish.findViewById(R.id.et_publish_price)).setText("25");
        tap(publish, publish.findViewById(R.id.tv_confirm_publish));
        ((PayDialog) ShadowDialog.getLatestDialog()).tvPay.performClick();
        Intent[] status = new Intent[1];
        // After the pay tap, the publish screen starts a status screen; waitFor polls until that
        // intent appears and keeps it in status[0].
        waitFor(() -> (status[0] = shadowOf(publish).getNextStartedActivity()) != null);
        Activity unpaid = Robolectric.buildActivity(PublishSuccessActivity.class, status[0]).setup().get();
        // Type 0 is the unpaid status page.
        assertEquals(0, status[0].getIntExtra("type", -1));
        unpaid.onBackPressed();
        // each screen hands its result back down to the list, which reloads
        shadowOf(publish).receiveResult(status[0], 0, shadowOf(unpaid).getResultIntent());
        shadowOf(form).receiveResult(toPublish, 0, shadowOf(publish).getResultIntent());
        shadowOf(mine).receiveResult(toForm, 0, shadowOf(form).getResultIntent());
        RecyclerView orders = mine.findViewById(R.id.rv_mine_customized_list);
        // The single order must show its needs-payment badge before the server marks it paid.
        waitFor(() -> orders.getAdapter().getItemCount() == 1
                && layout(orders).getChildAt(0).findViewById(R.id.iv_item_order_need_pay).getVisibility() == View.VISIBLE);
        // The payment provider's notice, which only a test gives.
        assertTrue(ServerForTests.confirmPayment(server, ServerForTests.unpaidOrders(server).get(0)));

        loginAs("phone-b");
        // Sub-tab 1 is the customized side of the dub tab.
        MainActivity main = openDubTab(1);
        Activity accept = Robolectric.buildActivity(WantAcceptActivity.class,
                tap(main, main.findViewById(R.id.rl_want_accept))).setup().get();
        RecyclerView open = accept.findViewById(R.id.rv_order);
        waitFor(() -> row(open, R.id.iv_item_order_want_accept) != null);
        Intent toRecord = tap(accept, row(open, R.id.iv_item_order_want_accept));
        Activity record = Robolectric.buildActivity(WantAcceptFormActivity.class, toRecord).setup().get();
        RecyclerView lines = record.findViewById(R.id.rv_want_accept);
        waitFor(() -> lines.getAdapter().getItemCount() == 1);
        Intent recorder = tap(record, row(lines, R.id.ib_item_accept_order_record));
        // Records a take on the recorder screen the tap opened, with the effect "原声" and an empty
        // title, and delivers its result as RESULT_OK under the recorder intent.
        shadowOf(record).receiveResult(recorder, Activity.RESULT_OK, DubJobsTest.recordLine(recorder, "原声", ""));
        tap(record, record.findViewById(R.id.tv_want_accept_submit));
        waitFor(record::isFinishing);
        // The taker's id, checked again when this device id logs back in.
        String worker = AccountManager.getUserId();

        loginAs("phone-a");
        mine = wantCustomized();
        RecyclerView paid = mine.findViewById(R.id.rv_mine_customized_list);
        waitFor(() -> row(paid, R.id.iv_item_order_accept_list) != null);
        Activity applicants = Robolectric.buildActivity(ApplyOrderListActivity.class,
                tap(mine, row(paid, R.id.iv_item_order_accept_list))).setup().get();
        RecyclerView list = applicants.findViewById(R.id.rv_apply_order_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // a waiting applicant's row shows only listen, agree and reject besides its name and user
        assertEquals("item_apply_status item_order_vp_name tv_item_agree tv_item_apply_user_id tv_item_reject tv_item_try",
                shown(layout(list).getChildAt(0)));
        tap(applicants, layout(list).getChildAt(0).findViewById(R.id.tv_item_try));
        RecyclerView voices = applicants.findViewById(R.id.rv_apply_order_voices);
        waitFor(() -> voices.getAdapter().getItemCount() == 1);
        tap(applicants, layout(voices).getChildAt(0).findViewById(R.id.ib_item_order_detail_listen));
        // The player is read from the screen's private field by reflection.
        AudioPlayer player = ReflectionHelpers.getField(applicants, "audioPlayer");
        waitFor(player::isPlaying);
        tap(applicants, layout(list).getChildAt(0).findViewById(R.id.tv_item_agree));
        // Agreeing swaps the row's actions: try, agree and reject hide, while download and the
        // expiry time show.
        waitFor(() -> layout(list).getChildAt(0).findViewById(R.id.tv_item_download).getVisibility() == View.VISIBLE);
        assertEquals("item_apply_status item_order_vp_name tv_item_apply_user_id tv_item_download tv_item_expired_time",
                shown(layout(list).getChildAt(0)));
        // the agreed lines are kept for the float window
        tap(applicants, layout(list).getChildAt(0).findViewById(R.id.tv_item_download));
        // Download stores the agreed orders, and the stored order must hold exactly the one
        // recorded line.
        waitFor(() -> FavoriteStore.getAgreedOrders() != null);
        assertEquals(1, FavoriteStore.getAgreedOrders().get(0).voiceItems.size());

        loginAs("phone-b");
        // Logging in again with the same device id must give back the same user, so the results
        // shown belong to the taker.
        assertEquals(worker, AccountManager.getUserId());
        main = openDubTab(1);
        accept = Robolectric.buildActivity(WantAcceptActivity.class, tap(main, main.findViewById(R.id.rl_want_accept))).setup().get();
        Activity results = Robolectric.buildActivity(PersonalResultActivity.class,
                tap(accept, accept.findViewById(R.id.common_right_text_button))).setup().get();
        RecyclerView agreed = results.findViewById(R.id.rv_personal_result);
        waitFor(() -> row(agreed, R.id.tv_item_personal_result_benefit) != null
                && row(agreed, R.id.tv_item_personal_result_benefit).getVisibility() == View.VISIBLE);
        assertEquals("iv_item_personal_result_pic tv_item_personal_result_benefit tv_item_personal_result_name"
                + " tv_item_personal_result_tips tv_item_personal_result_warning", shown(layout(agreed).getChildAt(0)));
        Activity benefit = Robolectric.buildActivity(DubBenefitActivity.class,
                tap(results, row(agreed, R.id.tv_item_personal_result_benefit))).setup().get();
        RecyclerView records = benefit.findViewById(R.id.rv_benefit_history);
        waitFor(() -> records.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aRowReusedFromAnAgreedItemShowsTheNextItemsOwnState() {
        // Status 1 with an expiry marks this applicant as agreed; the second item keeps the
        // default status.
        ApplyOrderItem agreed = new ApplyOrderItem(1, 10000001, "旁白", new ArrayList<>());
        agreed.status = 1;
        agreed.expiredTime = "2026-12-22";
        ApplyOrderAdapter applicants = new ApplyOrderAdapter(BaseApplication.getInstance());
        applicants.setItems(new ArrayList<>(Arrays.asList(agreed, new ApplyOrderItem(2, 10000002, "旁白", new ArrayList<>()))));
        // One holder of view type 0 is bound first to the agreed item and then to the waiting one,
        // the way a scrolled list reuses rows.
        RecyclerViewHolder row = applicants.onCreateViewHolder(new FrameLayout(BaseApplication.getInstance()), 0);
        applicants.onBindViewHolder(row, 0);
        applicants.onBindViewHolder(row, 1);
        // the waiting applicant can be heard, agreed or rejected again, and shows no agreed badge
        assertEquals("item_apply_status item_order_vp_name tv_item_agree tv_item_apply_user_id tv_item_reject tv_item_try",
                shown(row.itemView));
        // The status image from the first bind must be cleared, not carried over.
        assertNull(((ImageView) row.itemView.findViewById(R.id.item_apply_status)).getDrawable());

        PersonalResultItem passed = new PersonalResultItem();
        passed.status = 1;
        PersonalResultItem open = new PersonalResultItem();
        open.status = 2;
        open.expiredTime = "2026-12-22";
        PersonalResultAdapter results = new PersonalResultAdapter(BaseApplication.getInstance());
        results.setItems(new ArrayList<>(Arrays.asList(passed, open)));
        row = results.onCreateViewHolder(new FrameLayout(BaseApplication.getInstance()), 0);
        results.onBindViewHolder(row, 0);
        // Bound after the passed item, the open item with status 2 and an expiry must show upload
        // and expiry, with no earnings.
        results.onBindViewHolder(row, 1);
        // an unexpired result can still be made into a voice package, and has no earnings yet
        assertEquals("ib_item_personal_result_upload iv_item_personal_result_pic tv_item_personal_result_expired_time"
                + " tv_item_personal_result_name tv_item_personal_result_tips", shown(row.itemView));
    }

    /** The dub tab's "want customized": my published orders. */
    private static Activity wantCustomized() {
        MainActivity main = openDubTab(1);
        return Robolectric.buildActivity(WantCustomizedActivity.class,
                tap(main, main.findViewById(R.id.rl_want_customized))).setup().get();
    }

    /** The first row of the list that holds the view, or null. */
    private static View row(RecyclerView list, int id) {
        // The list has no rows until it is laid out; an empty list, or no row holding the id,
        // gives null.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The names of the row's views that show, in the layout's order. */
    private static String shown(View row) {
        StringBuilder names = new StringBuilder();
        // Only direct children count, so views nested inside a child are never listed; each
        // visible child needs an id, or getResourceEntryName throws Resources.NotFoundException.
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            View view = ((ViewGroup) row).getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                names.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
            }
        }
        return names.toString().trim();
    }

    private static void loginAs(String androidId) {
        // The test changes user by changing this id; resetting the account then forces a new login
        // under it.
        AppConfig.getInstance().androidId = androidId;
        AccountManager.resetAccountData(null);
        NetWork.requestUserInfo(null);
        // Waits for both the token and the user id, because later steps read the id.
        waitFor(() -> !AccountManager.getAccessToken().isEmpty() && !AccountManager.getUserId().isEmpty());
    }

    private static File png() throws Exception {
        File file = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 transparent bitmap written as PNG, enough for a cover file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
