/*
 * Decodes the first audio track of a source file to raw PCM on a background thread and writes the
 * decoded bytes to an output file, optionally limited to a millisecond range. start() copies the
 * current paths, listener and range into a new DecodeTask and runs it on its own thread. run()
 * calls prepare() to open the extractor, read the duration, start a decoder and recreate the
 * output file, then calls decode() to feed samples in and drain PCM out until end of stream, and
 * always ends in release(). Listener callbacks run on that decode thread.
 */
package com.mivivel.business.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 将音频文件解码为pcm并写入输出文件
 */

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class TransPCMHandler {
    private static final String TAG = TransPCMHandler.class.getSimpleName();
    private String srcFile, outFile;
    private OnProgressListener listener;
    /**
     * Bounds of the decode range in ms; every check uses "> 0", so -1, 0 or any negative value
     * means no bound on that side.
     */
    private long rangeStart = -1, rangeEnd = -1;//ms
    /**
     * Task made by the latest start(); null before the first start, which makes getPcmData()
     * return null.
     */
    private DecodeTask task;

    public TransPCMHandler(String srcFile, String outFile) {
        this(srcFile, outFile, null);
    }

    public TransPCMHandler(String srcFile, String outFile, OnProgressListener listener) {
        this(srcFile, outFile, -1, -1, listener);
    }

    /**
     * Range values are only stored here and are read when start() builds the task, so they can
     * still be changed with setRangeTime before start().
     */
    public TransPCMHandler(String srcFile, String outFile, long rangeStart, long rangeEnd, OnProgressListener listener) {
        this.srcFile = srcFile;
        this.outFile = outFile;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.listener = listener;
    }

    /**
     * 创建文件
     *
     * @param isRecreate 如果已存在文件是否删除重建
     */
    private static boolean createFile(String pathName, boolean isRecreate) {
        // Returns false for a null or empty path, otherwise true unless an exception is thrown;
        // the boolean results of delete(), mkdirs() and createNewFile() are not checked.
        if (TextUtils.isEmpty(pathName)) {
            return false;
        }
        boolean b = false;
        try {
            File file = new File(pathName);
            // An existing file is left untouched unless isRecreate is set.
            if (file.exists()) {
                if (isRecreate) {
                    file.delete();
                    file.createNewFile();
                }
            } else {
                // A bare file name has no parent, so getParentFile() returns null and the
                // resulting NullPointerException lands in the catch, giving false.
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            }
            b = true;
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    /**
     * Takes one chunk from the head of the task's queue, or null when the queue is empty.
     */
    public byte[] getPcmData() {
        return task == null ? null : task.getRawFrame();
    }

    public void setListener(OnProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Affects only tasks made by later start() calls; a task that is already running keeps the
     * range it was given.
     */
    public void setRangeTime(long rangeStart, long rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    /**
     * Each call makes a new task and thread and replaces the task reference; an earlier task keeps
     * decoding on its own thread.
     */
    public void start() {
        task = new DecodeTask(srcFile, outFile, listener);
        task.setRangeTime(rangeStart, rangeEnd);
        new Thread(task).start();
    }


    public interface OnProgressListener {
        void onStart();

        /**
         * Both values are in ms: the first is the total, the second the position reached.
         */
        void onProgress(int totalDuration, int playDuration);

        void onSuccess();

        void onFail();
    }

    public static class DecodeTask implements Runnable {
        /**
         * MediaCodec dequeue timeouts are in microseconds, so each wait lasts at most 5 ms.
         */
        private static final long TIME_OUT = 5000;
        private MediaExtractor extractor;
        private MediaCodec codec;
        /**
         * Track length in ms, from KEY_DURATION (microseconds) divided by 1000, or from
         * MediaPlayer.getDuration() when that fails.
         */
        private int duration = 0;
        private String srcFile, outFile;
        private OutputStream outputStream;
        private Queue<byte[]> rawQueue;
        private OnProgressListener listener;
        private long rangeStart, rangeEnd;//ms
        /**
         * Wall-clock time of the previous output buffer, used only to log the gap between decoded
         * buffers.
         */
        public long last;

        public DecodeTask(String srcFile, String outFile, OnProgressListener listener) {
            this.srcFile = srcFile;
            this.outFile = outFile;
            this.listener = listener;
            rawQueue = new LinkedBlockingQueue<>();
        }

        /**
         * Interleaves one input step and one output step per pass, so the decoder is fed and
         * drained alternately until it flags end of stream on output.
         */
        private void decode() {
            final MediaCodec codec = this.codec;
            final MediaExtractor extractor = this.extractor;
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean isInputEos = false;
            boolean isOutputEos = false;
            Log.d(TAG, "loopDecode   start");
            if (rangeStart > 0) {
                // The extractor takes microseconds, so a rangeStart of 1500 ms seeks to 1500000
                // µs; the nearest sync sample can lie on either side of that point, so output may
                // begin slightly off rangeStart.
                extractor.seekTo(rangeStart*1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            do {
                // Reset on every pass; it holds the time of the sample read in this pass and is
                // used for the rangeEnd check.
                long time=0L;
                if (!isInputEos) {
                    int inputIndex = codec.dequeueInputBuffer(TIME_OUT);
                    if (inputIndex >= 0) {
                        ByteBuffer buffer = inputBuffers[inputIndex];
                        // At the end of the track readSampleData returns a negative size and
                        // getSampleTime returns -1, which becomes time 0, so only the size check
                        // ends the input there.
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        long presentationTimeUs = extractor.getSampleTime();
                        time= presentationTimeUs/1000;
                        Log.d(TAG, "loopDecode  readSampleData end sampleSize  " + sampleSize + "    buffer.capacity()=" + buffer.capacity());
                        Log.d(TAG, "loopDecode  readSampleData end timestamp" + time);
                        // With rangeEnd 3000, a sample at 3020000 µs gives time 3020 > 3000 and is
                        // turned into end of input; samples already queued are still decoded.
                        if (rangeEnd > 0 && time > rangeEnd) {
                            sampleSize = -1;
                        }
                        if (sampleSize <= 0) {
                            // End of input is an empty buffer carrying only the flag; the codec
                            // answers later with an output buffer flagged the same way.
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            isInputEos = true;
                        } else {
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                            // The extractor moves to the next sample only after the current one
                            // was queued, so a pass that found no free input buffer reads the same
                            // sample again next time.
                            extractor.advance();
                        }
                    }

                }

                if (!isOutputEos) {
                    int outputIndex = codec.dequeueOutputBuffer(info, TIME_OUT);
                    switch (outputIndex) {
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            codec.getOutputFormat();
                            break;
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            // Output indices refer to the newest array, so the local array must be
                            // replaced before any later index is used.
                            outputBuffers = codec.getOutputBuffers();
                            Log.d(TAG, "dequeueOutputBuffer INFO_OUTPUT_BUFFERS_CHANGED!");
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            Log.d(TAG, "dequeueOutputBuffer timed out!");
                            break;
                        default:
                            if(last==0){
                                last=System.currentTimeMillis();
                            }
                            long now=System.currentTimeMillis();
                            Log.d(TAG, "解码时间："+(now-last)+" info.size  "+info.size);
                            last=now;
                            ByteBuffer outBuffer = outputBuffers[outputIndex];
                            // The chunk is sized to the valid byte count of this buffer so that
                            // only decoded PCM is written.
                            byte[] chunk = new byte[info.size];
                            outBuffer.get(chunk, 0, info.size);
                            // The buffer goes back to the codec right after copying so it can be
                            // refilled while the chunk is written.
                            codec.releaseOutputBuffer(outputIndex, true);
                            try {
                                // A failed write stops decoding and is reported through onFail.
                                outputStream.write(chunk);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                            if (listener != null) {
                                // Example with rangeStart 1500 and rangeEnd 3000: a buffer at
                                // 2000000 µs reports onProgress(3000, 500); with no range and
                                // duration 60000 it reports onProgress(60000, 2000).
                                listener.onProgress(rangeEnd > 0 ? (int) rangeEnd : duration, (int)(rangeStart > 0 ? info.presentationTimeUs / 1000 - rangeStart : info.presentationTimeUs / 1000));
                            }
                            break;
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                        isOutputEos = true;
                        // The stream is closed here only when a listener is set; otherwise
                        // release() closes it.
                        if (listener!=null){
                            try {
                                outputStream.close();
                                // onSuccess is skipped when close() throws, and the exception is
                                // only printed.
                                listener.onSuccess();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } while (!isOutputEos);
        }

        private void output() {
            final MediaCodec codec = this.codec;
            final MediaExtractor extractor = this.extractor;
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean isInputEos = false;
            boolean isOutputEos = false;
            if (rangeStart > 0) {
                extractor.seekTo(rangeStart*1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            do {
                long time=0L;
                if (!isInputEos) {
                    int inputIndex = codec.dequeueInputBuffer(TIME_OUT);
                    if (inputIndex >= 0) {
                        ByteBuffer buffer = inputBuffers[inputIndex];
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        long presentationTimeUs = extractor.getSampleTime();
                        time=presentationTimeUs/1000;
                        if (rangeEnd > 0 && time > rangeEnd) {
                            sampleSize = -1;
                        }
                        if (sampleSize <= 0) {
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            isInputEos = true;
                        } else {
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                            extractor.advance();
                        }
                    }
                }
                if (!isOutputEos) {
                    int outputIndex = codec.dequeueOutputBuffer(info, TIME_OUT);
                    switch (outputIndex) {
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            break;
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            outputBuffers = codec.getOutputBuffers();
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            break;
                        default:
                            ByteBuffer outBuffer = outputBuffers[outputIndex];
                            byte[] chunk = new byte[1024];
                            outBuffer.get(chunk, 0, info.size);
                            codec.releaseOutputBuffer(outputIndex, true);
                            try {
                                outputStream.write(chunk);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (listener != null) {
                                listener.onProgress(rangeEnd > 0 ? (int) rangeEnd : duration, (int)(rangeStart > 0 ? time-rangeStart : time));
                                listener.onSuccess();
                            }
                            break;
                    }

                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                        isOutputEos = true;
                    }
                }
            } while (!isOutputEos);
        }

        /**
         * Picks the first track whose MIME type starts with "audio"; when there is none, codec
         * stays null, decode() then throws NullPointerException, and run() catches it and reports
         * onFail.
         */
        private void prepare() throws IOException {
            extractor = new MediaExtractor();
            extractor.setDataSource(srcFile);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(mime) && mime.startsWith("audio")) {
                    extractor.selectTrack(i);
                    try {
                        // If the key is missing or stored as a long, getInteger throws and the
                        // duration is taken from a MediaPlayer instead.
                        duration = format.getInteger(MediaFormat.KEY_DURATION) / 1000;
                    } catch (Exception e) {
                        e.printStackTrace();
                        //尝试通过MediaPlayer获取音频时长
                        MediaPlayer player = new MediaPlayer();
                        try {
                            player.setDataSource(srcFile);
                            player.prepare();
                            duration = player.getDuration();
                        } finally {
                            // The player is released even if setDataSource or prepare throws; that
                            // exception then leaves prepare() and reaches run().
                            player.release();
                        }
                    }
                    codec = MediaCodec.createDecoderByType(mime);
                    // Configured without a surface or crypto, so the decoder produces byte buffers
                    // that can be copied out.
                    codec.configure(format, null, null, 0);
                    codec.start();
                    break;
                }
            }
            // The output file is deleted and recreated before the stream opens, so a new run never
            // appends to an earlier result.
            createFile(outFile, true);
            outputStream = new DataOutputStream(new FileOutputStream(outFile));
        }

        private void pushAvFrame(byte[] frame) {
            if (frame != null) {
                int size = rawQueue.size();
                while (size > 10) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    size = rawQueue.size();
                }
                synchronized (rawQueue) {
                    rawQueue.offer(frame);
                }

            }
        }

        /**
         * Each field is nulled after release, so a second call does nothing; closing a stream that
         * decode() already closed has no effect on a file stream.
         */
        private void release() {
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
            }
        }

        /**
         * The size check is made outside the lock, so poll() may still return null if another
         * thread took the last chunk in between.
         */
        public byte[] getRawFrame() {
            if (rawQueue.size() > 0) {
                byte[] poll;
                synchronized (rawQueue) {
                    poll = rawQueue.poll();
                }
                return poll;
            }
            return null;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onStart();
            }
            boolean init = false;
            // init turns true only after prepare() succeeds and is cleared again if decode()
            // throws, so a failure in either step produces onFail rather than onSuccess.
            try {
                prepare();
                init = true;
                decode();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                init = false;
            } finally {
                release();
            }
            // onFail fires when prepare() or decode() threw.
            if (!init && listener != null) {
                listener.onFail();
            }
        }


        /**
         * Must be called before run() starts, because decode() reads the range only when it seeks
         * and on each input step.
         */
        public void setRangeTime(long rangeStart, long rangeEnd) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }
    }
}
