/*
 * Loads each input file as 16-bit PCM bytes, hands the whole set to a subclass's mixRawAudioBytes,
 * and reports the result through an OnAudioMixListener. mixAudios picks a source for each file by
 * its extension. A wav file prefers a pcm recording cached under its base name. An mp3 is decoded
 * into a cache file by TransPCMHandler while the calling thread polls. Any other file is read
 * as-is. The three nested mixers combine tracks in different ways: averaging samples, weighting
 * samples by their magnitude, or interleaving tracks sample by sample. mixAudios blocks the
 * calling thread while it decodes, and every callback runs on that same thread.
 */
package com.mivivel.business.audio;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.mivivel.utils.AudioPCMConvertUtils;
import com.mivivel.voice.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public abstract class AudioMixer {

    /**
     * The error code is a string resource id, and it is what onMixError receives.
     */
    public static final int MIX_ERROR_FILE_NOT_EXISTENCE = R.string.voice_effectd_mix_error_file_not_exist;

    /**
     * Always returns the magnitude-weighted mixer. The other two mixers have private constructors,
     * so only code inside AudioMixer can create them.
     */
    public static AudioMixer createAudioMixer() {
        return new AutoAlignAudioMixer();
    }

    /**
     * Optional; each callback site checks it for null first.
     */
    private OnAudioMixListener mOnAudioMixListener;

    /**
     * @param rawFileList file list
     */
    public void mixAudios(String[] rawFileList) {

        // Each file yields one track at the same index, so bytesList[i] matches rawFileList[i].
        // The first file sets the output length in the mixers. An empty array gives the mixer an
        // empty set; AutoAlignAudioMixer returns null for it, so onMixing is skipped and only
        // onMixComplete fires.
        int length = rawFileList.length;
        int flSize = length;

        FileInputStream[] fisList = new FileInputStream[flSize]; // 各音频文件对应输入流集合
        byte[] audioBytes = null; // 记录最终混合音频文件的字节集合
        byte[][] bytesList = new byte[flSize][]; // 各音频文件的字节集合

        try {

            String cacheStringFilePath;
            String audioType;

            for (int i = 0; i < flSize; i++) {
                // The one-element array holds the bytes of the current file so every branch can
                // fill the same slot.
                final byte[][] bytesContainer = new byte[1][];
                audioType = FileUtils.getFileExtension(rawFileList[i]);
                // The comparison is case-sensitive, so a ".WAV" file falls through to the last
                // branch and is read as raw bytes.
                if (audioType.equals("wav")) {
                    // A pcm recording stored under the same base name is used when present, which
                    // skips reading the wav.
                    String pcmCacheStringFilePath = AudioFileManager.getRecodeFilePath(FileUtils.getFileNameNoExtension(rawFileList[i]));
                    if (new File(pcmCacheStringFilePath).exists()) {
                        bytesContainer[0] = FileIOUtils.readFile2BytesByStream(new File(pcmCacheStringFilePath));
                    } else {
                        byte[] pcm = AudioPCMConvertUtils.readWavAsPcmBytes(rawFileList[i]);
                        bytesContainer[0] = pcm;
                    }
                } else if (audioType.equals("mp3")) {
                    // The cache path comes from the base name only, so two mp3 files with the same
                    // name in different folders share one cache file.
                    cacheStringFilePath = AudioFileManager.getBackgroundPcmCachePath(FileUtils.getFileNameNoExtension(rawFileList[i]));
                    // A missing mp3 reports the error and returns at once; tracks already loaded
                    // are dropped and onMixComplete is not called.
                    if (!new File(rawFileList[i]).exists()) {
                        if (mOnAudioMixListener != null) {
                            mOnAudioMixListener.onMixError(R.string.voice_effectd_mix_error_file_not_exist);
                        }
                        return;
                    }
                    // The mp3 is decoded to the cache path, polling once a second. onSuccess or
                    // onFail ends the wait. The one-element array lets the anonymous listener set the
                    // flag.
                    if (!new File(cacheStringFilePath).exists()) {
                        final boolean[] isComplete = {false};
                        TransPCMHandler transPCMHandler = new TransPCMHandler(rawFileList[i], cacheStringFilePath);
                        transPCMHandler.setListener(new TransPCMHandler.OnProgressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess() {
                                isComplete[0] = true;
                            }

                            @Override
                            public void onFail() {
                                // Ends the wait too; the missing or empty cache file then fails
                                // the mix.
                                isComplete[0] = true;
                            }

                            @Override
                            public void onProgress(int progress, int max) {

                            }
                        });
                        transPCMHandler.start();
                        // 等待 mp3 解码为 pcm 缓存文件
                        while (!isComplete[0]) {
                            // Polling in one-second steps adds up to a second of delay per decode.
                            // An interrupt here lands in the InterruptedException handler, which
                            // makes no listener call.
                            Thread.sleep(1000);
                        }
                        bytesContainer[0] = FileIOUtils.readFile2BytesByStream(new File(cacheStringFilePath));
                    } else {

                        // A cache file from an earlier run is reused as it stands.
                        bytesContainer[0] = FileIOUtils.readFile2BytesByStream(new File(cacheStringFilePath));
                    }
                }

                else {
                    // Any other extension, or none, is read whole with no conversion.
                    byte[] pcm = AudioPCMConvertUtils.readAsBytes(rawFileList[i]);
                    bytesContainer[0] = pcm;
                }

                // A null or empty decode stops the mix with MIX_ERROR_FILE_NOT_EXISTENCE.
                if (bytesContainer[0] != null && bytesContainer[0].length > 0) {
                    bytesList[i] = bytesContainer[0];
                } else {
                    if (mOnAudioMixListener != null) {
                        mOnAudioMixListener.onMixError(MIX_ERROR_FILE_NOT_EXISTENCE);
                    }
                    return;
                }

            }

            // Two of the mixers write into bytesList[0] and return it, so the result can be the
            // first track's own buffer.
            audioBytes = mixRawAudioBytes(bytesList);

            // A null or empty result skips onMixing, but onMixComplete still fires below.
            if (audioBytes != null && mOnAudioMixListener != null && audioBytes.length != 0) {
                mOnAudioMixListener.onMixing(audioBytes);
            }
            if (mOnAudioMixListener != null) {
                mOnAudioMixListener.onMixComplete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, including one thrown from onMixing, is reported as the literal code
            // 1 rather than a resource id.
            if (mOnAudioMixListener != null) {
                mOnAudioMixListener.onMixError(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < fisList.length; i++) {
                try {
                    if (fisList[i] != null)
                        fisList[i].close();
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Takes one PCM byte array per track and returns the mixed bytes, or null. Implementations may
     * replace or overwrite the arrays they are given.
     */
    public abstract byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes);

    public void setOnAudioMixListener(OnAudioMixListener onAudioMixListener) {
        this.mOnAudioMixListener = onAudioMixListener;
    }

    /**
     * 取平均值混音器
     */
    public static class AverageAudioMixer extends AudioMixer {

        private AverageAudioMixer() {
        }

        @Override
        public byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes) {
            // A null or empty set yields null.
            if (bMulRoadAudioes == null || bMulRoadAudioes.length == 0) return null;

            // The first track is both the length reference and the output buffer; it is
            // overwritten in place.
            byte[] realMixAudio = bMulRoadAudioes[0];

            if (realMixAudio == null)
                return null;

            // 各音轨数据数量
            final int channels = bMulRoadAudioes.length;
            // 轨道数如果为1，则直接返回第一个
            if (bMulRoadAudioes.length == 1) {
                return realMixAudio;
            }

            // 截断比第一条轨道长的轨道
            for (int i = 0; i < bMulRoadAudioes.length; i++) {
                // Longer tracks are cut to the first track's length. Shorter tracks are kept as
                // they are.
                if (bMulRoadAudioes[i].length > realMixAudio.length) {
                    bMulRoadAudioes[i] = Arrays.copyOfRange(bMulRoadAudioes[i], 0, realMixAudio.length);
                }
            }

            // 各轨道数据逐一做叠加处理
            final int row = realMixAudio.length / 2; // 各音轨数值数量，此处用的16位，所以要除以2

            // 求出原始数据
            final short[][] sMulRoadAudioes = new short[channels][row];
            for (int r = 0; r < channels; ++r) {
                byte[] bytes = bMulRoadAudioes[r];
                for (int c = 0; c < row; ++c) {
                    //一个16位的值，是由两个8位的值组成
                    if (r == 1 && c * 2 >= bMulRoadAudioes[1].length) {
                        int cc = c * 2 % bMulRoadAudioes[1].length;
                        sMulRoadAudioes[r][c] = (short) ((bMulRoadAudioes[r][cc] & 0xFF) | (bMulRoadAudioes[r][cc + 1] & 0xFF) << 8);
                    } else {
                        // Little-endian: the bytes 0x34 then 0x12 give the sample 0x1234.
                        sMulRoadAudioes[r][c] = (short) ((bytes[c * 2] & 0xFF) | (bMulRoadAudioes[r][c * 2 + 1] & 0xFF) << 8);
                    }
                }
            }

            //再逐一求每列的平均值
            short[] sMixAudio = new short[row];

            int tmpSValue;
            for (int c = 0; c < row; ++c) {
                // An int accumulator cannot overflow here, since each track adds at most 32768 in
                // magnitude.
                tmpSValue = 0;
                for (int r = 0; r < channels; ++r) {
                    tmpSValue += sMulRoadAudioes[r][c];
                }
                // Integer division truncates toward zero. Example: 1000 and -3000 sum to -2000,
                // and dividing by 2 channels gives -1000. A track at 1000 mixed with silence comes
                // out at 500.
                sMixAudio[c] = (short) (tmpSValue / channels);
            }

            //short to byte
            for (int c = 0; c < row; ++c) {
                // Writes the low byte and then the high byte, the same order the samples were read
                // in.
                realMixAudio[c * 2] = (byte) (sMixAudio[c] & 0xFF);
                realMixAudio[(c * 2 + 1)] = (byte) ((sMixAudio[c] & 0xFF00) >> 8);
            }
            return realMixAudio;
        }
    }

    /**
     * 按声音大小叠加混音器
     */
    public static class AutoAlignAudioMixer extends AudioMixer {

        private AutoAlignAudioMixer() {
        }

        @Override
        public byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes) {
            // A null or empty set yields null.
            if (bMulRoadAudioes == null || bMulRoadAudioes.length == 0) return null;

            // The first track is both the length reference and the output buffer.
            byte[] realMixAudio = bMulRoadAudioes[0];

            // 各音轨数据数量
            final int channels = bMulRoadAudioes.length;
            // 轨道数如果为1，则直接返回第一个
            if (bMulRoadAudioes.length == 1) {
                return realMixAudio;
            }

            for (int i=0; i<bMulRoadAudioes.length; i++){
                // Every track whose length differs is cut or stretched to the first track's
                // length. Arrays.copyOfRange pads with zeros, so a shorter track ends in silence.
                if (bMulRoadAudioes[i].length != realMixAudio.length){
                    bMulRoadAudioes[i] = Arrays.copyOfRange(bMulRoadAudioes[i], 0, realMixAudio.length);
                }
            }

            // 求出原始数据
            final int row = realMixAudio.length / 2; // 各音轨数值数量，此处用的16位，所以要除以2
            final short[][] sMulRoadAudioes = new short[channels][row];
            for (int r = 0; r < channels; ++r) {
                for (int c = 0; c < row; ++c) {
                    //一个16位的值，是由两个8位的值组成
                    sMulRoadAudioes[r][c] = (short) ((bMulRoadAudioes[r][c * 2] & 0xFF) | (bMulRoadAudioes[r][c * 2 + 1] & 0xFF) << 8);
                }
            }

            // 再逐一求每列的平均值
            short[] sMixAudio = new short[row];
            short tmpSValue;
            for (int c = 0; c < row; ++c) {
                double q = 0;
                double d = 0;
                tmpSValue = 0;
                for (int r = 0; r < channels; ++r) {
                    // 计算每条轨道中每个样本的音量
                    q += Math.pow(sMulRoadAudioes[r][c], 2) * Math.signum(sMulRoadAudioes[r][c]);
                    d += Math.abs(sMulRoadAudioes[r][c]);
                }
                // A column where every sample is silent gives 0 instead of dividing by zero.
                tmpSValue = d == 0 ? 0 : (short) (q / d);
                sMixAudio[c] = tmpSValue;
            }

            // short to byte
            for (int c = 0; c < row; ++c) {
                // Writes the low byte and then the high byte, the same order the samples were read
                // in.
                realMixAudio[c * 2] = (byte) (sMixAudio[c] & 0xFF);
                realMixAudio[(c * 2 + 1)] = (byte) ((sMixAudio[c] & 0xFF00) >> 8);
            }
            return realMixAudio;
        }

    }

    /**
     * 直接合并混音器
     */
    public static class ChannelAlignAudioMixer extends AudioMixer {

        private ChannelAlignAudioMixer() {
        }

        @Override
        public byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes) {

            // 各音轨数据数量
            final int channels = bMulRoadAudioes.length;
            // 轨道数如果为1，则直接返回第一个
            if (bMulRoadAudioes.length == 1) {
                // A single track is returned unchanged.
                return bMulRoadAudioes[0];
            }
            // The output holds row bytes per track, laid out frame by frame.
            final int row = bMulRoadAudioes[0].length; // 第一条音轨的字节数


            final byte[] finalBytesList = new byte[row * channels];
            for (int c = 0; c != row; c += 2) {
                for (int r = 0; r != channels; ++r) {
                    // Frames start at c*channels, and each track takes 2 bytes in a frame. Example
                    // with 2 tracks at c=2: track 0 fills 4 and 5, and track 1 fills 6 and 7.
                    int index = c * channels + r * 2;
                    if (r == 1) {
                        // Track 1 wraps by its own length, so a shorter track loops. Example: with
                        // length 4, c=4 gives cc=0.
                        int cc = c % bMulRoadAudioes[1].length;
                        finalBytesList[index] = bMulRoadAudioes[r][cc];
                        finalBytesList[++index] = bMulRoadAudioes[r][cc + 1];
                    } else {
                        finalBytesList[index] = bMulRoadAudioes[r][c];
                        finalBytesList[++index] = bMulRoadAudioes[r][c + 1];
                    }

                }
            }

            return finalBytesList;

        }

    }


    /**
     * As an IOException, it would reach the IOException handler in mixAudios if thrown from
     * onMixing, and that handler reports code 1.
     */
    public static class AudioMixException extends IOException {

        private static final long serialVersionUID = -1344782236320621800L;

        public AudioMixException(String msg) {
            super(msg);
        }
    }

    /**
     * Per mixAudios call: onMixing fires at most once with the mixed bytes, then onMixComplete; or
     * onMixError fires instead.
     */
    public interface OnAudioMixListener {
        /**
         * @throws IOException
         */
        void onMixing(byte[] audioBytes) throws IOException;

        void onMixComplete();

        /**
         * Receives either a string resource id or the literal 1.
         */
        void onMixError(int i);
    }
}
