/*
 * Converts raw 16-bit PCM files to WAV by writing a 44-byte RIFF header before the samples, reads
 * WAV files back as PCM by dropping those 44 bytes, and decodes compressed audio files to PCM
 * bytes with MediaExtractor and MediaCodec. AudioWaveHeader holds the header fields and writes
 * them little-endian in canonical order. converPcmToWav fills the header from the PCM file size,
 * the channel count and the sample rate. readAsBytes decodes the first audio track into a growable
 * ByteBuffer. It stops at end of stream, at the frame count implied by the track duration, or when
 * a larger buffer cannot be allocated.
 */
package com.mivivel.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.FileIOUtils;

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

public class AudioPCMConvertUtils {

    /**
     * 原始pcm格式转换成wav格式
     *
     * @param inPcmFileName  原始pcm文件路径
     * @param outWavFileName 转换后wav文件路径
     * @param channels       通道数
     * @param samplesRate    采样率
     * @param deleteAfter    是否删除原始文件
     * @return 是否转换成功
     */
    public static boolean converPcmToWav(String inPcmFileName, String outWavFileName, int channels, int samplesRate, boolean deleteAfter) {
        File pcmFile = new File(inPcmFileName);
        if (!pcmFile.exists()) {
            return false;
        }

        // The int cast limits usable PCM sizes to below 2 GiB, which the 32-bit RIFF size fields
        // also require.
        int pcmSize = (int) pcmFile.length();
        int sampleRate = samplesRate;
        int channelCount = channels;

        AudioWaveHeader header = new AudioWaveHeader();
        // The RIFF size counts everything after its own first 8 bytes. For example, 32000 bytes of
        // PCM give 32000 + 36 = 32036.
        header.fileLength = pcmSize + (44 - 8);
        header.FmtHdrLeth = 16;
        // Sample width is always 16 bits, so the input must be 16-bit PCM whatever its real
        // format.
        header.BitsPerSample = 16;
        header.Channels = (short) channelCount;
        // Format tag 1 marks uncompressed integer PCM.
        header.FormatTag = 0x0001;
        header.SamplesPerSec = sampleRate;
        // BlockAlign is the bytes per frame: 2 for mono, 4 for stereo. For the mono 16000 Hz
        // default, AvgBytesPerSec = 2 × 16000 = 32000.
        header.BlockAlign = (short) (header.Channels
                * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        header.DataHdrLeth = pcmSize;

        byte[] h;
        try {
            h = header.getHeader();
        } catch (IOException e1) {
            Log.d("PcmToWav", e1.getMessage());
            return false;
        }

        // Field sizes sum to 4+4+4+4+4+2+2+4+4+2+2+4+4 = 44, so any other length means the header
        // was built wrongly.
        if (h.length != 44) // WAV标准，头部应该是44字节
            return false;

        //先删除目标文件
        File destFile = new File(outWavFileName);
        if (destFile.exists())
            destFile.delete();

        //合成所有的pcm文件的数据，写到目标文件
        OutputStream bos = null;
        InputStream ins = null;
        try {
            byte[] buffer = new byte[1024 * 4];

            bos = new BufferedOutputStream(new FileOutputStream(outWavFileName));
            // The header goes first so the data chunk begins at byte 44, where readWavAsPcmBytes
            // expects it.
            bos.write(h, 0, h.length);

            ins = new BufferedInputStream(new FileInputStream(pcmFile));
            int size = ins.read(buffer);
            while (size != -1) {
                bos.write(buffer, 0, size);
                size = ins.read(buffer);
            }
            // Closing here flushes the buffered output before success is reported. The quiet close
            // in finally then covers the exception path.
            ins.close();
            bos.close();
        } catch (IOException e) {
            // On failure, the partial WAV file is left in place and the source PCM file is kept.
            Log.d("PcmToWav", e.getMessage());
            return false;
        } finally {
            CloseUtils.closeIOQuietly(ins, bos);
        }

        // The source is deleted only after a complete write.
        if (deleteAfter) {
            pcmFile.delete();
        }

        // The timestamp, with a 12-hour "hh" field, is used only in the log line.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String str = sdf.format(curDate);

        Log.i("PcmToWav", "makePCMFileToWAVFile  success!" + str);

        return true;
    }

    /**
     * 原始pcm格式转换成wav格式, 默认单声道，16000采样率
     *
     * @param inPcmFileName  原始pcm文件路径
     * @param outWavFileName 转换后wav文件路径
     * @param deleteAfter    是否删除原始文件
     * @return 是否转换成功
     */
    public static boolean converPcmToWav(String inPcmFileName, String outWavFileName, boolean deleteAfter) {
        // Defaults to mono at 16000 Hz.
        return converPcmToWav(inPcmFileName, outWavFileName, 1, 16000, deleteAfter);
    }

    /**
     * 转换成字节数组
     */
    public static byte[] readWavAsPcmBytes(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        } else {
            // The whole file is read into memory. A file shorter than 44 bytes makes copyOfRange
            // throw IllegalArgumentException.
            byte[] buffer = FileIOUtils.readFile2BytesByStream(file);
            // The 44-byte WAV header that converPcmToWav writes is dropped.
            buffer = Arrays.copyOfRange(buffer, 44, buffer.length);
            return buffer;
        }
    }

