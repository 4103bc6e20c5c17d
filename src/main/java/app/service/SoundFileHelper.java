/*
 * Turns raw PCM into WAV, decodes a compressed audio file into PCM, and strips the header back off
 * a WAV file. WavHeader writes the 44-byte header for 16-bit PCM in little-endian order. pcmToWav
 * fills it from the PCM file's size and writes it ahead of the copied PCM bytes. decodeToPcm
 * drives MediaExtractor and MediaCodec in one loop, feeding compressed samples and collecting
 * output in a growing ByteBuffer. readAudioData drops a 44-byte header, the size toBytes produces.
 */
package app.service;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class SoundFileHelper {
    /**
     * Field order follows the RIFF/WAVE layout; toBytes writes them in exactly this order.
     */
    public static class WavHeader {
        public final char[] riffId = new char[]{'R', 'I', 'F', 'F'};
        public int fileSize;
        public char[] waveId = new char[]{'W', 'A', 'V', 'E'};
        public char[] fmtId = new char[]{'f', 'm', 't', ' '};
        public int fmtChunkSize;
        public short audioFormat;
        public short channels;
        public int sampleRate;
        public int byteRate;
        public short blockAlign;
        public short bitsPerSample;
        public char[] dataId = new char[]{'d', 'a', 't', 'a'};
        public int dataSize;

        /**
         * Writes only the low byte of each char, which covers the ASCII chunk ids.
         */
        public final void writeChars(ByteArrayOutputStream bos, char[] value) {
            for (char c : value) {
                bos.write(c);
            }
        }

        /**
         * Little-endian: the shifts move each byte down to the low position before the cast, so
         * 16000 (0x3E80) is written as 80 3E 00 00.
         */
        public final void writeInt(ByteArrayOutputStream bos, int value) throws IOException {
            byte[] bs = new byte[4];
            bs[3] = (byte) (value >> 24);
            bs[2] = (byte) (value << 8 >> 24);
            bs[1] = (byte) (value << 16 >> 24);
            bs[0] = (byte) (value << 24 >> 24);
            bos.write(bs);
        }

        /**
         * Writes the low 16 bits little-endian; 16 is written as 10 00.
         */
        public final void writeShort(ByteArrayOutputStream bos, int value) throws IOException {
            byte[] bs = new byte[2];
            bs[1] = (byte) (value << 16 >> 24);
            bs[0] = (byte) (value << 24 >> 24);
            bos.write(bs);
        }

        /**
         * Produces 4+4+4+4+4+2+2+4+4+2+2+4+4 = 44 bytes, which pcmToWav checks.
         */
        public byte[] toBytes() throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            writeChars(bos, riffId);
            writeInt(bos, fileSize);
            writeChars(bos, waveId);
            writeChars(bos, fmtId);
            writeInt(bos, fmtChunkSize);
            writeShort(bos, audioFormat);
            writeShort(bos, channels);
            writeInt(bos, sampleRate);
            writeInt(bos, byteRate);
            writeShort(bos, blockAlign);
            writeShort(bos, bitsPerSample);
            writeChars(bos, dataId);
            writeInt(bos, dataSize);

            bos.flush();

            byte[] r = bos.toByteArray();

            bos.close();

            return r;
        }
    }

    /**
     * pcm文件转wav文件
     *
     * @param inFilename  源文件路径
     * @param outFilename 目标文件路径
     */
    public static boolean pcmToWav(String inFilename, String outFilename, int channel, int sampleRate, boolean del) {
        // Returns false if the input is missing or the header cannot be built, and also if writing
        // fails. The source is deleted only when del is set and the copy succeeded.
        FileInputStream in;
        FileOutputStream out;
        long totalAudioLen = 0;
        long totalDataLen;

        File file = new File(inFilename);
        if (!file.exists()) {
            return false;
        }

        totalAudioLen = file.length();
        // The RIFF size counts everything after its own 8 bytes, so it is 44 - 8 = 36 header bytes
        // plus the data; 32000 PCM bytes give 32036.
        totalDataLen = totalAudioLen + 36;

        WavHeader wavHeader = new WavHeader();
        wavHeader.fileSize = (int) totalDataLen;
        wavHeader.fmtChunkSize = 16;
        wavHeader.bitsPerSample = 16;
        wavHeader.channels = (short) channel;
        wavHeader.audioFormat = 1;
        wavHeader.sampleRate = sampleRate;
        // With 16-bit samples, mono gives blockAlign 2 and byteRate 2 * 16000 = 32000 bytes per
        // second.
        wavHeader.blockAlign = (short) (wavHeader.channels * wavHeader.bitsPerSample / 8);
        wavHeader.byteRate = wavHeader.blockAlign * wavHeader.sampleRate;
        wavHeader.dataSize = (int) totalAudioLen;//pcm文件的大小
        byte[] header;
        try {
            header = wavHeader.toBytes();
        } catch (IOException e) {
            Log.d("PcmToWav", e.getMessage());
            return false;
        }

        if (header.length != 44) { //WAV 头文件为44字节
            return false;
        }

        File saveFile = new File(outFilename);
        // An existing output is removed first so the header and data start a new file.
        if (saveFile.exists())
            saveFile.delete();

        int BUFFER_SIZE = 4096;
        OutputStream os = null;
        InputStream is = null;
        try {
            byte[] data = new byte[BUFFER_SIZE];
            out = new FileOutputStream(outFilename);
            os = new BufferedOutputStream(out);
            os.write(header, 0, header.length);

            in = new FileInputStream(inFilename);
            is = new BufferedInputStream(in);
            // Copies the PCM bytes unchanged after the header in 4096-byte chunks until read
            // returns -1.
            int size = is.read(data);
            while (size != -1) {
                os.write(data, 0, size);
                size = is.read(data);
            }

            is.close();
            os.close();
        } catch (IOException e) {
            Log.d("PcmToWav", e.getMessage());
            // Closes whichever streams were opened before the failure; the source file is kept.
            CloseUtils.closeIOQuietly(is, os);
            return false;
        }
        if (del) {
            file.delete();
        }
        Log.i("PcmToWav", "makePCMFileToWAVFile  success!" + new SimpleDateFormat("yyyy-MM-dd hh:mm").format(new Date()));
        return true;
    }

    public static boolean pcmToWavDefault(String inputPath, String wavPath, boolean del) {
        // Assumes mono PCM at 16000 Hz, with 16 bits per sample fixed inside pcmToWav.
        return pcmToWav(inputPath, wavPath, 1, 16000, del);
    }


    /**
     * Returns null only for a null path. Otherwise it decodes the first audio track and returns
     * the bytes collected until end of stream or the expected frame count.
     */
    public static byte[] decodeToPcm(String path) throws IOException {
        if (path == null) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        int fileSize;
        MediaFormat mediaFormat = null;
        int channel;
        int frequency;
        File file = new File(path);
        fileSize = (int) file.length();
        extractor.setDataSource(path);
        int numTracks = extractor.getTrackCount();
        // Stops at the first track whose MIME starts with "audio/". If none does, mediaFormat
        // holds the last track's format and no track is selected.
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            mediaFormat = format;
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                break;
            }
        }
        channel = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        frequency = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        float totalTime = mediaFormat.getLong(MediaFormat.KEY_DURATION) / (float) 1000000;
        // Expected PCM frames are duration times sample rate, rounded: 3.5 s at 44100 Hz gives
        // 154350 frames.
        int pcmFrameSize = (int) (totalTime * frequency + 0.5f);
        MediaCodec codec = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        codec.configure(mediaFormat, null, null, 0);
        codec.start();
        // The buffer arrays are indexed by the codec's buffer indices and must be refetched when
        // the output set changes.
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
        final long kTimeOutUs = 100;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;
        int sampleSize = 0;
        ByteBuffer pcmData = ByteBuffer.allocate(1048576);
        // True only until the first input sample is queued.
        Boolean hasSkip = true;

        byte[] out = null;
        int outlen = 0;
        do {
            //feed one input sample
            int inputBufIndex = codec.dequeueInputBuffer(kTimeOutUs);
            if (!sawInputEOS && inputBufIndex >= 0) {
                int sampleSize2 = extractor.readSampleData(codecInputBuffers[inputBufIndex], 0);

                // For AAC, a first sample of exactly 2 bytes is queued as an empty buffer, so the
                // decoder never sees it, though its size still counts toward sampleSize.
                if (hasSkip && mediaFormat.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC) && sampleSize2 == 2) {
                    //skip first 2 bytes
                    codec.queueInputBuffer(inputBufIndex, 0, 0, extractor.getSampleTime(), 0);
                    extractor.advance();
                    sampleSize += sampleSize2;
                    hasSkip = false;
                } else if (sampleSize2 < 0) {
                    sawInputEOS = true;
                    codec.queueInputBuffer(inputBufIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    hasSkip = false;
                } else {
                    long presentationTimeUs = extractor.getSampleTime();
                    codec.queueInputBuffer(inputBufIndex, 0, sampleSize2, presentationTimeUs, 0);
                    extractor.advance();
                    // sampleSize totals the compressed bytes fed so far and is used below to
                    // project the final PCM size.
                    sampleSize += sampleSize2;

                    hasSkip = false;
                }
            }
            //get decoded pcm data
            int outputBufIndex = codec.dequeueOutputBuffer(info, kTimeOutUs);
            int remainS;
            if (outputBufIndex >= 0 && info.size > 0) {
                // had decoded output data
                if (outlen < info.size) {
                    out = new byte[info.size];
                    outlen = info.size;
                }
                codecOutputBuffers[outputBufIndex].get(out, 0, info.size);
                codecOutputBuffers[outputBufIndex].clear();
                if (pcmData.remaining() < info.size) {
                    //add more memory to ByteBuffer
                    int position = pcmData.position();
                    remainS = info.size + 5 * 1024 * 1024;
                    // Projects the final size from output per compressed byte, plus 20%. For
                    // example, 1 MB decoded from 100 KB of a 1 MB file gives 12 MB, so 11 MB are
                    // added because that exceeds info.size plus 5 MB.
                    int estimateSize = (int) (position * (fileSize * 1.0 / sampleSize) * 1.2);

                    if (estimateSize - position > info.size + 5 * 1024 * 1024) {
                        remainS = estimateSize - position;
                    }
                    ByteBuffer bufferTmp = null;
                    int i = 10;
                    // Tries the same size up to 10 times; if every attempt runs out of memory, the
                    // loop ends and only what was already decoded is returned.
                    while (i > 0) {
                        try {
                            bufferTmp = ByteBuffer.allocate(position + remainS);
                            break;
                        } catch (OutOfMemoryError er) {
                            i--;
                        }
                    }
                    if (i == 0) {
                        break;
                    }
                    // rewind copies the whole old buffer from index 0; restoring the position lets
                    // later writes continue right after the decoded bytes.
                    pcmData.rewind();
                    bufferTmp.put(pcmData);
                    pcmData = null;
                    bufferTmp.position(position);
                    pcmData = bufferTmp;
                }

                pcmData.put(out, 0, info.size);
                codec.releaseOutputBuffer(outputBufIndex, false);
            } else if (outputBufIndex >= 0) {
                codec.releaseOutputBuffer(outputBufIndex, false);
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Output buffers are now valid -
                codecOutputBuffers = codec.getOutputBuffers();
            }
            // Frames decoded so far assume 2 bytes per sample per channel; stereo uses 4 bytes per
            // frame.
            remainS = pcmData.position() / (channel * 2);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || remainS >= pcmFrameSize) {
                sawOutputEOS = true;
            }
        } while (!sawOutputEOS);

        // flip sets the limit to the number of bytes written, so the returned copy excludes the
        // unused capacity.
        pcmData.flip();
        byte[] pcm = new byte[pcmData.limit() - 0];
        pcmData.get(pcm);
        byte[] arrayCopy = Arrays.copyOfRange(pcmData.array(), 0, pcmData.limit());
        codec.stop();
        codec.release();
        extractor.release();
        return arrayCopy;
    }


    private static final int WAV_HEAD_LEN = 44;
    /**
     * Returns null if the file does not exist. Otherwise it returns everything after the first 44
     * bytes, which assumes the header has no extra chunks. A file shorter than 44 bytes makes
     * copyOfRange throw.
     */
    public static byte[] readAudioData(String filename) {
        File file = new File(filename);
        if (!file.exists()) {
            return null;
        }
        byte[] fileBytes = FileUtils.readFileBytes(file);
        byte[] arrayCopy = Arrays.copyOfRange(fileBytes, WAV_HEAD_LEN, fileBytes.length);
        return arrayCopy;
    }

}
