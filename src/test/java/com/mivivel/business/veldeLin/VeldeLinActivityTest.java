/*
 * Covers two screens. VeldeLinActivity, for a signed-in user who is not VIP, must stay open and
 * send its start button to the recharge screen for a result. FreeExperienceActivity records from a
 * shadowed microphone, stops the take after about 30 s, plays it, and plays it again through each
 * of the first two effects in its list. The MediaPlayer info provider appends every played source
 * to heard, and the test counts those entries to know when recording ended and each effect was
 * made, then matches them to files in the recode and process directories. Each test starts its own
 * server, which tearDown stops before clearing NetWork's address.
 */
package com.mivivel.business.veldeLin;

import static com.mivivel.business.audio.Signals.dominant;
import static com.mivivel.business.audio.Signals.samples;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseApplication;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.service.EventReporter;
import app.service.FileUtils;
import app.voice.effect.EffectAdapter;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The pay-ahead page: a signed-in user who has not paid stays on it and is offered the purchase; the free trial. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class VeldeLinActivityTest {

    /**
     * Assigned inside each test, and tearDown stops it without a null check, so every test must
     * start one.
     */
    private ReplacementServer server;

    @After
    public void tearDown() {
        server.stop();
        NetWork.setServer(null);
    }

    @Test
    public void unpaidUserStaysOnThePaywallAndIsOfferedTheRecharge() throws Exception {
        server = ServerForTests.start();
        // What the application's start and the device give: OkGo's client, a battery state, the
        // video's size as the media framework reads it.
        EventReporter.initHttpClient();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // Copies the asset into the cache and registers width 320 and height 480 for that path, so
        // the shadow retriever reports a size.
        String video = FileUtils.copyAssetToCache(RuntimeEnvironment.getApplication(), "video.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        boolean[] signedIn = new boolean[1];
        NetWork.requestUserInfo(() -> signedIn[0] = true);
        // Waits up to 15 s, idling the main looper so callbacks posted there run.
        long end = System.currentTimeMillis() + 15_000;
        while (!signedIn[0]) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AccountManager.saveSmsLogin(true);

        VeldeLinActivity paywall = Robolectric.buildActivity(VeldeLinActivity.class).setup().get();

        // The user is not VIP, the page does not close itself, and it starts nothing until the
        // button is pressed.
        assertFalse(AccountManager.isVip());
        assertFalse(paywall.isFinishing());
        assertNull(shadowOf(paywall).getNextStartedActivity());
        paywall.findViewById(R.id.ib_start).performClick();
        assertEquals(VeldeLinRechargeActivity.class.getName(),
                shadowOf(paywall).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The free trial: a take stops by itself after 30 s and is heard through each of the two effects, changed by
     * that effect's own pitch and tempo. */
    @Test
    public void freeTrialRecordsUpTo30SecondsAndPlaysItThroughTwoEffects() throws Exception {
        server = ServerForTests.start();
        // The device's part: a microphone that hears a 440 Hz tone, the permissions granted, a
        // battery state, and a player that takes any file.
        int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples of a 440 Hz sine with amplitude 8000 at a
                // 16000 Hz rate. An odd last byte is left unwritten.
                for (int i = 0; i + 1 < size; i += 2, at[0]++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * at[0] / 16000));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    // Sleeps as long as the buffer lasts in real time: 16000 samples × 2 bytes =
                    // 32000 bytes a second, so 3200 bytes take 100 ms.
                    Thread.sleep(size * 1000L / 32000);
                } catch (InterruptedException ignored) {
                }
                // Reports only whole samples, dropping an odd trailing byte.
                return size - size % 2;
            }
        });
        List<DataSource> heard = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            heard.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        FreeExperienceActivity trial = Robolectric.buildActivity(FreeExperienceActivity.class).setup().get();

        trial.findViewById(R.id.iv_record_status).performClick();
        // Half a second of real time lets the recording thread begin. After 28 s of main-looper
        // time nothing has played yet, and one second more plays exactly the take.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, heard.size());
        // The take is the recode file whose data source equals the first heard source.
        File[] takes = new File(AudioFileManager.getRecodeDir()).listFiles((dir, name) ->
                DataSource.toDataSource(dir + File.separator + name).equals(heard.get(0)));
        assertEquals(1, takes.length);

        RecyclerView effects = trial.findViewById(R.id.rv_free);
        // A 1080 px width and unspecified height lay out the effect list, so each position has a
        // holder.
        effects.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        effects.layout(0, 0, 1080, effects.getMeasuredHeight());
        // The take's name without .wav is the prefix of the files its effects produce.
        String take = takes[0].getName().replace(".wav", "");
        int taken = samples(takes[0].getPath()).length;
        for (int i = 0; i < 2; i++) {
            EffectAdapter adapter = (EffectAdapter) effects.getAdapter();
            String title = adapter.getItem(i).getTitle();
            effects.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_voice_effects_icon).performClick();
            // The take plus i + 1 effects have been heard once this effect plays.
            int count = i + 2;
            long end = System.currentTimeMillis() + 15_000;
            while (heard.size() < count) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Exactly one processed file must carry this take's prefix and end with "_output_"
            // plus the effect's title, and it must be the source just heard.
            File[] changed = new File(AudioFileManager.getProcessDir()).listFiles((dir, name) ->
                    name.startsWith(take) && name.endsWith("_output_" + title + ".wav"));
            assertEquals(1, changed.length);
            assertEquals(DataSource.toDataSource(changed[0].getPath()), heard.get(i + 1));
            // The effect's own values: tempo 50 keeps the length, pitch 50 the tone, 0.24 semitone a step.
            VoiceEffectItem item = adapter.getItem(i);
            short[] voice = samples(changed[0].getPath());
            // Each pitch step away from 50 is 0.24 semitone. For example, pitch 75 is 25 × 0.24 =
            // 6 semitones, so 440 × √2 ≈ 622 Hz.
            double hz = 440 * Math.pow(2, (item.getEffectsPitch() - 50) * 0.24 / 12);
            // The length divides by tempo × 0.02: tempo 50 keeps it, tempo 100 halves it, and the
            // 0.1 floor caps the growth at ten times. The tolerance is a tenth of the take.
            assertEquals(taken / Math.max(item.getEffectsTempo() * 0.02, 0.1), voice.length, taken / 10.0);
            // The tone is searched between half and twice the expected frequency and must lie
            // within 10 Hz of it.
            assertEquals(hz, dominant(voice, (int) hz / 2, (int) hz * 2), 10);
        }
    }
}
