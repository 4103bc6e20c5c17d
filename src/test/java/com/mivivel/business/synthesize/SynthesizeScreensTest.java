/*
 * Exercises text to speech: SynthesizeActivity, opened directly or from its Home tile, for typing,
 * the length limit, copy, clear and convert, and SynthesizeEffectActivity, which speaks the text,
 * reshapes it with tempo and pitch sliders, saves, shares and lists speakers, presets and a VIP
 * speaker. Every source the media player opens is appended to played by the MediaPlayer info
 * provider. Tests wait on its size to know a new sound was made, and played(dir, index) maps an
 * entry back to its file. Sound is checked as samples through Signals.samples and
 * Signals.dominant. ConfigInfo is given fixed keys before each test, and its singleton is dropped
 * afterwards.
 */
package com.mivivel.business.synthesize;

import static com.mivivel.business.audio.Signals.dominant;
import static com.mivivel.business.audio.Signals.samples;
import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectsAdapter;
import com.mivivel.business.effects.VoiceEffectsAdvancedView;
import com.mivivel.business.home.HomeFragment;
import com.mivivel.business.home.HomeTabGridAdapter;
import com.mivivel.business.synthesize.seteffect.SynthesizeEffectActivity;
import com.mivivel.business.synthesize.seteffect.SynthesizeEffectAdActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.dialog.SaveAdjustmentEffectDialog;
import com.mivivel.dialog.SaveEffectNameDialog;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;
import com.mivivel.widget.seekbar.ShowValueSeekBar;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dialog.ShareVoiceDialog;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** Text to speech from its Home tile: the input screen and the voice screen it opens, with the speech engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SynthesizeScreensTest {

    /**
     * A thread-safe list, because the test polls its size while playback code appends to it.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private ReplacementServer server;

    @Before
    public void device() throws Exception {
        server = ServerForTests.start();
        // On a device utilcode's provider initialises it at start, and the player plays any file.
        Utils.init(BaseApplication.getInstance());
        // Each source reports a 1000 ms duration and no preparation delay, so any file can be
        // prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        BaseApplication.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        ConfigInfo config = ConfigInfo.getInstance();
        config.appId = "1";
        config.apiKey = "key";
        config.secretKey = "secret";
    }

    @After
    public void forgetKeys() {
        NetWork.setServer(null);
        server.stop();
        // Drops the singleton that holds the keys set in device().
        ConfigInfo.sInstance = null;
    }

    @Test
    public void typeCopyClearAndConvert() {
        SynthesizeActivity activity = Robolectric.buildActivity(SynthesizeActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.et_edit);
        // Fills the field with 200 'a' characters by replacing the NULs of a 200-char array.
        // Inserting one more at the end leaves the length at 200, which shows the field is capped
        // at 200.
        text.setText(new String(new char[200]).replace('\0', 'a'));
        text.setSelection(200);
        text.getText().insert(200, "b");
        assertEquals(200, text.length());

        // The later steps work on this text: it is copied, sent on, then cleared.
        text.setText("今天天气很好");
        activity.findViewById(R.id.ib_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("今天天气很好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Convert starts the voice screen and passes the text under "syn".
        activity.findViewById(R.id.rcb_synthesize).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SynthesizeEffectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("今天天气很好", next.getStringExtra("syn"));

        // Clearing empties the field and disables convert.
        activity.findViewById(R.id.tv_clean).performClick();
        assertEquals(0, text.length());
        assertFalse(activity.findViewById(R.id.rcb_synthesize).isEnabled());
        // An empty text is refused.
        activity.findViewById(R.id.tv_done).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void typedTextIsSpokenTunedPlayedSavedAndShared() throws Exception {
        SynthesizeActivity input = openFromHome();
        // Five characters of one sound.
        ((EditText) input.findViewById(R.id.et_edit)).setText("好好好好好");
        input.findViewById(R.id.rcb_synthesize).performClick();
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(SynthesizeEffectActivity.class.getName(), next.getComponent().getClassName());
        SynthesizeEffectActivity activity = Robolectric.buildActivity(SynthesizeEffectActivity.class, next).setup().get();
        // The first played source is the freshly spoken text.
        waitFor(() -> played.size() == 1);

        // The speech engine speaks a fifth of a second per character.
        File spoken = played(AudioFileManager.getRecodeDir(), 0);
        short[] voice = samples(spoken.getPath());
        // Five characters at a fifth of a second each, at 16000 samples per second: 5 × 3200 =
        // 16000 samples.
        assertEquals(5 * 16000 / 5, voice.length);
        // The strongest frequency between 100 and 1000 Hz is the baseline for the pitch check.
        int hz = dominant(voice, 100, 1000);

        // The sliders: tempo 100 (twice as fast), then pitch 75 (6 semitones up).
        VoiceEffectsAdvancedView sliders = activity.findViewById(R.id.view_synthesize_adjust_attribute);
        // Each release of a slider makes and plays a new sound, so played grows to 2 and then to
        // 3. Index 2 is the file with both changes applied.
        slide(sliders.tempoSeekBar, 100);
        waitFor(() -> played.size() == 2);
        slide(sliders.pitchSeekBar, 75);
        waitFor(() -> played.size() == 3);
        File processed = played(AudioFileManager.getProcessDir(), 2);
        short[] tuned = samples(processed.getPath());
        // Twice the tempo halves the length: 16000 samples become about 8000, within ±1600.
        assertEquals(voice.length / 2.0, tuned.length, voice.length / 10.0);
        // Six semitones multiply the frequency by 2^(6/12) = √2 ≈ 1.414, and the check allows 3%
        // either way.
        assertEquals(hz * Math.sqrt(2), dominant(tuned, 100, 1000), hz * 0.03);

        // Saved to my voices under a new name, as it sounds now.
        activity.findViewById(R.id.rcb_save).performClick();
        SaveEffectNameDialog rename = (SaveEffectNameDialog) ShadowDialog.getLatestDialog();
        rename.etName.setText("我的问候");
        rename.findViewById(R.id.tv_yes).performClick();
        File favorite = new File(AudioFileManager.getFavoriteFilePath(), "我的问候.wav");
        // The saved file must hold the tuned sound, so it has the same sample count as the
        // processed file.
        assertEquals(tuned.length, samples(favorite.getPath()).length);

        activity.findViewById(R.id.rcb_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareVoiceDialog);
        // The share dialog must be given the processed file's path.
        assertEquals(processed.getPath(), ShareVoiceDialog.audioPath);
    }

    @Test
    public void speakersPresetsAndTheVipSpeaker() {
        SynthesizeEffectActivity activity = openOnTheSecondSpeaker();
        RecyclerView speakers = activity.findViewById(R.id.rv_synthesize);
        TextView name = activity.findViewById(R.id.tv_selected_effect_name);
        assertEquals(activity.getString(R.string.voice_effect_title_ordinary_male_voice), name.getText().toString());

        // A preset is saved under its name and joins the speakers.
        activity.onSaveButtonClick(null);
        SaveAdjustmentEffectDialog preset = (SaveAdjustmentEffectDialog) ShadowDialog.getLatestDialog();
        preset.etName.setText("快男声");
        preset.findViewById(R.id.tv_dialog_save_adjustment_done).performClick();
        // Six items, with the new preset appended to the list.
        assertEquals(6, speakers.getAdapter().getItemCount());

        // A VIP speaker asks for VIP; its free trial is the reward ad.
        speakers.layout(0, 0, 1000, 1000);
        speakers.findViewHolderForAdapterPosition(4).itemView.performClick();
        NeedVipDialog vip = (NeedVipDialog) ShadowDialog.getLatestDialog();
        // Calls the dialog's listener directly, as its ad button would.
        vip.listener.onClickAd(activity);
        assertEquals(SynthesizeEffectAdActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedVipSpeakerLeavesThePresetOnTheChosenSpeaker() {
        SynthesizeEffectActivity activity = openOnTheSecondSpeaker();
        RecyclerView speakers = activity.findViewById(R.id.rv_synthesize);
        // The VIP speaker is tapped and its dialog closed: speaker 1 stays the one that is tuned.
        speakers.findViewHolderForAdapterPosition(4).itemView.performClick();
        ShadowDialog.getLatestDialog().dismiss();

        activity.onSaveButtonClick(null);
        SaveAdjustmentEffectDialog preset = (SaveAdjustmentEffectDialog) ShadowDialog.getLatestDialog();
        preset.etName.setText("我的男声");
        preset.findViewById(R.id.tv_dialog_save_adjustment_done).performClick();
        // The newest preset is the last item, and its professional id must be speaker 1 rather
        // than the VIP speaker that was tapped.
        List<BaseVoiceEffectItem> items = ((VoiceEffectsAdapter) speakers.getAdapter()).effectItems;
        BaseVoiceEffectItem saved = items.get(items.size() - 1);
        assertEquals("我的男声", saved.getTitle());
        assertEquals(1, saved.getProfessionalId());
    }

    /**
     * Hosts HomeFragment in a bare FragmentActivity and clicks every tile of type 4. It expects
     * SynthesizeActivity to be started, then builds that activity from the intent.
     */
    private SynthesizeActivity openFromHome() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        RecyclerView tabs = home.getView().findViewById(R.id.rv_home_tab);
        // A fixed 1080 px width and an unspecified height let the grid lay out all rows, so each
        // position has a view holder.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tabs.layout(0, 0, 1080, tabs.getMeasuredHeight());
        HomeTabGridAdapter adapter = (HomeTabGridAdapter) tabs.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getType() == 4) {
                tabs.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rl_home_tab).performClick();
            }
        }
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SynthesizeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SynthesizeActivity.class, next).setup().get();
    }

    /** The file of dir that the player played as its index-th sound. */
    private File played(String dir, int index) {
        // A file matches when its path, as a DataSource, equals the recorded source.
        for (File file : new File(dir).listFiles()) {
            if (DataSource.toDataSource(file.getPath()).equals(played.get(index))) {
                return file;
            }
        }
        throw new AssertionError("played no file of " + dir);
    }

    /** A drag of the slider's thumb that ends on value. */
    private static void slide(ShowValueSeekBar slider, int value) {
        // Start and stop tracking around setProgress, so the bar's listener sees a complete drag.
        slider.onStartTrackingTouch(slider.seekBar);
        slider.seekBar.setProgress(value);
        slider.onStopTrackingTouch(slider.seekBar);
    }

    /** Opens the speaker screen on the text and picks speaker 1, each speaker's sample made. */
    private static SynthesizeEffectActivity openOnTheSecondSpeaker() {
        Intent intent = new Intent(BaseApplication.getInstance(), SynthesizeEffectActivity.class).putExtra("syn", "你好世界");
        File recode = new File(AudioFileManager.getRecodeDir());
        int speaker0 = wavs(recode, "0.wav"), speaker1 = wavs(recode, "1.wav");
        SynthesizeEffectActivity activity = Robolectric.buildActivity(SynthesizeEffectActivity.class, intent).setup().get();
        waitFor(() -> wavs(recode, "0.wav") == speaker0 + 1);

        RecyclerView speakers = activity.findViewById(R.id.rv_synthesize);
        // measure(0, 0) is an unspecified size in both directions, and the explicit 1000 px layout
        // then creates the item holders.
        speakers.measure(0, 0);
        speakers.layout(0, 0, 1000, 1000);
        speakers.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> wavs(recode, "1.wav") == speaker1 + 1);
        return activity;
    }

    /**
     * listFiles gives null when the directory is missing, which is counted as 0.
     */
    private static int wavs(File dir, String end) {
        File[] files = dir.listFiles((d, n) -> n.endsWith(end));
        return files == null ? 0 : files.length;
    }
}
