/*
 * Robolectric tests drive the voice changer, opened from the Home tile of type 0. Before each
 * test, device gives the shadow microphone a 440 Hz sine at 16 kHz, paced in real time, and keeps
 * every source handed to the media player. It also sends a battery broadcast, sets the free
 * recharge mode and starts the server with sign-in and config. Each test records a take with two
 * clicks, chooses an effect from a grid or by sliders, and waits until the screen's current audio
 * file name contains the expected part. The Signals helpers then check tempo by sample count,
 * pitch by dominant frequency and mixing by power.
 */
package com.mivivel.business.effects;

import static com.mivivel.business.audio.Signals.dominant;
import static com.mivivel.business.audio.Signals.pcm;
import static com.mivivel.business.audio.Signals.power;
import static com.mivivel.business.audio.Signals.samples;
import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ad.AdSplashActivity;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.home.HomeFragment;
import com.mivivel.business.home.HomeTabGridAdapter;
import com.mivivel.data.ConfigInfo;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.dialog.SaveAdjustmentEffectDialog;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;
import com.mivivel.widget.seekbar.ShowValueSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ShareVoiceDialog;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The voice changer from its Home tile: record a tone, change it, save, mix and share it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VoiceEffectsActivityTest {

    /**
     * This is the fake tone's sample rate. It also sets the speech length unit below: RATE / 5 =
     * 3200 samples is a fifth of a second.
     */
    private static final int RATE = 16000;

    private ReplacementServer server;
    /**
     * Each source the player was given, so a test can check that a result was played.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void device() throws Exception {
        // The microphone hears a 440 Hz tone.
        final int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit samples two bytes at a time, low byte first. The i + 1 < size test
                // stops before an odd trailing byte.
                for (int i = 0; i + 1 < size; i += 2, at[0]++) {
                    // The amplitude of 8000 stays well inside a short's range of ±32767, so the
                    // tone never clips.
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * at[0] / RATE));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    // Sleeps for as long as the audio just written would play, so recording runs
                    // in real time. For example, 3200 bytes ÷ 32000 bytes per second takes 100 ms.
                    Thread.sleep(size * 1000L / (RATE * 2));
                } catch (InterruptedException ignored) {
                }
                // Reports whole samples only; a size of 3201 gives 3200.
                return size - size % 2;
            }
        });
        // A device always holds the battery state as a sticky broadcast; Robolectric has none.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Keeps each source and gives every one a duration of 1000 ms with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // The free mode, as the start gives it, with the speech keys of the server's config.
        System.setProperty("mivivel.rechargeType", "0");
        // The server is started, then the client signs in and reads the config from it.
        server = ServerForTests.start();
        ServerForTests.signInAndReadConfig();
    }

    @After
    public void stopServer() {
        NetWork.setServer(null);
        server.stop();
        System.clearProperty("mivivel.rechargeType");
        // The config singleton is cleared, so the next test reads its config afresh.
        ConfigInfo.sInstance = null;
    }

    @Test
    public void recordChangeSaveMixAndShare() throws Exception {
        VoiceEffectsActivity screen = openFromHome();
        // The take's sample count is the baseline for the tempo checks.
        int take = samples(record(screen)).length;

        // "剩男" in the male grid: tempo 35 (0.7 times as fast), pitch 25 (6 semitones down).
        click(screen.findViewById(R.id.effects_male), 5);
        String changed = waitForAudio(screen, "35_25");
        // At 0.7 times the speed, the length grows by 1/0.7. A 12800-sample take (0.8 s) becomes
        // about 18286 samples, within take/10 = 1280.
        assertEquals(take / 0.7, samples(changed).length, take / 10.0);
        // Six semitones down is a factor of 1/√2, so 440 Hz becomes about 311 Hz. It is searched
        // for between 150 and 800 Hz, within 10 Hz.
        assertEquals(440 / Math.sqrt(2), dominant(samples(changed), 150, 800), 10);
        assertTrue(played.contains(DataSource.toDataSource(changed)));

        // Saved to my voices as it is.
        screen.findViewById(R.id.btn_save).performClick();
        // The saved favorite keeps the name of the changed file.
        assertTrue(new File(AudioFileManager.getFavoriteFilePath(new File(changed).getName())).exists());

        // A background ("汽车驶过"), then the sliders: tempo 100 (twice as fast), pitch 75 (6 up).
        click(screen.findViewById(R.id.background_grid), 12);
        slide(screen.advancedView.tempoSeekBar, 100);
        // Waiting for "100_25" makes sure the tempo change has produced its file before the pitch
        // slider moves.
        waitForAudio(screen, "100_25");
        slide(screen.advancedView.pitchSeekBar, 75);
        String tuned = waitForAudio(screen, "100_75");
        short[] voice = samples(tuned);
        // Twice as fast halves the length, so 12800 samples become about 6400.
        assertEquals(take / 2.0, voice.length, take / 10.0);
        // Six semitones up gives 440·√2, about 622 Hz.
        assertEquals(440 * Math.sqrt(2), dominant(voice, 150, 800), 10);
        assertTrue(played.contains(DataSource.toDataSource(tuned)));

        // The tuning is kept as a preset at the end of the male grid.
        screen.advancedView.saveButton.performClick();
        // The preset save button opens the save-adjustment dialog, which is read back as the
        // latest dialog.
        SaveAdjustmentEffectDialog preset = (SaveAdjustmentEffectDialog) ShadowDialog.getLatestDialog();
        preset.etName.setText("快高音");
        preset.findViewById(R.id.tv_dialog_save_adjustment_done).performClick();
        RecyclerView male = screen.findViewById(R.id.effects_male);
        // The last item of the male grid, read through the presenter, must be the new preset.
        VoiceEffectItem saved = (VoiceEffectItem) screen.mPresenter.getMaleVoiceItemIn(male.getAdapter().getItemCount() - 1);
        assertEquals("快高音", saved.getTitle());
        assertEquals(100, saved.getEffectsTempo());
        assertEquals(75, saved.getEffectsPitch());

        // Saving now mixes the voice with the background into my voices.
        screen.findViewById(R.id.btn_save).performClick();
        // The expected mix name is built from the tuned file's base name and the background's
        // title, with ".wav" added, under the favorites directory.
        File mixed = new File(AudioFileManager.getFavoriteFilePath(AudioFileManager.getBackgroundMixFile(
                new File(tuned).getName().replace(".wav", ""), screen.getString(R.string.voice_background_title_vehicles_passing_by)) + ".wav"));
        // Mixing finishes asynchronously, so the test waits until the file exists.
        waitFor(mixed::exists);
        short[] mix = samples(mixed.getPath());
        short[] background = pcm(Files.readAllBytes(app.service.FileUtils.copyAssetToCache(screen, "汽车驶过.wav").toPath()));
        // The background is cut or zero-padded to the mix length before its dominant frequency is
        // found between 50 and 4000 Hz.
        int backgroundHz = dominant(java.util.Arrays.copyOf(background, mix.length), 50, 4000);
        // The voice must still be heard: at about 622 Hz, the mix must keep more than 5% of the
        // tuned voice's power.
        assertTrue(power(mix, 440 * Math.sqrt(2)) > 0.05 * power(voice, 440 * Math.sqrt(2)));
        // The background must be heard too: at its own dominant frequency, the mix must carry more
        // than ten times the voice's power.
        assertTrue(power(mix, backgroundHz) > 10 * power(voice, backgroundHz));

        // Sharing hands the same mix to the share dialog.
        screen.findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareVoiceDialog);
        // The share dialog's audio path must name the same file as the mix.
        assertEquals(mixed.getName(), new File(ShareVoiceDialog.audioPath).getName());
    }

    @Test
    public void professionalVoiceSpeaksTheRecordingWithItsSpeaker() throws Exception {
        VoiceEffectsActivity screen = openFromHome();
        String take = record(screen);

        // "普通男声" is speaker 1: the recording is recognised by the server and spoken again.
        click(screen.findViewById(R.id.effects_male), 1);
        // The spoken file is the take's name with the speaker number before ".wav". For example,
        // "x.wav" becomes "x1.wav".
        String spoken = waitForAudio(screen, new File(take).getName().replace(".wav", "1.wav"));
        short[] voice = samples(spoken);
        // The speech engine speaks a fifth of a second per character, speaker 1 from 110 Hz up.
        assertEquals(0, voice.length % (RATE / 5));
        int hz = dominant(voice, 60, 500);
        // The frequency must be between 105 and 214 Hz. On failure, the message shows the
        // frequency found.
        assertTrue(String.valueOf(hz), hz >= 105 && hz < 215);
        assertTrue(played.contains(DataSource.toDataSource(spoken)));
    }

    @Test
    public void aVipEffectOffersTheRewardAdAndNothingUnlocks() {
        VoiceEffectsActivity screen = openFromHome();
        // "青年" in the male grid needs VIP.
        click(screen.findViewById(R.id.effects_male), 4);
        NeedVipDialog vip = (NeedVipDialog) ShadowDialog.getLatestDialog();
        // The second button of the VIP dialog must start the ad screen.
        vip.findViewById(R.id.tv_dialog_button2).performClick();
        Intent ad = shadowOf(screen).getNextStartedActivity();
        assertEquals(VoiceEffectsAdActivity.class.getName(), ad.getComponent().getClassName());

        // The ad stand-ins fill nothing: back from the ad screen the dialog asks again, and closing
        // it opens the splash ad.
        shadowOf(screen).receiveResult(ad, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(!AdManager.getInstance().isEffectUnlocked(screen.getString(R.string.voice_effect_title_young_men)));
        ShadowDialog.getLatestDialog().cancel();
        // Idling the main looper runs the work posted when the dialog closed, before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdSplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nothingIsRecordedSavedOrSharedWithoutThePermissionAndARecording() {
        VoiceEffectsActivity screen = openFromHome();
        // The favorites are counted first, so the end of the test can show that none were added.
        int favorites = favorites();
        screen.findViewById(R.id.btn_save).performClick();
        screen.findViewById(R.id.btn_share).performClick();
        // Only the latest toast is checked; both save and share are expected to give this text
        // without a recording.
        assertEquals(screen.getString(R.string.voice_effects_toast_first_do), latestToast());

        // The microphone is asked for and refused.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        screen.findViewById(R.id.bcb_effects_record).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // A denial is built for each permission that was asked for, and returned with the same
        // request code.
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        // Idling lets the posted toast and label update run before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.voice_effects_toast_permission), latestToast());
        assertEquals(screen.getString(R.string.begin_effect), ((TextView) screen.findViewById(R.id.bcb_effects_record)).getText().toString());

        // Nothing was added to the favorites.
        assertEquals(favorites, favorites());
    }

    private static int favorites() {
        File[] files = new File(AudioFileManager.getFavoriteFilePath()).listFiles();
        // listFiles gives null when the directory does not exist, which counts as zero.
        return files == null ? 0 : files.length;
    }

    private static String latestToast() {
        // The toast uses a custom view, so its text is read from tv_toast_text.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text);
        return text.getText().toString();
    }

    /**
     * Hosts HomeFragment and lays out its tile grid. It clicks each tile of type 0, and the first
     * activity started afterwards must be the voice changer. That activity is then built from the
     * started intent.
     */
    private VoiceEffectsActivity openFromHome() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        RecyclerView tabs = home.getView().findViewById(R.id.rv_home_tab);
        layout(tabs);
        HomeTabGridAdapter adapter = (HomeTabGridAdapter) tabs.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getType() == 0) {
                // findViewHolderForAdapterPosition needs the row to be laid out, which the
                // unbounded-height layout above ensures.
                tabs.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rl_home_tab).performClick();
            }
        }
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(VoiceEffectsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VoiceEffectsActivity.class, next).setup().get();
    }

    /** Records about 0.8 s through the record button; returns the take's WAV. */
    private static String record(VoiceEffectsActivity screen) throws InterruptedException {
        // Permissions are granted to the application before the record button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View record = screen.findViewById(R.id.bcb_effects_record);
        record.performClick();
        // A real sleep of 800 ms, while the paced microphone delivers about 12800 samples.
        Thread.sleep(800);
        record.performClick();
        // Idling finishes the stop handling before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        String take = AudioFileManager.getRecodeFilePathWithExtension(screen.initialFileName);
        assertTrue(new File(take).exists());
        return take;
    }

    private static void click(RecyclerView grid, int position) {
        layout(grid);
        // The position must have a laid-out view holder. layout makes sure of this by measuring
        // with unbounded height.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void layout(RecyclerView list) {
        // The list is measured exactly 1080 wide with unspecified height, so every item is
        // measured and bound, not only those on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** A drag of the slider's thumb that ends on value. */
    private static void slide(ShowValueSeekBar slider, int value) {
        SeekBar bar = slider.seekBar;
        // Calls the slider's listener the way a touch drag does: tracking starts, the progress
        // changes, and tracking stops.
        slider.onStartTrackingTouch(bar);
        bar.setProgress(value);
        slider.onStopTrackingTouch(bar);
    }

    private static String waitForAudio(VoiceEffectsActivity screen, String part) {
        // Polls until the current file is set and its name contains part, then returns that name.
        waitFor(() -> screen.currentSelectedAudioFile != null && screen.currentSelectedAudioFile.contains(part));
        return screen.currentSelectedAudioFile;
    }
}
