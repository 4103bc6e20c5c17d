/*
 * Drives the app's floating window end to end under Robolectric, with a local test server standing
 * in for the backend. The setup puts the app in its started state and resets the static window and
 * effect indexes. Each test then calls openPanel, which builds MainActivity so the bubble
 * attaches, and taps the bubble to swap in the panel. From the panel, a test plays a favourite, a
 * pack, an order or a saved file, or records through a shadowed microphone and plays the result.
 * The test ends by blocking until the service's player reports playing. The teardown removes the
 * window, destroys the main screen and clears the network server and config in that order, so the
 * next test starts fresh.
 */
package com.mivivel.business.floatwindow;

import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.MainApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderItem;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewEffectsActivity;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewSettingActivity;
import com.mivivel.business.floatwindow.RealTimeFloat.RealTimeFloatView;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.MineFragment;
import com.mivivel.business.mine.MineListItem;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;
import com.tencent.mmkv.MMKV;

import app.service.CacheUtil;
import ixrilio.list.FavoriteStore;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The floating window from the app's start: the main screen attaches the bubble, whose panel
 * records and plays a changed voice, plays favourites and my voices, and opens the real-time panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class FloatServiceTest {
    private ReplacementServer server;
    private MainApplication app;
    /**
     * Kept so the teardown can destroy the same activity that openPanel built; it stays null in
     * any test that never opens the panel.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    /** A started app: agreement accepted, config read, permissions held and the float switch on. */
    @Before
    public void startTheApp() throws Exception {
        // The window and the panel's effect position are static; each test starts from none.
        FloatService.sInstance = null;
        // Each click on the effect or background text moves one of these indexes on, so the
        // expected titles in the tests below only hold if both start at 0.
        FloatOriginalOperationView.effectIndex = 0;
        FloatOriginalOperationView.backgroundEffectIndex = 0;
        // Started before anything reads the config or signs in, because those calls go to this
        // server.
        server = ServerForTests.start();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // The host's part: the system's sticky battery broadcast that event reports read.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The agreement accepted and the config read, as SplashActivity does them.
        CacheUtil.setAgreement(true);
        // The app's init runs only after the agreement flag is set, and sign-in and the config
        // read follow it.
        app.initOperation();
        ServerForTests.signInAndReadConfig();
        // The host's part: the user granted the microphone, the storage and the overlay.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the overlay permission the service would have no window to add the bubble to,
        // and openPanel's token checks would fail.
        ShadowSettings.setCanDrawOverlays(true);
        CacheUtil.setFloatWindowStatus(true);
        // A zero delay lets playback start at once. The settings test picks 3 instead and sees "3"
        // on the panel.
        CacheUtil.setPlayDelayDuration(0);
    }

    @After
    public void tearDown() {
        // The window is removed first, while the service and its views still exist.
        FloatService.getInstance().dismissWindow();
        // The main screen goes with its test, so no late callback lays out its pager once the
        // config below is reset.
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
        // Clearing the network's server before stopping it means no request made after the test
        // reaches a stopped port. Nulling the config makes the next test read it anew.
        NetWork.setServer(null);
        server.stop();
        ConfigInfo.sInstance = null;
    }

    /** The main screen attaches the bubble; a tap on it opens the panel in its place. */
    private FloatService openPanel() {
        // setup() drives create, start and resume, and MainActivity attaches the bubble during
        // these steps.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        FloatService service = FloatService.getInstance();
        assertNotNull(service.floatView.getWindowToken());
        service.floatView.floatImageView.performClick();
        // The tap's effects are posted to the main looper, so the panel is only attached once the
        // looper has run.
        ShadowLooper.idleMainLooper();
        assertNotNull(service.operationView.getWindowToken());
        assertEquals(View.INVISIBLE, service.floatView.floatImageView.getVisibility());
        return service;
    }

    @Test
    public void favouriteVoiceDownloadsAndPlays() throws Exception {
        // favourite() deletes any earlier local copy, so the file only exists if this run
        // downloads it.
        String localPath = favourite(2000);
        FloatService service = openPanel();

        service.operationView.favoriteText.performClick();
        assertEquals(View.VISIBLE, service.operationView.windowListLayout.getVisibility());
        // Item 0 is the only favourite stored, so clicking it plays voice 2000.
        service.operationView.listView.performItemClick(null, 0, 0);

        waitForPlayback(service);
        // More than 44 bytes means the download wrote audio data, not just a bare WAV header.
        assertTrue(new File(localPath).length() > 44);
    }

    /** A favourite pack opens its voices, paged from the server, and one of them plays. */
    @Test
    public void favouritePackOpensItsVoicesAndOnePlays() throws Exception {
        IxmeLinAnchorItem pack = new IxmeLinAnchorItem();
        pack.id = 100;
        pack.title = "pack";
        FavoriteStore.addFavoriteAnchor(pack);
        // The pack's first voice is expected to land at the download path for id 2000. The shadow
        // player is given media info for that path before anything plays.
        String localPath = AudioFileManager.getDownloadFilePath(2000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localPath), new ShadowMediaPlayer.MediaInfo(1000, 0));
        FloatService service = openPanel();

        service.operationView.favoriteText.performClick();
        service.operationView.listView.performItemClick(null, 0, 0);
        RecyclerView voices = service.operationView.detailList;
        assertEquals(View.VISIBLE, voices.getVisibility());
        // The pack's voices arrive from the server in pages, so the adapter stays empty until the
        // first page is in.
        waitFor(() -> service.operationView.packDetailAdapter.getItemCount() > 0);
        // A RecyclerView creates no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition(0) would return null.
        voices.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        voices.layout(0, 0, 720, 720);
        voices.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForPlayback(service);
        assertTrue(new File(localPath).length() > 44);
    }

    /** An agreed custom order opens its voices, which play from their address. */
    @Test
    public void agreedOrderOpensItsVoicesAndOnePlays() throws Exception {
        MadeVoiceItem line = new MadeVoiceItem();
        line.title = "line";
        // The voice's address points at the test server, and the media info below is keyed on that
        // URL rather than on a local path.
        line.sourceUrl = "http://127.0.0.1:" + server.port() + "/media/clip/2002.wav";
        FavoriteStore.addAgreedOrder(new ApplyOrderItem(5, 1, "order", Collections.singletonList(line)));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(line.sourceUrl), new ShadowMediaPlayer.MediaInfo(1000, 0));
        FloatService service = openPanel();

        service.operationView.favoriteText.performClick();
        service.operationView.listView.performItemClick(null, 0, 0);
        RecyclerView voices = service.operationView.detailList;
        // Laid out for the same reason as the pack list, so position 0 has a view holder to click.
        voices.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        voices.layout(0, 0, 720, 720);
        voices.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForPlayback(service);
    }

    @Test
    public void myVoicePlays() throws Exception {
        File saved = new File(AudioFileManager.getFavoriteFilePath(), "mine.wav");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            // 44 zero bytes, only the size of a WAV header, is enough for the file to be listed.
            // The shadow player supplies the duration.
            out.write(new byte[44]);
        }
        // Media info is registered for both the URI form and the plain path form, so playback
        // finds it whichever way the player sets its source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(saved.getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        FloatService service = openPanel();

        service.operationView.mineVoiceText.performClick();
        // The count of 1 is the single file written above.
        assertEquals(1, service.operationView.listView.getAdapter().getCount());
        service.operationView.listView.performItemClick(null, 0, 0);
        waitForPlayback(service);
    }

    /** The first effect and background of the panel are the ones the app's first start saved. */
    @Test
    public void recordingPlaysWithTheCycledEffectAndBackground() throws Exception {
        FloatService service = openPanel();
        FloatOriginalOperationView panel = recordTone(service);
        // One click each moves the effect and the background from index 0 to index 1. The
        // assertions below check that these are the remaining-man effect and the rain background.
        panel.effectChangeText.performClick();
        panel.backgroundEffectText.performClick();
        String effect = app.getString(R.string.voice_effect_title_remaining_man);
        assertEquals(effect, panel.effectChangeText.getText().toString());
        assertEquals(app.getString(R.string.voice_background_title_rain), panel.backgroundEffectText.getText().toString());
        // The processed file's name comes from the recording's name plus the effect title, so it
        // is only known after recordTone has set recodeFile.
        String processed = AudioFileManager.getProcessedFilePath(service.recodeFile, effect);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(processed), new ShadowMediaPlayer.MediaInfo(1000, 0));

        panel.playRecordLayout.performClick();
        waitForPlayback(service);
        assertEquals(processed, service.playPath);
        assertTrue(new File(processed).length() > 44);
        // A nonzero sound id shows that the background effect was loaded as well.
        assertNotEquals(0, service.soundId);
    }

    /** A second recording played with the same effect is changed anew, not the first one's result. */
    @Test
    public void aNewRecordingPlaysItsOwnChangedVoice() throws Exception {
        FloatService service = openPanel();
        FloatOriginalOperationView panel = recordTone(service);
        panel.effectChangeText.performClick();
        String effect = panel.effectChangeText.getText().toString();
        String first = AudioFileManager.getProcessedFilePath(service.recodeFile, effect);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(1000, 0));
        panel.playRecordLayout.performClick();
        waitForPlayback(service);
        assertEquals(first, service.playPath);

        // Recording names go by the second.
        Thread.sleep(1000);
        // Thread.sleep moves the wall clock that names recordings, and idling the looper for one
        // second moves Robolectric's clock along with it. Without both, the second recording could
        // reuse the first one's name and its processed file.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        recordTone(service);
        String second = AudioFileManager.getProcessedFilePath(service.recodeFile, effect);
        // Different names prove that the second play cannot pick up the first one's processed
        // file.
        assertNotEquals(first, second);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(1000, 0));
        panel.playRecordLayout.performClick();
        waitForPlayback(service);
        assertEquals(second, service.playPath);
    }

    /** A custom voice picked on the settings' effects grid: recognised, synthesized, then played. */
    @Test
    public void customEffectFromTheSettingsPlaysTheSynthesizedVoice() throws Exception {
        FloatService service = openPanel();
        FloatViewEffectsActivity effects = Robolectric.buildActivity(FloatViewEffectsActivity.class).setup().get();
        GridView grid = effects.findViewById(R.id.gv_float_view_setting_effect);
        String custom = app.getString(R.string.voice_effect_title_ordinary_male_voice);
        assertEquals(custom, effects.effectAdapter.getItem(0).getTitle());
        // Picking grid item 0, the ordinary male voice, adds it to the panel's effect list after
        // the effects saved at first start.
        grid.performItemClick(null, 0, 0);

        FloatOriginalOperationView panel = recordTone(service);
        // After the two effects that the first start saved.
        for (int i = 0; i < 3; i++) {
            panel.effectChangeText.performClick();
        }
        assertEquals(custom, panel.effectChangeText.getText().toString());
        // The synthesized voice is written to the recording path built from recodeFile + 1, not to
        // a processed-file path.
        String synthesized = AudioFileManager.getRecodeFilePathWithExtension(service.recodeFile + 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(synthesized), new ShadowMediaPlayer.MediaInfo(1000, 0));

        panel.playRecordLayout.performClick();
        waitForPlayback(service);
        assertEquals(synthesized, service.playPath);
        assertTrue(new File(synthesized).length() > 44);
    }

    /** The float settings: the delay picked there counts down on the panel; the switch takes the window away. */
    @Test
    public void settingsDelayCountsDownOnThePanelAndTheSwitchRemovesTheWindow() throws Exception {
        FloatService service = openPanel();
        FloatViewSettingActivity settings = Robolectric.buildActivity(FloatViewSettingActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.lv_float_setting);
        // Row 1 opens the delay dialog, where the 3 option is clicked.
        rows.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delay_duration_3).performClick();

        FloatOriginalOperationView panel = recordTone(service);
        panel.playRecordLayout.performClick();
        ShadowLooper.idleMainLooper();
        // With a delay of 3, the play click starts a countdown whose first shown value is "3". No
        // media info is needed because playback is not awaited.
        assertEquals("3", panel.playTitleText.getText().toString());

        // Row 0's switch turns the float window off, which clears the stored status and detaches
        // the bubble.
        rows.getChildAt(0).findViewById(R.id.iv_mine_list_switch_button).performClick();
        assertFalse(CacheUtil.isFloatWindowStatus());
        assertFalse(service.floatView.isAttachedToWindow());
    }

    /** The real-time panel hands the chosen effect to the guest side and plays a favourite. */
    @Test
    public void realTimePanelStoresTheEffectAndPlaysAFavourite() throws Exception {
        favourite(2001);
        FloatService service = openPanel();
        // The real-time entry is visible in this setup, with the config read from the server.
        assertEquals(View.VISIBLE, service.operationView.realTimeButtonLayout.getVisibility());
        service.operationView.realTimeButton.performClick();
        ShadowLooper.idleMainLooper();
        RealTimeFloatView view = service.realTimeView;
        assertNotNull(view.rootView.getWindowToken());

        // The first page holds the effect list, laid out like the other lists so adapter position
        // 3 has a view holder.
        RecyclerView effects = view.pages.get(0).findViewById(R.id.rv_float_effects_list);
        effects.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        effects.layout(0, 0, 1080, 600);
        effects.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.tv_float_voice_effects_items).performClick();
        // The effect clicked at position 3 is stored as voice_id 3 in the multi-process MMKV store
        // that the guest side reads. The default of 0 would show that nothing was stored.
        assertEquals(3, MMKV.mmkvWithID("InterProcessKV", MMKV.MULTI_PROCESS_MODE).decodeInt("voice_id", 0));

        // Item 0 is favourite 2001. Playing it leaves real-time mode and removes the real-time
        // view before the player starts.
        view.anchorListView.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(service.isRealtimeMode);
        assertFalse(view.rootView.isAttachedToWindow());
        waitForPlayback(service);
    }

    /** Closing the panel turns the Mine tab's float switch off, below its free-VIP row in free mode. */
    @Test
    public void closingThePanelTurnsTheMineSwitchOff() {
        // A null config item is the free mode, where the Mine list has a free-VIP row at position
        // 0 above the float switch row.
        ConfigInfo.getInstance().setConfigItem(null);
        FloatService service = openPanel();
        main.findViewById(R.id.tv_mine).performClick();
        ShadowLooper.idleMainLooper();
        // MineFragment exposes its adapter statically, so the row is read without reaching into
        // the fragment.
        MineListItem row = MineFragment.adapter.getItem(1);
        assertEquals(app.getString(R.string.item_mine_title_01), row.getTitle());
        assertTrue(row.isSwitchOn());

        service.operationView.closeText.performClick();
        // The same row object changes, so closing the panel updates the Mine tab's item directly.
        assertFalse(row.isSwitchOn());
        assertFalse(CacheUtil.isFloatWindowStatus());
        assertFalse(service.floatView.isAttachedToWindow());
    }

    /** A favourite voice of the server's, as the package screens save it; returns where it downloads. */
    private String favourite(int id) {
        IxmeLinDetailItem voice = new IxmeLinDetailItem();
        voice.id = id;
        voice.title = "clip";
        // Each id maps to its own clip on the test server. The local file goes to
        // getDownloadFilePath(id).
        voice.url = "http://127.0.0.1:" + server.port() + "/media/clip/" + id + ".wav";
        FavoriteStore.addFavoriteDetail(voice);
        String localPath = AudioFileManager.getDownloadFilePath(id);
        new File(localPath).delete();
        // Robolectric's shadow player needs media info registered for every data source it plays.
        // MediaInfo(1000, 0) gives a 1000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localPath), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return localPath;
    }

    /** Records a short tone with the panel. */
    private static FloatOriginalOperationView recordTone(FloatService service) throws InterruptedException {
        // The host's part: a microphone that gives a 440 Hz tone in real time (16 kHz, 16 bit).
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Running sample count kept across reads, so the sine wave carries on from one buffer
            // to the next.
            long samples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Each 16-bit sample is written low byte first. For example, sample 1 is
                // 8000·sin(2π·440/16000) ≈ 1375.
                for (int i = 0; i + 1 < size; i += 2, samples++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 16000.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    // At 16000 samples of 2 bytes each, 32 bytes make one millisecond. A 3200-byte
                    // read therefore sleeps 100 ms and keeps the source in real time.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        FloatOriginalOperationView panel = service.operationView;
        panel.startRecordLayout.performClick();
        // Real time, not looper time, passes here, so the source produces about 300 ms of tone,
        // around 9600 bytes, before the stop.
        Thread.sleep(300);
        panel.stopRecordLayout.performClick();
        return panel;
    }

    private static void waitForPlayback(FloatService service) {
        // The test blocks on waitFor until the service's player reports that it is playing.
        waitFor(service.audioPlayer::isPlaying);
    }
}
