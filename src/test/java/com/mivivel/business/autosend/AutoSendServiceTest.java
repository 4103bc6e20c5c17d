/*
 * Checks the auto-send service against Robolectric's AudioManager and MediaPlayer shadows. start
 * builds the service with a file path and delivers one start command; each test then reports
 * another app's microphone recording, advances the main looper's clock, or both. The tests expect
 * the voice to play once recording is seen, one toast when 180 seconds pass, and neither after
 * onDestroy.
 */
package com.mivivel.business.autosend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;

import com.mivivel.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Auto-send: the voice plays once a chat app opens the microphone, and gives up after 180 s. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class AutoSendServiceTest {

    private AutoSendService start(String path) {
        Intent intent = new Intent().putExtra("filepath", path);
        AutoSendService service = Robolectric.buildService(AutoSendService.class, intent).create().get();
        // onStartCommand is called by hand with startId 1, so that a test can later send more
        // commands to the same instance.
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    @Test
    public void playsWhenAnotherAppRecords() throws Exception {
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.wav");
        // An empty file is enough, because the player shadow takes the length from the media info
        // registered next.
        voice.createNewFile();
        // Registers a 1000 ms duration with no preparation delay for this path, so playback starts
        // and ends on the looper clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AutoSendService service = start(voice.getAbsolutePath());

        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Reports one active microphone recording by another app's package, and sets the notify
        // flag so that listeners hear of the change.
        shadowOf(audioManager).setActiveRecordingConfigurations(Collections.singletonList(
                shadowOf(audioManager).createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "com.tencent.mm")), true);
        ShadowLooper.idleMainLooper();
        assertTrue(service.audioPlayer.isPlaying());
    }

    @Test
    public void givesUpAfterThreeMinutes() {
        // No media info is registered for this path, since this test never lets playback start.
        start("/nonexistent.wav");
        // 170 s is under the 180 s limit, so no toast has shown yet; 12 more seconds bring the
        // clock to 182 s, past the limit.
        ShadowLooper.idleMainLooper(170, TimeUnit.SECONDS);
        assertEquals(0, ShadowToast.shownToastCount());
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Stopped while it waits: a later microphone user hears nothing, and no time-out shows. */
    @Test
    public void aStoppedServiceNeitherPlaysNorTimesOut() throws Exception {
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.wav");
        voice.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AutoSendService service = start(voice.getAbsolutePath());
        // The service is torn down before any recording is reported, so the later report and the
        // time-out must find nothing active.
        service.onDestroy();

        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).setActiveRecordingConfigurations(Collections.singletonList(
                shadowOf(audioManager).createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "com.tencent.mm")), true);
        ShadowLooper.idleMainLooper(182, TimeUnit.SECONDS);
        assertNull(service.audioPlayer);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** A voice sent once: the next start gives up after 180 s again. */
    @Test
    public void aStartAfterAPlayedVoiceGivesUpAfterThreeMinutes() throws Exception {
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.wav");
        voice.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent().putExtra("filepath", voice.getAbsolutePath());
        AutoSendService service = start(voice.getAbsolutePath());
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).setActiveRecordingConfigurations(Collections.singletonList(
                shadowOf(audioManager).createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "com.tencent.mm")), true);
        // Two seconds outlast the 1000 ms voice, so it has already played through and stopped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(service.audioPlayer.isPlaying());

        // A second start with the same path, startId 2, whose own 180 s wait must end in exactly
        // one toast.
        service.onStartCommand(intent, 0, 2);
        ShadowLooper.idleMainLooper(182, TimeUnit.SECONDS);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
