package lib.audio.process;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.github.junyuecao.soundtouch.SoundTouch;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Changes the tempo and pitch of a 16-bit PCM WAV file through SoundTouch and writes a WAV of the
 * same format. execute() does the work on the calling thread; the callback runs on the main thread
 * once the output file is complete. A file that can't be read or written is logged and the
 * callback is not called.
 */
public class VoiceProcessTask {

    private static final String TAG = "VoiceProcessTask";
    private static final int BLOCK_FRAMES = 4096;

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
        try {
            process(params);
        } catch (IOException e) {
            Log.e(TAG, "processing " + params.inFilePath + " failed", e);
            return;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onCompleted);
        }
    }

    private void process(Params params) throws IOException {
        byte[] wav = readAll(new File(params.inFilePath));
        ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 12 || in.getInt(0) != 0x46464952 || in.getInt(8) != 0x45564157) {
            throw new IOException("not a WAV file");
        }
        // Walk the chunks after "RIFF....WAVE" for "fmt " and "data".
        int channels = 0, sampleRate = 0, bits = 0, dataStart = -1, dataLength = 0;
        int pos = 12;
        while (pos + 8 <= wav.length) {
            int id = in.getInt(pos);
            int size = in.getInt(pos + 4);
            if (id == 0x20746d66) {
                channels = in.getShort(pos + 10);
                sampleRate = in.getInt(pos + 12);
                bits = in.getShort(pos + 22);
            } else if (id == 0x61746164) {
                dataStart = pos + 8;
                dataLength = Math.min(size < 0 ? Integer.MAX_VALUE : size, wav.length - dataStart);
                break;
            }
            pos += 8 + size + (size & 1);
        }
        if (dataStart < 0 || bits != 16 || channels < 1) {
            throw new IOException("only 16-bit PCM WAV is supported");
        }

        SoundTouch soundTouch = new SoundTouch();
        soundTouch.setChannels(channels);
        soundTouch.setSampleRate(sampleRate);
        soundTouch.setTempo(params.tempo);
        soundTouch.setPitchSemiTones(params.pitch);

        File outFile = new File(params.outFilePath);
        File parent = outFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File tmp = new File(params.outFilePath + ".part");
        int written = 0;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp))) {
            out.write(new byte[44]);
            short[] block = new short[BLOCK_FRAMES * channels];
            short[] received = new short[BLOCK_FRAMES * channels];
            int totalSamples = dataLength / 2;
            in.position(dataStart);
            for (int done = 0; done < totalSamples; ) {
                int n = Math.min(block.length, totalSamples - done);
                in.asShortBuffer().get(block, 0, n);
                in.position(in.position() + n * 2);
                done += n;
                soundTouch.putSamples(block, n / channels);
                written += drain(soundTouch, received, channels, out);
            }
            soundTouch.flush();
            written += drain(soundTouch, received, channels, out);
        }
        soundTouch.release();

        writeHeader(tmp, channels, sampleRate, written);
        if (outFile.exists()) {
            outFile.delete();
        }
        if (!tmp.renameTo(outFile)) {
            throw new IOException("can't write " + outFile);
        }
    }

    /** Moves every sample SoundTouch has ready into out; returns the bytes written. */
    private static int drain(SoundTouch soundTouch, short[] buffer, int channels, OutputStream out) throws IOException {
        int bytes = 0;
        int frames;
        byte[] raw = new byte[buffer.length * 2];
        while ((frames = soundTouch.receiveSamples(buffer, buffer.length / channels)) > 0) {
            int n = frames * channels;
            ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(buffer, 0, n);
            out.write(raw, 0, n * 2);
            bytes += n * 2;
        }
        return bytes;
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }

    private static void writeHeader(File file, int channels, int sampleRate, int dataLength) throws IOException {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.putInt(0x46464952).putInt(36 + dataLength).putInt(0x45564157)
                .putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16)
                .putInt(0x61746164).putInt(dataLength);
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "rw")) {
            raf.write(h.array());
        }
    }
}
