package com.mivivel.business.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** The voice changer screen: record a take, change it with an effect, save it to the favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VoiceEffectsActivityTest {

    private static final int RATE = 16000;

    @Test
    public void recordChangeAndSave() throws Exception {
        // The microphone hears a 440 Hz tone.
        final int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, at[0]++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * at[0] / RATE));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    Thread.sleep(size * 1000L / (RATE * 2));
                } catch (InterruptedException ignored) {
                }
                return size - size % 2;
            }
        });
        // A device always holds the battery state as a sticky broadcast; Robolectric has none.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VoiceEffectsActivity screen = Robolectric.buildActivity(VoiceEffectsActivity.class).setup().get();

        View record = screen.findViewById(R.id.bcb_effects_record);
        record.performClick();
        Thread.sleep(800);
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(AudioFileManager.getRecodeFilePathWithExtension(screen.initialFileName)).exists());

        // "剩男" in the male grid: tempo 35, pitch 25.
        RecyclerView male = screen.findViewById(R.id.effects_male);
        male.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        male.layout(0, 0, 1080, male.getMeasuredHeight());
        male.findViewHolderForAdapterPosition(5).itemView.performClick();
        for (int i = 0; i < 3000 && (screen.currentSelectedAudioFile == null || !screen.currentSelectedAudioFile.contains("process")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String changed = screen.currentSelectedAudioFile;
        assertTrue(changed, new File(changed).exists());

        screen.findViewById(R.id.btn_save).performClick();
        File favorite = new File(AudioFileManager.getFavoriteFilePath(new File(changed).getName()));
        assertTrue(favorite.exists());
        // Pitch 25 is 6 semitones down; tempo 35 plays at 0.7.
        short[] take = readWav(AudioFileManager.getRecodeFilePathWithExtension(screen.initialFileName));
        short[] saved = readWav(favorite.getPath());
        assertEquals(take.length / 0.7, saved.length, take.length / 10.0);
        assertEquals(440 / Math.pow(2, 0.5), dominant(saved, 150, 800), 10);
    }

    private static short[] readWav(String path) throws Exception {
        byte[] data = Files.readAllBytes(new File(path).toPath());
        short[] s = new short[(data.length - 44) / 2];
        ByteBuffer.wrap(data, 44, s.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    private static double power(short[] s, double hz) {
        double k = 2 * Math.cos(2 * Math.PI * hz / RATE), p1 = 0, p2 = 0;
        for (int i = s.length / 4; i < s.length * 3 / 4; i++) {
            double p0 = s[i] + k * p1 - p2;
            p2 = p1;
            p1 = p0;
        }
        return p1 * p1 + p2 * p2 - k * p1 * p2;
    }

    private static int dominant(short[] s, int fromHz, int toHz) {
        int best = fromHz;
        for (int hz = fromHz; hz <= toHz; hz++) {
            if (power(s, hz) > power(s, best)) {
                best = hz;
            }
        }
        return best;
    }
}
