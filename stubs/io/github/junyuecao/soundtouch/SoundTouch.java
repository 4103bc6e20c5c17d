// Replacement for the SoundTouch library (native, not served): changes tempo and pitch of 16-bit PCM in Java, by a WSOLA time stretch followed by resampling.
package io.github.junyuecao.soundtouch;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Samples are 16-bit, channels interleaved; counts of samples are per channel (frames). The time
 * stretch changes the tempo by tempo / pitch, and the resampler then plays that back faster by the
 * pitch factor, so the pitch moves by the given semitones and the length ends up input / tempo.
 */
public class SoundTouch {
    private int channels = 1;
    private int sampleRate = 44100;
    private float tempo = 1f;
    private float pitch = 1f;
    private String errorString = "";

    private Stretcher stretcher;
    private Resampler resampler;
    private final Fifo output = new Fifo();
    private long inFrames;
    private long outFrames;

    public SoundTouch() {
        rebuild();
    }

    public void setChannels(int channels) {
        if (channels < 1) {
            throw new IllegalArgumentException("channels: " + channels);
        }
        this.channels = channels;
        rebuild();
    }

    public void setSampleRate(int sampleRate) {
        if (sampleRate < 1000) {
            throw new IllegalArgumentException("sample rate: " + sampleRate);
        }
        this.sampleRate = sampleRate;
        rebuild();
    }

    /** 1 keeps the speed, 2 plays twice as fast, 0.5 half as fast; the pitch is kept. */
    public void setTempo(float tempo) {
        if (!(tempo > 0)) {
            throw new IllegalArgumentException("tempo: " + tempo);
        }
        this.tempo = tempo;
    }

    /** Moves the pitch up (positive) or down by this many semitones; the speed is kept. */
    public void setPitchSemiTones(float semiTones) {
        this.pitch = (float) Math.pow(2.0, semiTones / 12.0);
    }

    /** Drops every sample put in and not yet received. */
    public void clear() {
        rebuild();
    }

    private void rebuild() {
        stretcher = new Stretcher(channels, sampleRate);
        resampler = new Resampler(channels);
        output.clear();
        output.channels = channels;
        inFrames = 0;
        outFrames = 0;
    }

    public void putSamples(short[] samples, int numSamples) {
        float[] f = new float[numSamples * channels];
        for (int i = 0; i < f.length; i++) {
            f[i] = samples[i];
        }
        inFrames += numSamples;
        feed(f, numSamples);
    }

    private void feed(float[] samples, int frames) {
        stretcher.input.append(samples, frames);
        // The stretch always runs before the resampler here, where SoundTouch resamples first when
        // the rate is at most 1 and stretches first only when the rate is above it.
        stretcher.process(tempo / pitch, resampler.input);
        int before = output.frames();
        resampler.process(pitch, output);
        outFrames += output.frames() - before;
    }

    /** Copies up to maxSamples processed frames into output and returns how many it copied. */
    public int receiveSamples(short[] out, int maxSamples) {
        int n = Math.min(maxSamples, output.frames());
        float[] data = output.data;
        int from = output.start * channels;
        for (int i = 0; i < n * channels; i++) {
            float v = data[from + i];
            out[i] = (short) Math.max(-32768, Math.min(32767, Math.round(v)));
        }
        output.consume(n);
        return n;
    }

    /**
     * Pushes the samples still held inside the stretcher out with silence, and cuts the output so
     * that everything put since the last flush comes out as input / tempo frames.
     */
    public void flush() {
        long expected = Math.round(inFrames / (double) tempo);
        int chunk = Math.max(256, sampleRate / 20);
        float[] silence = new float[chunk * channels];
        for (int guard = 0; outFrames < expected && guard < 1000; guard++) {
            feed(silence, chunk);
        }
        if (outFrames > expected) {
            output.dropTail((int) (outFrames - expected));
        }
        Fifo kept = new Fifo();
        kept.channels = channels;
        kept.append(output.data, output.start, output.frames());
        rebuild();
        output.append(kept.data, 0, kept.frames());
    }

    public String getErrorString() {
        return errorString;
    }

