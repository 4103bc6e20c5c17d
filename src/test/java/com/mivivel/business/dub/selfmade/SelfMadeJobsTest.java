/*
 * Robolectric tests cover self-made voice packages against the replacement server. The long test
 * works through the UI from the dub tab, using the DubJobsTest helpers, where tap returns the
 * intent that a click started. It makes a package with a cover and five recorded lines, saves it
 * as a draft, uploads it and reopens it from the uploaded list. It then deletes a line, fetches a
 * line twenty times, and checks the figures and earnings screens. The other tests create packages
 * directly with SelfMadePackageManager and check one screen or one paging sequence. Server replies
 * arrive asynchronously, so every check waits with waitFor.
 */
package com.mivivel.business.dub.selfmade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.mivivel.business.dub.DubJobsTest.openDubTab;
import static com.mivivel.business.dub.DubJobsTest.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivivel.base.BaseApplication;
import com.mivivel.business.account.AccountManager;
import com.mivivel.base.BaseViewPagerAdapter;
import com.mivivel.business.dub.DubJobsTest;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.dub.selfmade.madevp.SelfMadeAdapter;
import com.mivivel.business.dub.selfmade.worksdetail.WorksDetailActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.business.dub.selfmade.madevp.SelfMadeActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dialog.ChooseItemDialog;
import app.dub.selfmade.SelfMadePackageManager;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** Self-made packages from the dub tab: made, saved as a draft, uploaded, edited (a line deleted), and their figures; the review status of the uploaded list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SelfMadeJobsTest {

    /**
     * A new server is started in login for each test and stopped in stop.
     */
    private ReplacementServer server;

    @Before
    public void login() throws Exception {
        server = ServerForTests.start();
        // The battery state, which a phone always holds as a sticky broadcast.
        BaseApplication.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        app.service.EventReporter.initHttpClient();
        AccountManager.resetAccountData(null);
        NetWork.requestUserInfo(null);
        // Blocks until sign-in has stored an access token, so each test starts signed in.
        ServerForTests.waitFor(() -> !AccountManager.getAccessToken().isEmpty());
        // The player can't decode files here: every source lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stop() {
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void aPackageIsMadeSavedUploadedEditedAndItsFiguresShownFromTheDubTab() throws Exception {
        // Storage permission is granted before the dub tab is opened.
        shadowOf(BaseApplication.getInstance()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = openDubTab(0);
        // The intent started by tapping the self-made entry becomes the intent of the
        // package-making screen.
        SelfMadeActivity make = Robolectric.buildActivity(SelfMadeActivity.class,
                tap(main, main.findViewById(R.id.rl_self_made_vp))).setup().get();
        ((EditText) make.findViewById(R.id.et_self_made_name)).setText("早安问候");
        // Hands the screen a crop result directly, as if the crop step had finished with this real
        // PNG as the cover.
        make.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(png())));
        // Five lines are recorded, with voices alternating by index: i = 0, 2 and 4 use "原声" and i
        // = 1 and 3 use "机器人". They are titled 第1句 to 第5句.
        for (int i = 0; i < 5; i++) {
            Intent recorder = tap(make, make.findViewById(R.id.ib_self_made_add_voice));
            // receiveResult sends the recording built by recordLine back to the screen, in answer
            // to the recorder intent that tap returned.
            shadowOf(make).receiveResult(recorder, Activity.RESULT_OK,
                    DubJobsTest.recordLine(recorder, i % 2 == 0 ? "原声" : "机器人", "第" + (i + 1) + "句"));
        }
        // Saving here stores the package as a draft, which page 0 must list once the tab is
        // reopened.
        tap(make, make.findViewById(R.id.common_right_button));

        // The tab is opened again, so its lists load afresh.
        main = openDubTab(0);
        View draft = row(page(main, 0), "早安问候");
        SelfMadeActivity upload = Robolectric.buildActivity(SelfMadeActivity.class, tap(main, draft)).setup().get();
        tap(upload, upload.findViewById(R.id.tv_self_made_upload));
        // The choice dialog appears only after the server answers, so the test waits for it
        // instead of reading it at once.
        ServerForTests.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChooseItemDialog);
        ((ChooseItemDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        // The tip dialog marks the end of the upload.
        ServerForTests.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.mivivel.dialog.InfoTipsDialog);

        main = openDubTab(0);
        // Once uploaded, the package is gone from the drafts page.
        assertNull(row(page(main, 0), "早安问候"));
        RecyclerView uploaded = page(main, 1);
        // The uploaded page fills from the server, so the row is polled for until it appears.
        ServerForTests.waitFor(() -> row(uploaded, "早安问候") != null);
        SelfMadeActivity edit = Robolectric.buildActivity(SelfMadeActivity.class,
                tap(main, row(uploaded, "早安问候"))).setup().get();
        RecyclerView lines = edit.findViewById(R.id.rv_self_made);
        // The five lines load from the server before the screen can be checked.
        ServerForTests.waitFor(() -> lines.getAdapter().getItemCount() == 5);
        assertEquals("早安问候", ((EditText) edit.findViewById(R.id.et_self_made_name)).getText().toString());
        // Deletes the fifth line (child 4) and confirms it in the tip dialog.
        tap(edit, DubJobsTest.layout(lines).getChildAt(4).findViewById(R.id.ib_item_self_made_delete));
        ((com.mivivel.dialog.InfoTipsDialog) ShadowDialog.getLatestDialog()).tvConfirm.performClick();
        SelfMadePackageManager manager = new SelfMadePackageManager(edit);
        // Each poll reloads the last page and waits for its callback, then reads packageCount of
        // the first item. The poll stops once the server reports 4 lines, one fewer than the 5
        // uploaded.
        ServerForTests.waitFor(() -> {
            AtomicBoolean done = new AtomicBoolean();
            manager.lastPage(() -> done.set(true));
            ServerForTests.waitFor(done::get);
            return manager.getSelfMadeItems().get(0).packageCount == 4;
        });

        // twenty plays of its first line by others
        String line = ((MadeVoiceItem) ((SelfMadeAdapter) lines.getAdapter()).getItem(0)).sourceUrl;
        // Twenty fetches of the line stand in for plays by other users. The flow figure below must
        // show 20 for them.
        for (int i = 0; i < 20; i++) {
            try (java.io.InputStream in = new java.net.URL(line).openStream()) {
                assertTrue(in.readAllBytes().length > 44);
            }
        }
        Activity works = Robolectric.buildActivity(WorksDetailActivity.class,
                tap(main, main.findViewById(R.id.rl_upload_detail))).setup().get();
        RecyclerView figures = works.findViewById(R.id.rv_works_details_list);
        // The list holds a single row, for the one uploaded package.
        ServerForTests.waitFor(() -> figures.getAdapter().getItemCount() == 1);
        View figure = DubJobsTest.layout(figures).getChildAt(0);
        assertEquals("20", ((TextView) figure.findViewById(R.id.tv_item_works_detail_flow)).getText().toString());
        assertEquals("2", ((TextView) figure.findViewById(R.id.tv_item_works_detail_diamond)).getText().toString());
        // no order earned anything yet: the earnings screen says so
        Activity benefit = Robolectric.buildActivity(DubBenefitActivity.class,
                tap(main, main.findViewById(R.id.tv_look_benefit))).setup().get();
        // The earnings screen shows its empty view once its list has loaded with no entries.
        ServerForTests.waitFor(() -> benefit.findViewById(R.id.tv_new_null).getVisibility() == View.VISIBLE);
    }

    @Test
    public void uploadingAnUploadedPackageWithOnlyALineDeletedLeavesTheScreenUsable() {
        // The package is created directly through the manager, with no screen involved.
        SelfMadePackageManager manager = new SelfMadePackageManager(BaseApplication.getInstance());
        SelfMadeItem item = new SelfMadeItem();
        item.title = "晚安问候";
        item.categoryId = 1;
        MadeVoiceItem first = new MadeVoiceItem();
        first.title = "晚安";
        // codeName is the MD5 of the title, as for the other lines.
        first.codeName = com.app.lib.helper.utils.MD5Utils.md5(first.title);
        MadeVoiceItem second = new MadeVoiceItem();
        second.title = "好梦";
        second.codeName = com.app.lib.helper.utils.MD5Utils.md5(second.title);
        item.voiceItems = Arrays.asList(first, second);
        AtomicBoolean made = new AtomicBoolean();
        // The callback runs once the package is created, and waitFor blocks until then.
        manager.createPackage(0, item, null, () -> made.set(true));
        ServerForTests.waitFor(made::get);

        // Opens the edit screen straight on the created package, named by the id the manager got
        // back, its title and its category, without going through the tabs.
        Intent open = new Intent(BaseApplication.getInstance(), SelfMadeActivity.class)
                .putExtra("exitType", 1).putExtra("vpid", manager.getDubResource().id)
                .putExtra("vpName", item.title).putExtra("categoryId", 1);
        SelfMadeActivity edit = Robolectric.buildActivity(SelfMadeActivity.class, open).setup().get();
        RecyclerView lines = edit.findViewById(R.id.rv_self_made);
        ServerForTests.waitFor(() -> lines.getAdapter().getItemCount() == 2);
        // Deletes the second line (child 1), leaving one line.
        tap(edit, DubJobsTest.layout(lines).getChildAt(1).findViewById(R.id.ib_item_self_made_delete));
        ((com.mivivel.dialog.InfoTipsDialog) ShadowDialog.getLatestDialog()).tvConfirm.performClick();
        ServerForTests.waitFor(() -> lines.getAdapter().getItemCount() == 1);
        // no line added: the package is sent with no new line, and the spinner must go away
        tap(edit, edit.findViewById(R.id.tv_self_made_upload));
        // The loading dialog must show right after the upload tap, and the wait below must then
        // see it close.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof app.dialog.LoadingDialog);
        ServerForTests.waitFor(() -> !loading.isShowing());
    }

    /** A list page of the self-made tab: 0 drafts, 1 uploaded. */
    private static RecyclerView page(MainActivity main, int position) {
        ViewPager pages = main.findViewById(R.id.self_made_viewpager);
        return ((BaseViewPagerAdapter) pages.getAdapter()).getItem(position).getView().findViewById(R.id.lrv_self_made_anchor);
    }

    /** The row of the grid named so, or null. */
    private static View row(RecyclerView grid, String name) {
        // Lays the grid out first so its rows exist. Only rows that are laid out are searched, so
        // a row that is not laid out gives null.
        DubJobsTest.layout(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.tv_item_self_made_vp_name);
            // contentEquals compares the name with the title text as a CharSequence.
            if (title != null && name.contentEquals(title.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void uploadedPackagesShowTheirReviewStatus() {
        // One package with one line is created through the manager before the uploaded list is
        // shown.
        SelfMadePackageManager manager = new SelfMadePackageManager(BaseApplication.getInstance());
        SelfMadeItem item = new SelfMadeItem();
        item.title = "我的语音包";
        item.categoryId = 1;
        com.mivivel.business.dub.MadeVoiceItem line = new com.mivivel.business.dub.MadeVoiceItem();
        line.title = "你好";
        line.codeName = com.app.lib.helper.utils.MD5Utils.md5(line.title);
        item.voiceItems = Arrays.asList(line);
        AtomicBoolean done = new AtomicBoolean();
        manager.createPackage(0, item, null, () -> done.set(true));
        ServerForTests.waitFor(done::get);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Hosts the uploaded-list fragment on its own, so the test reads that list directly.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlreadyUploadFragment()).commitNow();
        RecyclerView grid = host.findViewById(R.id.lrv_self_made_anchor);
        // The wait asks for more than one item. The loop below takes the first child that has a
        // name view as the package row.
        ServerForTests.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        // Measuring with zero specs and laying out over 1080×1920 makes the grid create its
        // visible rows.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        View row = null;
        for (int i = 0; i < grid.getChildCount() && row == null; i++) {
            if (grid.getChildAt(i).findViewById(R.id.tv_item_self_made_vp_name) != null) {
                row = grid.getChildAt(i);
            }
        }
        assertEquals("我的语音包", ((TextView) row.findViewById(R.id.tv_item_self_made_vp_name)).getText().toString());
        // not reviewed yet: the verifying badge shows
        assertTrue(row.findViewById(R.id.iv_item_self_made_vp_status).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLineUnderReviewReloadedIntoTheRowOfAnOpenLineShowsItsOwnTag() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView lines = new RecyclerView(host);
        lines.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(host));
        SelfMadeAdapter adapter = new SelfMadeAdapter(host);
        lines.setAdapter(adapter);
        host.setContentView(lines);
        MadeVoiceItem open = new MadeVoiceItem();
        open.title = "早安";
        open.playTime = "3";
        open.status = 1;
        adapter.setItems(Arrays.asList(open));
        DubJobsTest.layout(lines);
        MadeVoiceItem review = new MadeVoiceItem();
        review.title = "晚安";
        review.playTime = "2";
        review.status = 0;
        adapter.setItems(Arrays.asList(review));
        TextView tag = DubJobsTest.layout(lines).getChildAt(0).findViewById(R.id.tv_item_self_made_status);
        assertEquals(BaseApplication.getInstance().getString(R.string.status_verifying), tag.getText().toString());
    }

    @Test
    public void loadingMoreWhileTheFirstPageLoadsStillReachesTheSecondPage() {
        SelfMadePackageManager manager = new SelfMadePackageManager(BaseApplication.getInstance());
        // Eleven packages are made, one more than the first page holds, so a second page exists.
        for (int i = 1; i <= 11; i++) {
            SelfMadeItem item = new SelfMadeItem();
            item.title = "语音包" + i;
            item.categoryId = 1;
            AtomicBoolean made = new AtomicBoolean();
            manager.createPackage(0, item, null, () -> made.set(true));
            ServerForTests.waitFor(made::get);
        }
        AtomicBoolean first = new AtomicBoolean();
        manager.lastPage(() -> first.set(true));
        // the list is scrolled to its end twice before the first page (10 packages) arrives
        manager.nextPage(() -> { });
        manager.nextPage(() -> { });
        ServerForTests.waitFor(first::get);
        AtomicBoolean more = new AtomicBoolean();
        // After the first page has arrived, one more nextPage must still fetch the eleventh
        // package, for 11 in all.
        manager.nextPage(() -> more.set(true));
        ServerForTests.waitFor(more::get);
        assertEquals(11, manager.getSelfMadeItems().size());
    }

    /**
     * Writes an 8×8 bitmap as a real PNG temp file, so the crop result points at an image that can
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