    /**
     * 读字节
     */
    public static byte[] readAsBytes(String audioFile) throws IOException {
        if (audioFile == null) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
        // The compressed file size is used only to estimate how large the PCM buffer will grow.
        int bytesMaxCount = (int) new File(audioFile).length();

        extractor.setDataSource(audioFile);

        int trackCount = extractor.getTrackCount();
        MediaFormat mediaFormat = null;
        // Selects the first track whose MIME type starts with "audio/".
        for (int i = 0; i < trackCount; i++) {
            mediaFormat = extractor.getTrackFormat(i);
            if (mediaFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                break;
            }
        }

        int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        long duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
        // Expected frame count, rounded: for example, 2,500,000 µs at 44100 Hz gives 110250
        // frames. It serves as a stop limit below.
        int numSamples = (int) (duration / 1e6f * sampleRate + 0.5f);

        decoder = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        decoder.configure(mediaFormat, null, null, 0);
        decoder.start();

        // These older array-based buffer APIs require refreshing the output array when
        // INFO_OUTPUT_BUFFERS_CHANGED is returned, which happens below.
        ByteBuffer[] codecInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = decoder.getOutputBuffers();


        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // buffer to hold all pcm audio data
        ByteBuffer buffer = ByteBuffer.allocate(1048576);

        // loop until the end of the input file has been reached
        boolean isEncounterFirst = true;
        byte[] outBytes = null;
        int sLength = 0;
        boolean endOfInputFile = false;
        int byteSum = 0;
        do {
            // Short 100 µs timeouts keep the loop alternating between feeding input and draining
            // output instead of blocking on either.
            int inputBufIndex = decoder.dequeueInputBuffer(100);
            if (!endOfInputFile && inputBufIndex >= 0) {
                // a new input buffer is available, so fill it with data
                // from the input file
                ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                int sampleSize = extractor.readSampleData(dstBuf, 0);
                // A 2-byte first AAC sample is queued as an empty buffer and skipped, but it still
                // counts toward byteSum.
                if (isEncounterFirst && mediaFormat.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC) && sampleSize == 2) {
                    decoder.queueInputBuffer(inputBufIndex, 0, 0, extractor.getSampleTime(), 0);
                    extractor.advance();
                    byteSum += sampleSize;
                } else if (sampleSize < 0) {
                    // endOfInputFile == true, then only look for decoded output below
                    endOfInputFile = true;
                    // An empty buffer with the end-of-stream flag is queued. After that, only
                    // decoded output is collected.
                    decoder.queueInputBuffer(inputBufIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                    extractor.advance();
                    byteSum += sampleSize;
                }
                // Cleared after the first input buffer whatever branch ran, so the AAC check
                // applies to the first sample only.
                isEncounterFirst = false;
            }

            int outputBufIndex = decoder.dequeueOutputBuffer(bufferInfo, 100);
            if (outputBufIndex >= 0) {
                if (bufferInfo.size > 0) {
                    // outBytes is reused across chunks and grows only when a larger chunk arrives.
                    if (sLength < bufferInfo.size) {
                        sLength = bufferInfo.size;
                        outBytes = new byte[sLength];
                    }

                    codecOutputBuffers[outputBufIndex].get(outBytes, 0, bufferInfo.size);
                    codecOutputBuffers[outputBufIndex].clear();

                    if (buffer.remaining() < bufferInfo.size) { // reallocate the buffer so it can hold all the pcm data
                        int position = buffer.position();
                        // Projects the final size from the share of compressed input consumed,
                        // plus 20%. For example, 1 MiB decoded after 100000 of 1000000 input bytes
                        // gives 1048576 × 10 × 1.2 = 12582912 bytes. The check below keeps at
                        // least the current chunk plus 5 MiB of headroom.
                        int newSize = (int) (position * (1.0 * bytesMaxCount / byteSum) * 1.2);
                        if (newSize - position < bufferInfo.size + 5242880) {
                            newSize = position + bufferInfo.size + 5242880;
                        }
                        ByteBuffer newbuf = null;
                        int i = 10;
                        // Up to ten allocation attempts are made. If all fail, the decode loop
                        // ends, and the data decoded so far, without this chunk, is returned.
                        for (; i > 0; i--) {
                            try {
                                newbuf = ByteBuffer.allocate(newSize);
                                break;
                            } catch (OutOfMemoryError oom) {
                            }
                        }
                        if (i == 0) {
                            break;
                        }
                        // rewind sets the position to 0 with the limit still at capacity, so the
                        // whole old buffer is copied. The position is then restored so writing
                        // resumes after the decoded data.
                        buffer.rewind();
                        newbuf.put(buffer);
                        buffer = newbuf;
                        buffer.position(position);
                    }
                    buffer.put(outBytes, 0, bufferInfo.size);
                }
                // Every dequeued output buffer is returned to the codec, including empty ones, so
                // the codec does not run out of output buffers.
                decoder.releaseOutputBuffer(outputBufIndex, false);

            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = decoder.getOutputBuffers();
            }
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
            // Bytes are divided by channelCount × 2 for 16-bit frames. For example, 2.5 s of
            // stereo at 44100 Hz stops at 441000 bytes, though the last chunk may overshoot.
            if ((buffer.position()) / (channelCount * 2) >= numSamples)// 样本点的长度不能比原始文件大
                break;
        } while (true);

        // flip sets the limit to the bytes written, so the returned array holds exactly the
        // decoded PCM.
        buffer.flip();
        int destLen = buffer.limit() - 0;
        byte[] liearBytes = new byte[destLen];
        buffer.get(liearBytes);

        return liearBytes;
        } finally {
            // Codec and extractor are released even when decoding throws.
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
        }
    }

    /**
     * Public header fields that converPcmToWav sets before calling getHeader. getHeader writes
     * them in canonical WAV order, which differs from the declaration order.
     */
    public static class AudioWaveHeader {
        public final char fileID[] = {'R', 'I', 'F', 'F'};
        public int fileLength;
        public char wavTag[] = {'W', 'A', 'V', 'E'};
        public char FmtHdrID[] = {'f', 'm', 't', ' '};
        public int FmtHdrLeth;
        public short BitsPerSample;
        public short Channels;
        public short FormatTag;
        public int SamplesPerSec;
        public int AvgBytesPerSec;
        public short BlockAlign;
        public char DataHdrID[] = {'d', 'a', 't', 'a'};
        public int DataHdrLeth;

        public byte[] getHeader() throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            WriteChar(bos, fileID);
            WriteInt(bos, fileLength);
            WriteChar(bos, wavTag);
            WriteChar(bos, FmtHdrID);
            WriteInt(bos, FmtHdrLeth);
            WriteShort(bos, FormatTag);
            WriteShort(bos, Channels);
            WriteInt(bos, SamplesPerSec);
            WriteInt(bos, AvgBytesPerSec);
            WriteShort(bos, BlockAlign);
            WriteShort(bos, BitsPerSample);
            WriteChar(bos, DataHdrID);
            WriteInt(bos, DataHdrLeth);
            bos.flush();
            byte[] r = bos.toByteArray();
            bos.close();
            return r;
        }

        /**
         * Writes the low 16 bits little-endian. For example, 16 becomes 0x10 0x00.
         */
        public final void WriteShort(ByteArrayOutputStream bos, int s) throws IOException {
            byte[] mybyte = new byte[2];
            mybyte[1] = (byte) ((s << 16) >> 24);
            mybyte[0] = (byte) ((s << 24) >> 24);
            bos.write(mybyte);
        }

        /**
         * Little-endian, low byte first. For example, 32036 = 0x7D24 becomes 24 7D 00 00.
         */
        public final void WriteInt(ByteArrayOutputStream bos, int n) throws IOException {
            byte[] buf = new byte[4];
            buf[3] = (byte) (n >> 24);
            buf[2] = (byte) ((n << 8) >> 24);
            buf[1] = (byte) ((n << 16) >> 24);
            buf[0] = (byte) ((n << 24) >> 24);
            bos.write(buf);
        }

        /**
         * Writes only the low byte of each char, which suffices for the ASCII chunk tags.
         */
        public final void WriteChar(ByteArrayOutputStream bos, char[] id) {
            for (char c : id) {
                bos.write(c);
            }
        }

    }
}
