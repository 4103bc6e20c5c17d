package com.mivivel.business.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.mivivel.MainApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewPresenter;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.tencent.mmkv.MMKV;

import app.service.CacheUtil;
import ixrilio.list.FavoriteStore;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The floating window: bubble → panel → Favourites → a voice downloads from the server and plays. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class FloatServiceTest {
    private ReplacementServer server;

    @Before
    public void freshWindow() {
        // The window and the panel's effect position are static; each test starts from none.
        FloatService.sInstance = null;
        FloatOriginalOperationView.effectIndex = 0;
    }

    @After
    public void tearDown() {
        FloatService.getInstance().dismissWindow();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void favouriteVoiceDownloadsAndPlays() throws Exception {
        server = ServerForTests.start();
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        // The host's part: the system's sticky battery broadcast that event reports read.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        CacheUtil.setPlayDelayDuration(0);
        IxmeLinDetailItem voice = new IxmeLinDetailItem();
        voice.id = 2000;
        voice.title = "clip";
        voice.url = "http://127.0.0.1:" + server.port() + "/media/clip/2000.wav";
        FavoriteStore.addFavoriteDetail(voice);
        String localPath = AudioFileManager.getDownloadFilePath(2000);
        new File(localPath).delete();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localPath), new ShadowMediaPlayer.MediaInfo(1000, 0));

        FloatService service = FloatService.getInstance();
        service.attachFloatWindow(app);
        service.floatView.floatImageView.performClick();
        assertNotNull(service.operationView);
        assertEquals(View.INVISIBLE, service.floatView.floatImageView.getVisibility());

        service.operationView.favoriteText.performClick();
        assertEquals(View.VISIBLE, service.operationView.windowListLayout.getVisibility());
        service.operationView.listView.performItemClick(null, 0, 0);

        waitForPlayback(service);
        assertTrue(new File(localPath).length() > 44);
        assertTrue(service.audioPlayer.isPlaying());
    }

    private static void waitForPlayback(FloatService service) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!service.audioPlayer.isPlaying() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void recordingPlaysWithTheCycledEffect() throws Exception {
        FloatService service = recordWith(new VoiceEffectItem("robot", 0, "", false, false, 30, 80));
        assertEquals("robot", service.operationView.effectChangeText.getText().toString());
        String processed = AudioFileManager.getProcessedFilePath(service.recodeFile, "robot");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(processed), new ShadowMediaPlayer.MediaInfo(1000, 0));

        service.operationView.playRecordLayout.performClick();
        waitForPlayback(service);
        assertEquals(processed, service.playPath);
        assertTrue(new File(processed).length() > 44);
        assertTrue(service.audioPlayer.isPlaying());
    }

    /** Pins the effect to the panel, records a short tone, and picks the effect with one tap. */
    private static FloatService recordWith(BaseVoiceEffectItem effect) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The host's part: a microphone that gives a 440 Hz tone in real time (16 kHz, 16 bit).
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long samples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i + 1 < size; i += 2, samples++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 16000.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        CacheUtil.setPlayDelayDuration(0);
        FloatViewPresenter.addEffectFloatWindowSet(effect, false);

        FloatService service = FloatService.getInstance();
        service.attachFloatWindow(app);
        service.floatView.floatImageView.performClick();
        FloatOriginalOperationView panel = service.operationView;
        panel.startRecordLayout.performClick();
        Thread.sleep(300);
        panel.stopRecordLayout.performClick();
        panel.effectChangeText.performClick();
        return service;
    }
}