    /**
     * Reads a 16-bit PCM WAV file, changes its tempo and pitch and writes the result as a WAV file
     * of the same rate and channels. Returns 0, or -1 with the reason in getErrorString().
     */
    public int processFile(String inputFile, String outputFile) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inputFile)));
             RandomAccessFile out = new RandomAccessFile(outputFile, "rw")) {
            long dataSize = readWavHeader(in);
            out.setLength(0);
            out.write(new byte[44]);
            int frameBytes = 2 * channels;
            int block = 4096;
            byte[] raw = new byte[block * frameBytes];
            short[] samples = new short[block * channels];
            long written = 0;
            long remaining = dataSize;
            while (remaining != 0) {
                int want = (int) Math.min(raw.length, remaining < 0 ? raw.length : remaining);
                int got = readFully(in, raw, want);
                if (got <= 0) {
                    break;
                }
                if (remaining > 0) {
                    remaining -= got;
                }
                int frames = got / frameBytes;
                for (int i = 0; i < frames * channels; i++) {
                    samples[i] = (short) ((raw[2 * i] & 0xff) | (raw[2 * i + 1] << 8));
                }
                putSamples(samples, frames);
                written += drain(out, samples);
                if (got < want) {
                    break;
                }
            }
            flush();
            written += drain(out, samples);
            writeWavHeader(out, written * frameBytes);
            errorString = "";
            return 0;
        } catch (IOException | RuntimeException e) {
            errorString = e.toString();
            return -1;
        }
    }

    private long drain(RandomAccessFile out, short[] buffer) throws IOException {
        int frames = buffer.length / channels;
        long total = 0;
        int n;
        byte[] raw = new byte[buffer.length * 2];
        while ((n = receiveSamples(buffer, frames)) > 0) {
            for (int i = 0; i < n * channels; i++) {
                raw[2 * i] = (byte) buffer[i];
                raw[2 * i + 1] = (byte) (buffer[i] >> 8);
            }
            out.write(raw, 0, n * channels * 2);
            total += n;
        }
        return total;
    }

    private static int readFully(DataInputStream in, byte[] buffer, int length) throws IOException {
        int off = 0;
        while (off < length) {
            int n = in.read(buffer, off, length - off);
            if (n < 0) {
                break;
            }
            off += n;
        }
        return off;
    }

    /** Sets channels and rate from the header and returns the data length, or -1 for "to the end". */
    private long readWavHeader(DataInputStream in) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        if (!"RIFF".equals(new String(id, "US-ASCII"))) {
            throw new IOException("not a RIFF file");
        }
        readIntLE(in);
        in.readFully(id);
        if (!"WAVE".equals(new String(id, "US-ASCII"))) {
            throw new IOException("not a WAVE file");
        }
        boolean haveFormat = false;
        while (true) {
            try {
                in.readFully(id);
            } catch (EOFException e) {
                throw new IOException("no data chunk");
            }
            String chunk = new String(id, "US-ASCII");
            long size = readIntLE(in) & 0xffffffffL;
            if ("fmt ".equals(chunk)) {
                int format = readShortLE(in);
                int ch = readShortLE(in);
                int rate = readIntLE(in);
                readIntLE(in);
                readShortLE(in);
                int bits = readShortLE(in);
                // Only 16-bit PCM is read here, where SoundTouch's WAV reader also takes 8-, 24-
                // and 32-bit data.
                if ((format != 1 && format != 0xfffe) || bits != 16) {
                    throw new IOException("only 16-bit PCM is supported (format " + format + ", " + bits + " bits)");
                }
                skip(in, size - 16 + (size & 1));
                setChannels(ch);
                setSampleRate(rate);
                haveFormat = true;
            } else if ("data".equals(chunk)) {
                if (!haveFormat) {
                    throw new IOException("data before fmt chunk");
                }
                return size == 0 || size == 0xffffffffL ? -1 : size;
            } else {
                skip(in, size + (size & 1));
            }
        }
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                in.readByte();
                s = 1;
            }
            n -= s;
        }
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    private static int readShortLE(DataInputStream in) throws IOException {
        return Short.reverseBytes(in.readShort()) & 0xffff;
    }

    private void writeWavHeader(RandomAccessFile out, long dataBytes) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) channels));
        out.writeInt(Integer.reverseBytes(sampleRate));
        out.writeInt(Integer.reverseBytes(sampleRate * channels * 2));
        out.writeShort(Short.reverseBytes((short) (channels * 2)));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataBytes));
    }

    /** Interleaved float frames: data[start * channels ..] holds frames() frames. */
    static final class Fifo {
        int channels = 1;
        float[] data = new float[0];
        int start;
        int end;

        int frames() {
            return end - start;
        }

        void clear() {
            start = end = 0;
        }

        void append(float[] src, int fromFrame, int frames) {
            ensure(frames);
            System.arraycopy(src, fromFrame * channels, data, end * channels, frames * channels);
            end += frames;
        }

        void append(float[] src, int frames) {
            append(src, 0, frames);
        }

        /** Room for frames more at the end, moving the held frames to the front when needed. */
        void ensure(int frames) {
            if ((end + frames) * channels <= data.length) {
                return;
            }
            int held = frames();
            float[] target = (held + frames) * channels <= data.length ? data
                    : new float[Math.max((held + frames) * channels, data.length * 2)];
            System.arraycopy(data, start * channels, target, 0, held * channels);
            data = target;
            start = 0;
            end = held;
        }

        void consume(int frames) {
            start += frames;
            if (start >= end) {
                start = end = 0;
            }
        }

        void dropTail(int frames) {
            end = Math.max(start, end - frames);
        }
    }

    /**
     * WSOLA: cuts the input into overlapping sequences taken tempo times further apart than they
     * are laid down, each sequence shifted within a seek window to where it best matches the end
     * of the one before, and cross-fades the overlaps.
     */
    static final class Stretcher {
        final Fifo input = new Fifo();
        final int channels;
        final int sequence;
        final int overlap;
        final int seek;
        final float[] mid;
        boolean first = true;
        double skipRest;

        Stretcher(int channels, int sampleRate) {
            this.channels = channels;
            input.channels = channels;
            // Sequence, overlap and seek stay fixed at 40, 8 and 15 ms whatever the tempo, where
            // SoundTouch by default sizes the sequence and seek window from the tempo.
            sequence = sampleRate * 40 / 1000;
            overlap = Math.max(16, sampleRate * 8 / 1000);
            seek = sampleRate * 15 / 1000;
            mid = new float[overlap * channels];
        }

        void process(float tempo, Fifo out) {
            out.channels = channels;
            if (Math.abs(tempo - 1f) < 1e-4f && first) {
                out.append(input.data, input.start, input.frames());
                input.clear();
                return;
            }
            int stride = sequence - overlap;
            double nominal = tempo * stride;
            while (input.frames() >= Math.max(seek + sequence, (int) Math.ceil(skipRest + nominal))) {
                float[] d = input.data;
                int base = input.start * channels;
                int offset = first ? 0 : bestOffset(d, base);
                int at = base + offset * channels;
                out.ensure(stride);
                float[] o = out.data;
                int w = out.end * channels;
                for (int i = 0; i < overlap; i++) {
                    float fadeIn = first ? 1f : (float) i / overlap;
                    for (int c = 0; c < channels; c++) {
                        int k = i * channels + c;
                        o[w + k] = mid[k] * (1f - fadeIn) + d[at + k] * fadeIn;
                    }
                }
                int body = (sequence - 2 * overlap) * channels;
                System.arraycopy(d, at + overlap * channels, o, w + overlap * channels, body);
                out.end += stride;
                System.arraycopy(d, at + stride * channels, mid, 0, overlap * channels);
                first = false;
                skipRest += nominal;
                int skip = (int) skipRest;
                skipRest -= skip;
                input.consume(skip);
            }
        }

        /** The shift within the seek window whose start correlates best with the held overlap. */
        private int bestOffset(float[] d, int base) {
            int best = 0;
            double bestScore = -Double.MAX_VALUE;
            for (int off = 0; off < seek; off++) {
                int at = base + off * channels;
                double corr = 0;
                double norm = 0;
                for (int k = 0; k < overlap * channels; k++) {
                    float v = d[at + k];
                    corr += mid[k] * v;
                    norm += v * v;
                }
                double score = corr / Math.sqrt(norm + 1e-9);
                if (score > bestScore) {
                    bestScore = score;
                    best = off;
                }
            }
            return best;
        }
    }

    /** Plays the input back rate times faster by linear interpolation. */
    static final class Resampler {
        final Fifo input = new Fifo();
        final int channels;
        double position;

        Resampler(int channels) {
            this.channels = channels;
            input.channels = channels;
        }

        /**
         * No anti-alias low-pass filter runs before the interpolation, unlike SoundTouch's rate
         * transposer, so when the pitch is raised, frequencies above the new Nyquist limit fold
         * back into the output.
         */
        void process(float rate, Fifo out) {
            out.channels = channels;
            if (rate == 1f && position == 0) {
                out.append(input.data, input.start, input.frames());
                input.clear();
                return;
            }
            float[] d = input.data;
            int base = input.start * channels;
            int frames = input.frames();
            while (position + 1 < frames) {
                int i = (int) position;
                float t = (float) (position - i);
                out.ensure(1);
                int w = out.end * channels;
                for (int c = 0; c < channels; c++) {
                    float a = d[base + i * channels + c];
                    float b = d[base + (i + 1) * channels + c];
                    out.data[w + c] = a + (b - a) * t;
                }
                out.end++;
                position += rate;
            }
            int used = Math.min((int) position, frames);
            input.consume(used);
            position -= used;
        }
    }
}
