/*
 * Captures microphone audio on a background thread that writes raw PCM bytes to the prepared path
 * until the status leaves STATUS_START. Calls run prepare, startRecording, stopRecording, then
 * release: startRecording needs STATUS_READY, stopRecording needs STATUS_START, and release stops
 * any recording before freeing the AudioRecord. The volatile status is the only signal the capture
 * thread polls, and after a stop a new prepare is needed to record again.
 */
package app.core.media.record;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.mivivel.utils.AudioPCMConvertUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone as 16-bit mono 16 kHz PCM. prepare(path) takes a path without extension:
 * the raw PCM is written there while recording, and stopRecording() wraps it into path + ".wav",
 * keeping the PCM beside it.
 */
public class AudioRecorder {

    public enum RecordStatus {
        STATUS_NO_READY, STATUS_READY, STATUS_START, STATUS_STOP
    }

    public static final int SAMPLE_RATE = 16000;
    private static final String TAG = "AudioRecorder";

    private AudioRecord audioRecord;
    private int bufferSize;
    private String pcmPath;
    private Thread recordThread;
    private volatile RecordStatus status = RecordStatus.STATUS_NO_READY;

    @SuppressLint("MissingPermission")
    public void prepare(String pathWithoutExtension) {
        pcmPath = pathWithoutExtension;
        // The buffer is at least SAMPLE_RATE / 5 = 3200 bytes, which at 2 bytes per mono sample is
        // 100 ms of audio, or the platform minimum if that is larger.
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A recorder that failed to initialise stays STATUS_NO_READY, so startRecording refuses
        // it.
        status = audioRecord.getState() == AudioRecord.STATE_INITIALIZED
                ? RecordStatus.STATUS_READY : RecordStatus.STATUS_NO_READY;
    }

    public void startRecording() {
        if (status != RecordStatus.STATUS_READY) {
            Log.e(TAG, "startRecording without a prepared recorder");
            return;
        }
        final FileOutputStream out;
        try {
            // The file is opened before capture starts, so a path that can't be written leaves the
            // recorder READY and unstarted.
            out = new FileOutputStream(pcmPath);
        } catch (IOException e) {
            Log.e(TAG, "can't write " + pcmPath, e);
            return;
        }
        audioRecord.startRecording();
        // Status must be START before the thread starts, or its loop would exit at once.
        status = RecordStatus.STATUS_START;
        recordThread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            try {
                while (status == RecordStatus.STATUS_START) {
                    int n = audioRecord.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        out.write(buffer, 0, n);
                    } else if (n < 0) {
                        break;
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "recording failed", e);
            } finally {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }, "AudioRecorder");
        recordThread.start();
    }

    /** Stops the capture and writes the WAV before it returns. */
    public void stopRecording() {
        if (status != RecordStatus.STATUS_START) {
            return;
        }
        // Setting STOP first makes the thread leave its loop after its current read.
        status = RecordStatus.STATUS_STOP;
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop", e);
        }
        try {
            // Joining waits until the thread has closed the PCM file, so the WAV conversion reads
            // complete data.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        AudioPCMConvertUtils.converPcmToWav(pcmPath, getWavPath(), false);
    }

    public void release() {
        stopRecording();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        status = RecordStatus.STATUS_NO_READY;
    }

    public RecordStatus getStatus() {
        return status;
    }

    public String getWavPath() {
        return pcmPath + ".wav";
    }
}
