package com.mivivel.business.synthesize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.synthesize.seteffect.SynthesizeEffectActivity;
import com.mivivel.business.synthesize.seteffect.SynthesizeEffectAdActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.dialog.SaveAdjustmentEffectDialog;
import com.mivivel.dialog.SaveEffectNameDialog;
import com.mivivel.voice.R;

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
import java.util.function.BooleanSupplier;

/** The text input screen and the voice screen it opens, with the speech engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class SynthesizeScreensTest {

    @Before
    public void device() {
        // On a device utilcode's provider initialises it at start, and the player plays any file.
        Utils.init(BaseApplication.getInstance());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BaseApplication.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        ConfigInfo config = ConfigInfo.getInstance();
        config.appId = "1";
        config.apiKey = "key";
        config.secretKey = "secret";
    }

    @After
    public void forgetKeys() {
        ConfigInfo.sInstance = null;
    }

    @Test
    public void typeCopyClearAndConvert() {
        SynthesizeActivity activity = Robolectric.buildActivity(SynthesizeActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.et_edit);
        text.setText(new String(new char[200]).replace('\0', 'a'));
        text.setSelection(200);
        text.getText().insert(200, "b");
        assertEquals(200, text.length());

        text.setText("今天天气很好");
        activity.findViewById(R.id.ib_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("今天天气很好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.rcb_synthesize).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SynthesizeEffectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("今天天气很好", next.getStringExtra("syn"));

        activity.findViewById(R.id.tv_clean).performClick();
        assertEquals(0, text.length());
        assertFalse(activity.findViewById(R.id.rcb_synthesize).isEnabled());
        // An empty text is refused.
        activity.findViewById(R.id.tv_done).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void synthesizeTuneSaveAndUnlock() {
        Intent intent = new Intent(BaseApplication.getInstance(), SynthesizeEffectActivity.class).putExtra("syn", "你好世界");
        File recode = new File(AudioFileManager.getRecodeDir());
        File process = new File(AudioFileManager.getProcessDir());
        int speaker0 = wavs(recode, "0.wav"), speaker1 = wavs(recode, "1.wav"), processed = wavs(process, ".wav");
        SynthesizeEffectActivity activity = Robolectric.buildActivity(SynthesizeEffectActivity.class, intent).setup().get();
        waitFor(() -> wavs(recode, "0.wav") == speaker0 + 1);

        RecyclerView speakers = activity.findViewById(R.id.rv_synthesize);
        speakers.measure(0, 0);
        speakers.layout(0, 0, 1000, 1000);
        speakers.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> wavs(recode, "1.wav") == speaker1 + 1);
        TextView name = activity.findViewById(R.id.tv_selected_effect_name);
        assertEquals(activity.getString(R.string.voice_effect_title_ordinary_male_voice), name.getText().toString());

        // Tempo goes through the voice changer's processing.
        activity.onTempoChange(80);
        waitFor(() -> wavs(process, ".wav") == processed + 1);

        // A preset is saved under its name and joins the speakers.
        activity.onSaveButtonClick(null);
        SaveAdjustmentEffectDialog preset = (SaveAdjustmentEffectDialog) ShadowDialog.getLatestDialog();
        preset.etName.setText("快男声");
        preset.findViewById(R.id.tv_dialog_save_adjustment_done).performClick();
        assertEquals(6, speakers.getAdapter().getItemCount());

        // Rename and save to my voices.
        activity.findViewById(R.id.rcb_save).performClick();
        SaveEffectNameDialog rename = (SaveEffectNameDialog) ShadowDialog.getLatestDialog();
        rename.etName.setText("我的问候");
        rename.findViewById(R.id.tv_yes).performClick();
        assertTrue(new File(AudioFileManager.getFavoriteFilePath(), "我的问候.wav").exists());

        // A VIP speaker asks for VIP; its free trial is the reward ad.
        speakers.layout(0, 0, 1000, 1000);
        speakers.findViewHolderForAdapterPosition(4).itemView.performClick();
        NeedVipDialog vip = (NeedVipDialog) ShadowDialog.getLatestDialog();
        vip.listener.onClickAd(activity);
        assertEquals(SynthesizeEffectAdActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static int wavs(File dir, String end) {
        File[] files = dir.listFiles((d, n) -> n.endsWith(end));
        return files == null ? 0 : files.length;
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
