/*
 * Runs user flows from the program's start, through ProgramStart.toMainScreen, against the test
 * server in recharge type 0. Set-up installs a fake package with a launcher entry so it can act as
 * a send target. The flows move from screen to screen by following started intents with open, and
 * lay out lists with layout before reading rows. Each audio path gets a ShadowMediaPlayer
 * duration, so playback and duration text work without real audio. The last three tests call
 * MineVoicePresenter and ApplicationListPresent directly, using files written by save.
 */
package com.mivivel.business.mine.minevoice;

import static com.mivivel.ProgramStart.idle;
import static com.mivivel.ProgramStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.ProgramStart;
import com.mivivel.business.applicationinfo.ApplicationListItem;
import com.mivivel.business.applicationinfo.ApplicationListPresent;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.business.favorite.FavoriteActivity;
import com.mivivel.business.favorite.packagevoice.PackageVoiceActivity;
import com.mivivel.business.home.HomeTabGridAdapter;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailActivity;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.MineListItem;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import app.dialog.MyVoiceShareDialog;
import app.ixrilio.detail.IxmeLinDetailLoader;
import app.service.CacheUtil;
import ixrilio.list.FavoriteStore;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/**
 * From the program's start: a favourite clip and a saved voice played, sent into a chat app and
 * removed; a target app added to the send row and removed; the saved voices and stored targets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MyVoicesAndShareTargetsTest {

    /**
     * The package installed in setUp: assertSent expects it as the launched app, and the fake
     * microphone recording names it as the client.
     */
    private static final String QQ = "com.tencent.mobileqq";
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // The server's free mode, as the launcher runs it: an unpaid user reaches the main screen.
        System.setProperty("mivivel.rechargeType", "0");
        // The recharge-type property is set before this start, so the server starts in that mode;
        // tearDown clears the property.
        server = ServerForTests.start();
        install(QQ, "QQ");
    }

    @After
    public void tearDown() {
        // Cleared so that later classes do not start in this class's mode.
        System.clearProperty("mivivel.rechargeType");
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void aFavouriteClipIsPlayedSentAndUnfavouritedAndATargetAppIsAddedAndRemoved() throws Exception {
        // A clip the user favourited in a package earlier.
        IxmeLinAnchorItem anchor = new IxmeLinAnchorItem();
        // The anchor whose clips the loader requests; the same id is checked later on the detail
        // screen.
        anchor.id = 100;
        IxmeLinDetailLoader clips = new IxmeLinDetailLoader(RuntimeEnvironment.getApplication(), anchor);
        boolean[] loaded = {false};
        // The clips are requested only from the user-info callback, so that request goes out after
        // a token exists; loaded is set by the inner callback.
        NetWork.requestUserInfo(() -> clips.request(() -> loaded[0] = true));
        waitFor(() -> loaded[0]);
        IxmeLinDetailItem clip = clips.getDetailItems().get(0);
        FavoriteStore.addFavoriteDetail(clip);
        FavoriteStore.addFavoriteAnchor(anchor);
        // Any earlier download is deleted, so the later isFile check shows that playing fetched
        // the clip again.
        String path = AudioFileManager.getDownloadFilePath(clip.id);
        new File(path).delete();
        // A 2 s duration is registered for the download path, so the shadow media player can
        // prepare that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(2_000, 0));
        // A second app is installed here so the "more" picker below has an entry to add.
        install("org.example.chat", "Chat");

        MainActivity main = ProgramStart.toMainScreen().get();
        main.findViewById(R.id.tv_home).performClick();
        RecyclerView tiles = main.findViewById(R.id.rv_home_tab);
        layout(tiles);
        HomeTabGridAdapter tileAdapter = (HomeTabGridAdapter) tiles.getAdapter();
        // Every tile of type 3 is clicked; the next started activity is expected to be
        // FavoriteActivity.
        for (int i = 0; i < tileAdapter.getItemCount(); i++) {
            if (tileAdapter.getItem(i).getType() == 3) {
                tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        FavoriteActivity favourites = open(main, FavoriteActivity.class);
        ListView packages = favourites.findViewById(R.id.lv_favorite_package);
        // The first package row should open the detail screen for the favourited anchor.
        packages.performItemClick(null, 0, 0);
        IxmeLinDetailActivity detail = open(favourites, IxmeLinDetailActivity.class);
        assertEquals(anchor.id, detail.anchorItem.id);
        favourites.findViewById(R.id.rl_favorite_voice).performClick();
        PackageVoiceActivity screen = open(favourites, PackageVoiceActivity.class);
        ListView list = screen.findViewById(R.id.lv_package_voice);
        IxmeLinDetailItem shown = (IxmeLinDetailItem) list.getAdapter().getItem(0);
        assertEquals(clip.id, shown.id);

        // row lays the list out again each time, because the adapter may have rebuilt its views
        // after the previous action.
        row(list).findViewById(R.id.ib_play).performClick();
        waitFor(() -> shown.isPlay);
        assertTrue(new File(path).isFile());

        row(list).findViewById(R.id.ib_send).performClick();
        RecyclerView targets = row(list).findViewById(R.id.recycler_view);
        layout(targets);
        // Three send targets are expected; position 0 launches the package checked in assertSent,
        // and position 2 is the "more" tile used below.
        assertEquals(3, targets.getAdapter().getItemCount());
        targets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_image_rec).performClick();
        // rcb_dialog_down confirms the send, after which one launch and one service start are
        // expected.
        ShadowDialog.getLatestDialog().findViewById(R.id.rcb_dialog_down).performClick();
        Intent send = assertSent(path);
        // The service plays the clip once QQ takes the microphone and reports the track code.
        AutoSendService service = Robolectric.buildService(AutoSendService.class, send).create().get();
        // onStartCommand is called directly with the send intent and start id 1, because building
        // the service only creates it.
        service.onStartCommand(send, 0, 1);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Fakes an active microphone recording by the package; true asks the shadow to notify
        // registered callbacks.
        shadowOf(audio).setActiveRecordingConfigurations(Collections.singletonList(
                shadowOf(audio).createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, QQ)), true);
        // Waits until the service's player is playing and the server has logged a track event
        // whose payload contains the clip's id.
        waitFor(() -> service.audioPlayer.isPlaying() && server.events().stream().anyMatch(e -> "track".equals(e.get("event_id"))
                && String.valueOf(e.get("payload")).contains(String.valueOf(clip.id))));

        // The "more" tile adds an installed app before it; a long press takes it off again.
        targets.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon_image_rec).performClick();
        MyVoiceShareDialog picker = (MyVoiceShareDialog) ShadowDialog.getLatestDialog();
        // The picker's first page is a GridView; the loop finds the chat app's index in
        // picker.apps, which matches that grid's positions.
        GridView grid = (GridView) picker.pages.get(0);
        int chat = 0;
        while (!picker.apps.get(chat).getPackageName().equals("org.example.chat")) {
            chat++;
        }
        grid.getAdapter().getView(chat, null, grid).performClick();
        layout(targets);
        assertEquals(4, targets.getAdapter().getItemCount());
        // The added app is kept under the app3 slot of user_share_app_list. After the long press,
        // appsum is back to 3 and app3 again holds "more".
        assertEquals("org.example.chat", CacheUtil.getStringPref("user_share_app_list", "app3", ""));
        targets.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon_image_rec).performLongClick();
        assertEquals(3, targets.getAdapter().getItemCount());
        assertEquals(3, CacheUtil.getIntPref("user_share_app_list", "appsum", 0));
        assertEquals("more", CacheUtil.getStringPref("user_share_app_list", "app3", ""));

        // Tapping the star removes the clip from the stored favourites.
        row(list).findViewById(R.id.ib_favorite).performClick();
        assertTrue(FavoriteStore.getFavoriteDetails().isEmpty());
        // the list redrawn by a send tap keeps it unfavourited, so the star adds it back
        row(list).findViewById(R.id.ib_send).performClick();
        row(list).findViewById(R.id.ib_favorite).performClick();
        assertEquals(1, FavoriteStore.getFavoriteDetails().size());
    }

    @Test
    public void aSavedVoiceIsPlayedSentAndDeleted() throws Exception {
        File saved = save("mine.wav", 1_000L, 3_000);

        MainActivity main = ProgramStart.toMainScreen().get();
        main.findViewById(R.id.tv_mine).performClick();
        // Lets the tab switch settle before the Mine rows are read.
        idle(200);
        ListView rows = main.findViewById(R.id.lv_mine_one);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Type 3 in lv_mine_one is the row expected to start MineVoiceActivity.
            if (((MineListItem) rows.getAdapter().getItem(i)).getType() == 3) {
                rows.performItemClick(null, i, i);
            }
        }
        MineVoiceActivity screen = open(main, MineVoiceActivity.class);
        ListView list = screen.findViewById(R.id.lv_mine_voice);
        assertEquals(1, list.getAdapter().getCount());

        row(list).findViewById(R.id.ib_play).performClick();
        waitFor(() -> screen.audioPlayer.isPlaying());

        row(list).findViewById(R.id.ib_send).performClick();
        RecyclerView targets = row(list).findViewById(R.id.recycler_view);
        layout(targets);
        targets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_image_rec).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rcb_dialog_down).performClick();
        assertSent(saved.getAbsolutePath());
        // One confirm sends once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        row(list).findViewById(R.id.ib_delete).performClick();
        // tv_mine_voice_done confirms the delete; the file and the list row should both be gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_mine_voice_done).performClick();
        assertFalse(saved.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void savedVoicesAreListedNewestFirstAndDeleted() throws Exception {
        // Modified times of 1,000 and 2,000 ms put new.wav first. Its 5,000 ms shows as 00:05, and
        // old.wav's 83,000 ms as 01:23.
        File older = save("old.wav", 1_000L, 83_000);
        File newer = save("new.wav", 2_000L, 5_000);

        MineVoicePresenter presenter = new MineVoicePresenter(RuntimeEnvironment.getApplication());
        assertEquals(2, presenter.getMineVoiceItems().size());
        MineVoiceItem first = presenter.getMineVoiceItems().get(0);
        assertEquals("new.wav", first.getFileName());
        assertTrue(first.getDuration().contains("00:05"));
        assertTrue(presenter.getMineVoiceItems().get(1).getDuration().contains("01:23"));
        assertEquals(newer.getAbsolutePath(), presenter.getFilePath(first));

        // Index 0 is the newest file, so only new.wav is deleted.
        presenter.deleteFile(0);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, presenter.getMineVoiceItems().size());
    }

    @Test
    public void anHourLongVoiceShowsItsWholeLength() throws Exception {
        // 3,723,000 ms is 62 min 3 s; the expected 62:03 shows that minutes are not folded into
        // hours.
        save("long.wav", 1_000L, 3_723_000);

        MineVoicePresenter presenter = new MineVoicePresenter(RuntimeEnvironment.getApplication());
        assertTrue(presenter.getMineVoiceItems().get(0).getDuration().contains("62:03"));
    }

    @Test
    public void addedShareTargetsAreKeptNewestFirst() {
        // Talk is added after Chat and must come first in the list, since the list keeps the
        // newest first.
        ApplicationListPresent.addItemToApplicationSet(new ApplicationListItem("org.example.chat", "Chat", null));
        ApplicationListPresent.addItemToApplicationSet(new ApplicationListItem("org.example.talk", "Talk", null));

        assertEquals("org.example.talk", ApplicationListPresent.getApplicationList().get(0).getPackageName());
        assertEquals("Chat", ApplicationListPresent.getApplicationList().get(1).getName());
        assertTrue(ApplicationListPresent.isAddedList("org.example.chat"));
        assertFalse(ApplicationListPresent.isAddedList("org.example.other"));
    }

    /** The chat app opened from its launcher entry, and the auto-send service handed the file. */
    private static Intent assertSent(String path) {
        Application app = RuntimeEnvironment.getApplication();
        // The next started activity must belong to the package installed in setUp.
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(QQ, launched.getComponent().getPackageName());
        // The next started service must be AutoSendService, with the file's path in the "filepath"
        // extra.
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(AutoSendService.class.getName(), send.getComponent().getClassName());
        assertEquals(path, send.getStringExtra("filepath"));
        return send;
    }

    /** An installed app with a launcher entry. */
    private static void install(String packageName, String label) {
        Application app = RuntimeEnvironment.getApplication();
        // The label is set so the app has a name wherever it is listed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The launcher activity's name is the package plus ".Main"; the MAIN/LAUNCHER filter makes
        // it show up in queries for launchable apps.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Takes the next intent started by from, checks its target class, and builds that screen from
     * the same intent so its extras carry over.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Returns only the first visible row, after a fresh layout.
     */
    private static View row(ListView list) {
        layout(list);
        return list.getChildAt(0);
    }

    /**
     * Exact 1080×1920 specs followed by layout make the adapter create its child views, so
     * getChildAt and findViewHolderForAdapterPosition can find them.
     */
    private static void layout(ViewGroup view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Writes 44 zero bytes into the favourite folder, sets the modified time that orders the list,
     * and registers the duration that the list shows.
     */
    private static File save(String name, long modified, int durationMs) throws Exception {
        File file = new File(AudioFileManager.getFavoriteFilePath(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[44]);
        }
        file.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }
}
