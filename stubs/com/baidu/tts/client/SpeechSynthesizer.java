// Stand-in for the Baidu TTS SDK (not served by Maven Central): synthesises 16 kHz mono 16-bit PCM tones computed from the text, one per character.
package com.baidu.tts.client;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_AUDIO_RATE = "aue";
    public static final String AUDIO_BITRATE_PCM = "pcm-16k";

    public static final int ERROR_NOT_INITIALIZED = -1;
    public static final int ERROR_TEXT_EMPTY = -2;

    static final int SAMPLE_RATE = 16000;
    /** Each character lasts a fifth of a second. */
    static final int SAMPLES_PER_CHAR = SAMPLE_RATE / 5;
    /** Base pitch in Hz of speakers 0 (female), 1 (male), 2 (special male), 3 (emotional male), 4 (child). */
    private static final double[] SPEAKER_BASE_HZ = {220, 110, 130, 98, 330};

    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();

    private final ExecutorService engine = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "tts-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger utterances = new AtomicInteger();
    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private String appId;
    private String apiKey;
    private String secretKey;
    private SpeechSynthesizerListener listener;
    private boolean initialized;

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /** Succeeds (0) once the context and all three credentials are set. */
    public int initTts(TtsMode mode) {
        initialized = context != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(apiKey)
                && !TextUtils.isEmpty(secretKey);
        return initialized ? 0 : ERROR_NOT_INITIALIZED;
    }

    public int synthesize(String text) {
        return enqueue(text, false);
    }

    /** Synthesises like synthesize() and then reports the playback callbacks; no sound is played. */
    public int speak(String text) {
        return enqueue(text, true);
    }

    private int enqueue(String text, boolean speak) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        String utteranceId = String.valueOf(utterances.getAndIncrement());
        SpeechSynthesizerListener target = listener;
        double baseHz = baseHz(params.get(PARAM_SPEAKER));
        engine.execute(() -> run(target, utteranceId, text, baseHz, speak));
        return 0;
    }

    private static void run(SpeechSynthesizerListener target, String utteranceId, String text, double baseHz,
                            boolean speak) {
        if (target == null) {
            return;
        }
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            target.onError(utteranceId, new SpeechError(ERROR_TEXT_EMPTY, "text is empty"));
            return;
        }
        target.onSynthesizeStart(utteranceId);
        int[] codePoints = text.codePoints().toArray();
        for (int i = 0; i < codePoints.length; i++) {
            target.onSynthesizeDataArrived(utteranceId, tone(codePoints[i], baseHz), i + 1, 0);
        }
        target.onSynthesizeFinish(utteranceId);
        if (speak) {
            target.onSpeechStart(utteranceId);
            target.onSpeechProgressChanged(utteranceId, codePoints.length);
            target.onSpeechFinish(utteranceId);
        }
    }

    private static double baseHz(String speaker) {
        try {
            return SPEAKER_BASE_HZ[Integer.parseInt(speaker)];
        } catch (RuntimeException e) {
            return SPEAKER_BASE_HZ[0];
        }
    }

    /**
     * Little-endian 16-bit samples of one character: silence for spaces and punctuation, else a
     * tone on the character's step of a twelve-step scale above the speaker's base pitch, with its
     * first overtone, faded in and out over 10 ms.
     */
    static byte[] tone(int codePoint, double baseHz) {
        byte[] pcm = new byte[SAMPLES_PER_CHAR * 2];
        if (!Character.isLetterOrDigit(codePoint)) {
            return pcm;
        }
        double hz = baseHz * Math.pow(2, (codePoint % 12) / 12.0);
        int fade = SAMPLE_RATE / 100;
        for (int n = 0; n < SAMPLES_PER_CHAR; n++) {
            double t = (double) n / SAMPLE_RATE;
            double envelope = Math.min(1.0, Math.min(n, SAMPLES_PER_CHAR - 1 - n) / (double) fade);
            double value = 0.7 * Math.sin(2 * Math.PI * hz * t) + 0.3 * Math.sin(4 * Math.PI * hz * t);
            short sample = (short) Math.round(value * envelope * 0.5 * Short.MAX_VALUE);
            pcm[2 * n] = (byte) sample;
            pcm[2 * n + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }
}
