/*
 * Drives the audio jobs end to end on 16 kHz mono files. tone builds sine samples, pcm packs them
 * little-endian, and writeWav turns them into WAVs through the program's converter; Signals reads
 * the results back and measures their frequencies with a Goertzel filter. The recording tests feed
 * the shadowed AudioRecord from microphoneHears. The change and mix tests run their jobs off the
 * main thread and poll a one-slot array through waitFor until a callback fills it. Each result is
 * judged by its length in samples and by its strongest frequency, with tolerances that absorb
 * resampling error.
 */
package com.mivivel.business.audio;

import static com.mivivel.business.audio.Signals.dominant;
import static com.mivivel.business.audio.Signals.power;
import static com.mivivel.business.audio.Signals.samples;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivivel.base.BaseApplication;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import android.app.Activity;
import android.content.Intent;

import core.app.widget.recorder.WaveLineRecorder;

/** The voice changer's change and background-mix jobs on generated 16 kHz mono WAVs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class AudioJobsTest {

    /**
     * Every generated tone and every expected length in this class assumes this rate; Signals
     * keeps its own copy, so the two must change together.
     */
    private static final int RATE = 16000;

    @Test
    public void recorderWritesTheMicrophoneAndStopsAtTheLimit() throws Exception {
        // One second of a 440 Hz tone at amplitude 8000, replayed in a loop for as long as the
        // recorder keeps reading.
        microphoneHears(tone(440, RATE, 8000));
        final String[] stopped = new String[1];
        WaveLineRecorder recorder = new WaveLineRecorder(Robolectric.buildActivity(Activity.class).get());
        recorder.setOnRecordStateChangeListener(new WaveLineRecorder.OnRecordStateChangeListener() {
            @Override
            public void onRecordStart() {
            }

            @Override
            public void onRecordStop(String audioFilePath) {
                stopped[0] = audioFilePath;
            }

            @Override
            public void onRecordSaved(File file) {
            }
        });
        // With a limit of 1000, the 500 ms sleep plus 1000 ms of idled looper clock should carry
        // the take past it, so onRecordStop must have fired before the assertion below.
        recorder.setMaxDuration(1000);
        recorder.startRecord();
        assertTrue(recorder.isRecording());
        // This is real time rather than looper time, because the microphone source paces itself by
        // sleeping on the recording thread.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertEquals(AudioFileManager.getRecodeFilePathWithExtension(recorder.getRecordFileName()), stopped[0]);
        short[] recorded = samples(stopped[0]);
        // More than RATE / 10 = 1600 samples means at least a tenth of a second was written.
        assertTrue(recorded.length > RATE / 10);
        // dominant scans 200 to 1200 Hz in 1 Hz steps, and the take must peak within 5 Hz of the
        // 440 Hz source.
        assertEquals(440, dominant(recorded, 200, 1200), 5);
    }

    @Test
    public void changeRaisesPitchAndTempo() throws Exception {
        String in = AudioFileManager.getRecodeFilePathWithExtension("take");
        writeWav(in, tone(440, RATE, 8000));
        String out = AudioFileManager.getProcessedFilePath("take", "test");
        final String[] done = new String[1];

        // Slider values as the screen passes them: pitch 75 is +6 semitones, tempo 100 is 2x.
        AudioProcesser processer = new AudioProcesser("take", "test");
        processer.setCompletedListener(path -> done[0] = path);
        // 75 means +6 semitones, a factor of 2^(6/12) ≈ 1.414, and 100 means double speed.
        processer.processVoice(75, 100, in, out);
        waitFor(done);

        assertEquals(out, done[0]);
        short[] result = samples(out);
        // One second of input at double tempo leaves about 8000 samples, with 800 samples of
        // slack.
        assertEquals(RATE / 2, result.length, RATE / 20);
        // 440 × √2 ≈ 622 Hz, allowed 15 Hz either way.
        assertEquals(440 * Math.pow(2, 0.5), dominant(result, 200, 1200), 15);
    }

    @Test
    public void mixAddsTheBackgroundToTheVoice() throws Exception {
        // A recorder take: WAV with its raw PCM twin beside it.
        short[] voice = tone(440, RATE, 6000);
        String voiceWav = AudioFileManager.getRecodeFilePathWithExtension("mixtake");
        writeWav(voiceWav, voice);
        Files.write(new File(AudioFileManager.getRecodeFilePath("mixtake")).toPath(), pcm(voice));
        String background = AudioFileManager.getBackgroundDir() + "bg.wav";
        // The background runs two seconds, twice the voice's length, so the length of the mix
        // shows which input sets it.
        writeWav(background, tone(1000, RATE * 2, 6000));
        String outPcm = AudioFileManager.getBackgroundMixFilePath("mixtake", "bg");

        String result = mix(outPcm, voiceWav, background);

        assertEquals(outPcm + ".wav", result);
        short[] mixed = samples(result);
        // The output keeps the voice's 16000 samples; the longer background is cut to fit.
        assertEquals(voice.length, mixed.length);
        double voicePower = power(mixed, 440);
        double backgroundPower = power(mixed, 1000);
        // The voice must keep over a tenth of its own power at 440 Hz, and the background at 1000
        // Hz must reach over a tenth of that, so neither input is lost.
        assertTrue(voicePower > 0.1 * power(voice, 440));
        assertTrue(backgroundPower > 0.1 * voicePower);
    }

    @Test
    public void mixKeepsAllOfAChangedVoice() throws Exception {
        // A changed voice is a WAV alone, with no raw PCM twin beside it.
        short[] voice = tone(440, RATE / 2, 6000);
        String voiceWav = AudioFileManager.getProcessedFilePath("changedtake", "test");
        writeWav(voiceWav, voice);
        String background = AudioFileManager.getBackgroundDir() + "bg2.wav";
        writeWav(background, tone(1000, RATE, 6000));
        String outPcm = AudioFileManager.getBackgroundMixFilePath("changedtake", "bg2");

        String result = mix(outPcm, voiceWav, background);

        assertEquals(outPcm + ".wav", result);
        // All 8000 voice samples must survive, even though there is no PCM twin to read them from.
        assertEquals(voice.length, samples(result).length);
    }

    @Test
    public void aBackgroundWithNoSoundFailsTheMix() throws Exception {
        String voiceWav = AudioFileManager.getRecodeFilePathWithExtension("silenttake");
        writeWav(voiceWav, tone(440, RATE / 2, 6000));
        // An mp3 that holds no audio track.
        String background = AudioFileManager.getBackgroundDir() + "nosound.mp3";
        // 1024 zero bytes under an mp3 name, from which no decoder can take a track.
        Files.write(new File(background).toPath(), new byte[1024]);

        String result = mix(AudioFileManager.getBackgroundMixFilePath("silenttake", "nosound"), voiceWav, background);

        assertEquals("failed: " + BaseApplication.getInstance().getString(AudioMixer.MIX_ERROR_FILE_NOT_EXISTENCE), result);
    }

    @Test
    public void recordServiceRecordsFromStartToStop() throws Exception {
        microphoneHears(tone(440, RATE, 8000));
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class,
                new Intent().putExtra("command", "start").putExtra("fileName", "servicetake")).create().startCommand(0, 1);
        // This gives about 300 ms of real recording, and the assertion below needs only over RATE
        // / 20 = 800 samples.
        Thread.sleep(300);
        service.withIntent(new Intent().putExtra("command", "stop")).startCommand(0, 2);

        short[] recorded = samples(AudioFileManager.getRecodeFilePathWithExtension("servicetake"));
        assertTrue(recorded.length > RATE / 20);
        assertEquals(440, dominant(recorded, 200, 1200), 5);
    }

    /** The microphone hears the samples over and over, in real time. */
    private static void microphoneHears(final short[] tone) {
        final int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes two bytes per sample, low byte first, and wraps the position at the end
                // of the tone so the source never runs dry; an odd trailing byte is left unfilled.
                for (int i = 0; i + 1 < size; i += 2, at[0] = (at[0] + 1) % tone.length) {
                    data[offset + i] = (byte) tone[at[0]];
                    data[offset + i + 1] = (byte) (tone[at[0]] >> 8);
                }
                try {
                    // Sleeps as long as the bytes would take to arrive: 3200 bytes are 1600
                    // samples, which is 100 ms at 16 kHz.
                    Thread.sleep(size * 1000L / (RATE * 2));
                } catch (InterruptedException ignored) {
                }
                return size - size % 2;
            }
        });
    }

    /** Runs a mix task to its end: the mixed file's path, or "failed: " and the error. */
    private static String mix(String outPcm, String voiceWav, String background) throws InterruptedException {
        final String[] done = new String[1];
        AudioMixTask task = new AudioMixTask(outPcm, voiceWav, background);
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String path) {
                done[0] = path;
            }

            @Override
            public void onFailed(Exception e) {
                done[0] = "failed: " + e.getMessage();
            }
        });
        // waitFor keeps idling the main looper, so any callback the task posts there still gets
        // delivered.
        TaskExecutor.getInstance().execute(task);
        waitFor(done);
        return done[0];
    }

    private static void waitFor(String[] done) throws InterruptedException {
        // Up to 3000 rounds of 10 ms, about 30 seconds in all; each round idles the main looper so
        // posted callbacks can run, and a job that never reports fails with "no result".
        for (int i = 0; i < 3000 && done[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no result", done[0]);
    }

    private static short[] tone(double hz, int samples, int amplitude) {
        short[] s = new short[samples];
        for (int i = 0; i < samples; i++) {
            // The phase always divides by RATE, so samples is a count at 16 kHz: 8000 samples are
            // half a second.
            s[i] = (short) (amplitude * Math.sin(2 * Math.PI * hz * i / RATE));
        }
        return s;
    }

    private static byte[] pcm(short[] samples) {
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.asShortBuffer().put(samples);
        return b.array();
    }

    private static void writeWav(String path, short[] samples) throws IOException {
        File pcmFile = File.createTempFile("pcm", null);
        Files.write(pcmFile.toPath(), pcm(samples));
        assertTrue(com.mivivel.utils.AudioPCMConvertUtils.converPcmToWav(pcmFile.getPath(), path, true));
    }
}
