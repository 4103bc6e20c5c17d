package lib.audio.process;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.github.junyuecao.soundtouch.SoundTouch;

import java.io.File;

/**
 * Changes the tempo and pitch of a 16-bit PCM WAV file through SoundTouch and writes a WAV of the
 * same format. execute() does the work on the calling thread; the callback runs on the main thread
 * once the output file is complete. A file SoundTouch can't process is logged and the callback is
 * not called.
 */
public class VoiceProcessTask {

    private static final String TAG = "VoiceProcessTask";

    private final VoiceProcessCallback callback;

    public VoiceProcessTask(VoiceProcessCallback callback) {
        this.callback = callback;
    }

    public class Params {
        public String inFilePath;
        public String outFilePath;
        /** 1.0 keeps the speed, 2.0 plays twice as fast. */
        public float tempo;
        /** Semitones, -12 to 12. */
        public float pitch;
    }

    public void execute(Params params) {
        SoundTouch soundTouch = new SoundTouch();
        soundTouch.setTempo(params.tempo);
        soundTouch.setPitchSemiTones(params.pitch);
        // Written beside the target and renamed, so a reader never sees a half-written output.
        File part = new File(params.outFilePath + ".part");
        if (soundTouch.processFile(params.inFilePath, part.getPath()) != 0
                || !part.renameTo(new File(params.outFilePath))) {
            Log.e(TAG, "processing " + params.inFilePath + " failed: " + soundTouch.getErrorString());
            part.delete();
            return;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onCompleted);
        }
    }
}
