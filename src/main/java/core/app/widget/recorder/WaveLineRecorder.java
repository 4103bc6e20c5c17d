/*
 * Holds at most one AudioRecorder at a time. isRecording() tests that the recorder is non-null and
 * in STATUS_START, and start, stop and cancel all guard on it, so repeated calls do nothing. A
 * main-looper Handler queues the max-duration stop. Both stopRecord and cancelRecord remove that
 * stop before releasing the recorder.
 */
package core.app.widget.recorder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mivivel.business.audio.AudioFileManager;

import java.io.File;

import app.core.media.record.AudioRecorder;

/**
 * The voice changer's recorder: each startRecord() records a new take named by
 * AudioFileManager.getRecodeFile() into the recordings folder (16 kHz mono WAV, raw PCM beside
 * it) and stops by itself after the maximum duration.
 */
public class WaveLineRecorder {

    public interface OnRecordStateChangeListener {
        void onRecordStart();

        /** The WAV of the take is complete at audioFilePath. */
        void onRecordStop(String audioFilePath);

        void onRecordSaved(File file);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This is kept in a field so that removeCallbacks matches the same Runnable instance that
     * postDelayed queued.
     */
    private final Runnable maxDurationStop = this::stopRecord;
    private OnRecordStateChangeListener listener;
    private AudioRecorder recorder;
    private String recordFileName;
    /**
     * In milliseconds: 60 * 1000 gives one minute. A value set by setMaxDuration takes effect at
     * the next startRecord.
     */
    private long maxDuration = 60 * 1000;

    public WaveLineRecorder(Activity activity) {
    }

    public void setOnRecordStateChangeListener(OnRecordStateChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxDuration(long maxDurationMs) {
        this.maxDuration = maxDurationMs;
    }

    public boolean isRecording() {
        return recorder != null && recorder.getStatus() == AudioRecorder.RecordStatus.STATUS_START;
    }

    public String getRecordFileName() {
        return recordFileName;
    }

    public void startRecord() {
        if (isRecording()) {
            return;
        }
        recordFileName = AudioFileManager.getRecodeFile();
        recorder = new AudioRecorder();
        // The recorder is prepared with the path without extension, while stopRecord reports the
        // path with extension. cancelRecord deletes both files.
        recorder.prepare(AudioFileManager.getRecodeFilePath(recordFileName));
        recorder.startRecording();
        // If the recorder did not reach STATUS_START, it is released and dropped. No timer is
        // posted and the listener hears nothing.
        if (!isRecording()) {
            recorder.release();
            recorder = null;
            return;
        }
        handler.postDelayed(maxDurationStop, maxDuration);
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    public void stopRecord() {
        if (!isRecording()) {
            return;
        }
        // The queued timer is removed before release, so a manual stop is not followed by the
        // timed one.
        handler.removeCallbacks(maxDurationStop);
        recorder.release();
        recorder = null;
        // recordFileName is not cleared, so getRecordFileName still returns the last take after
        // the stop.
        String path = AudioFileManager.getRecodeFilePathWithExtension(recordFileName);
        if (listener != null) {
            listener.onRecordStop(path);
            listener.onRecordSaved(new File(path));
        }
    }

    /** Stops without telling the listener and deletes the take. */
    public void cancelRecord() {
        if (!isRecording()) {
            return;
        }
        handler.removeCallbacks(maxDurationStop);
        recorder.release();
        recorder = null;
        new File(AudioFileManager.getRecodeFilePath(recordFileName)).delete();
        new File(AudioFileManager.getRecodeFilePathWithExtension(recordFileName)).delete();
    }
}
