package com.mivivel.business.dub.selfmade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.mivivel.base.BaseApplication;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.dub.DubJobsTest;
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
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dialog.ChooseItemDialog;
import app.dub.selfmade.SelfMadePackageManager;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** Self-made packages: making one (name, cover, five lines, a category, the upload) and the uploaded list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class SelfMadeJobsTest {

    private ReplacementServer server;

    @Before
    public void login() throws Exception {
        server = ServerForTests.start();
        // The battery state, which a phone always holds as a sticky broadcast.
        BaseApplication.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        app.service.EventReporter.initHttpClient();
        AccountManager.resetAccountData(null);
        NetWork.requestUserInfo(null);
        DubJobsTest.waitFor(() -> !AccountManager.getAccessToken().isEmpty());
    }

    @After
    public void stop() {
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void aNewPackageIsUploadedWithItsLinesAndPassesReview() throws Exception {
        shadowOf(BaseApplication.getInstance()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelfMadeActivity screen = Robolectric.buildActivity(SelfMadeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_self_made_name)).setText("早安问候");
        screen.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(png())));
        for (int i = 0; i < 5; i++) {
            DubJobsTest.sleep(600); // a tap, not a double tap
            screen.findViewById(R.id.ib_self_made_add_voice).performClick();
            Intent record = shadowOf(screen).getNextStartedActivity();
            File wav = wav(i);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, Uri.parse(wav.getPath())),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
            shadowOf(screen).receiveResult(record, Activity.RESULT_OK, new Intent()
                    .putExtra("url", wav.getPath()).putExtra("title", "第" + (i + 1) + "句")
                    .putExtra("index", record.getIntExtra("index", 0)));
        }
        DubJobsTest.sleep(600);
        screen.findViewById(R.id.tv_self_made_upload).performClick();
        DubJobsTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChooseItemDialog);
        ChooseItemDialog choose = (ChooseItemDialog) ShadowDialog.getLatestDialog();
        choose.confirmButton.performClick();

        SelfMadePackageManager manager = new SelfMadePackageManager(screen);
        DubJobsTest.waitFor(() -> {
            AtomicBoolean done = new AtomicBoolean();
            manager.lastPage(() -> done.set(true));
            DubJobsTest.waitFor(done::get);
            return manager.getSelfMadeItems() != null && manager.getSelfMadeItems().get(0).status == 1;
        });
        SelfMadeItem uploaded = manager.getSelfMadeItems().get(0);
        assertEquals("早安问候", uploaded.title);
        assertEquals(5, uploaded.packageCount);
        assertNotNull(uploaded.picPath);
    }

    @Test
    public void aSavedDraftIsListedToUpload() throws Exception {
        SelfMadeActivity screen = Robolectric.buildActivity(SelfMadeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_self_made_name)).setText("草稿包");
        screen.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(png())));
        screen.onRightClick(null);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new YetUploadFragment()).commitNow();
        RecyclerView grid = host.findViewById(R.id.lrv_self_made_anchor);
        assertEquals(View.VISIBLE, grid.getVisibility());
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        TextView name = null;
        for (int i = 0; i < grid.getChildCount() && name == null; i++) {
            name = grid.getChildAt(i).findViewById(R.id.tv_item_self_made_vp_name);
        }
        assertEquals("草稿包", name.getText().toString());
    }

    @Test
    public void uploadedPackagesShowTheirReviewStatus() {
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
        DubJobsTest.waitFor(done::get);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AlreadyUploadFragment()).commitNow();
        RecyclerView grid = host.findViewById(R.id.lrv_self_made_anchor);
        DubJobsTest.waitFor(() -> grid.getAdapter().getItemCount() > 1);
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

    private static File png() throws Exception {
        File file = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A WAV of 16 kHz mono silence, named by its size as the recorder names its lines. */
    private static File wav(int n) throws Exception {
        byte[] data = new byte[44 + 32000 + n * 2];
        System.arraycopy("RIFF".getBytes(), 0, data, 0, 4);
        data[28] = 0x00;
        data[29] = 0x7d;
        File dir = new File(BaseApplication.getInstance().getCacheDir(), "line" + n);
        dir.mkdirs();
        File file = new File(dir, data.length + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
