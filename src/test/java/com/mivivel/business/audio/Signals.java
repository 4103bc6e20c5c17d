package com.mivivel.business.audio;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Reads the program's 16 kHz mono WAV files and measures the tones in them, for the audio tests. */
public final class Signals {
    private static final int RATE = 16000;

    private Signals() {
    }

    /** The 16-bit samples of a WAV file. */
    public static short[] samples(String wavPath) {
        try {
            return pcm(Files.readAllBytes(new File(wavPath).toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The 16-bit samples after a WAV's 44-byte header. */
    public static short[] pcm(byte[] wav) {
        short[] s = new short[(wav.length - 44) / 2];
        ByteBuffer.wrap(wav, 44, s.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    /** Goertzel power of one frequency over the middle of the signal. */
    public static double power(short[] s, double hz) {
        double k = 2 * Math.cos(2 * Math.PI * hz / RATE), p1 = 0, p2 = 0;
        for (int i = s.length / 4; i < s.length * 3 / 4; i++) {
            double p0 = s[i] + k * p1 - p2;
            p2 = p1;
            p1 = p0;
        }
        return p1 * p1 + p2 * p2 - k * p1 * p2;
    }

    /** The whole frequency of most power between the two bounds. */
    public static int dominant(short[] s, int fromHz, int toHz) {
        int best = fromHz;
        double bestPower = -1;
        for (int hz = fromHz; hz <= toHz; hz++) {
            double power = power(s, hz);
            if (power > bestPower) {
                best = hz;
                bestPower = power;
            }
        }
        return best;
    }
}
