/*
 * Changes the pitch and tempo of a recording on a new thread and reports the output path through
 * OnProcessCompletedListener. The short form derives input and output paths from AudioFileManager
 * using the recording name and effect title. The long form scales the slider values and starts the
 * work. The listener must be set before processing starts.
 */
package com.mivivel.voice.business.audio;

import android.util.Log;

import lib.audio.process.VoiceProcessCallback;
import lib.audio.process.VoiceProcessTask;

/**
 * 音频处理类
 *
 */

public class AudioProcesser {

    public String originalFileName;
    public String processEffectTitle;
    public OnProcessCompletedListener completedListener;

    /**
     * @param originalFileName   原始文件（录制生成文件）
     * @param processEffectTitle Effect label
     */
    public AudioProcesser(String originalFileName, String processEffectTitle) {
        this.originalFileName = originalFileName;
        this.processEffectTitle = processEffectTitle;
    }

    public void processVoice(double pitch, double speed) {
        // Example: name "rec1" with title "Robot" reads rec1.wav from the recordings folder and
        // writes rec1_output_Robot.wav in the processed folder.
        String outFileName = AudioFileManager.getProcessedFilePath(originalFileName, processEffectTitle);

        String inFileName = AudioFileManager.getRecodeFilePathWithExtension(originalFileName);

        processVoice(pitch, speed, inFileName, outFileName);
    }

    /**
     * 音频处理
     *
     * @param pitch       音调
     * @param tempo       音速
     * @param inFileName  输入文件名
     * @param outFileName 输出文件名
     */
    public void processVoice(final double pitch, final double tempo, final String inFileName,
            final String outFileName) {
        try {
            // The work runs off the calling thread, so processVoice returns at once and the result
            // arrives only through the listener.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VoiceProcessTask fillMp3 = new VoiceProcessTask(new VoiceProcessCallback() {
                        @Override
                        public void onCompleted() {
                            // Runs on whatever thread the completion fires on, and
                            // completedListener must be non-null by then.
                            completedListener.onComleted(outFileName);
                        }
                    });
                    VoiceProcessTask.Params params = fillMp3.new Params();
                    params.inFilePath = inFileName;
                    params.outFilePath=outFileName;
                    // Tempo maps linearly: 50 gives 1.0 and 100 gives 2.0, while the next line
                    // raises 0 from 0.0 to the 0.1 floor.
                    params.tempo = (float) tempo * 0.01f * 2.0f;
                    params.tempo = Math.max(params.tempo, 0.1f);
                    // Pitch maps 0 to 100 onto -12 to 12: 0 gives -12, 50 gives 0 and 100 gives
                    // 12, with both branches meeting at 50.
                    params.pitch = (pitch > 50) ? (float) (pitch - 50) * 0.24f + 0.0f
                            : (float) pitch * 0.24f - 12f;
                    Log.d("AudioProcesser", "pitch Value" + params.tempo);
                    fillMp3.execute(params);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setCompletedListener(OnProcessCompletedListener completedListener) {
        this.completedListener = completedListener;
    }

    /**
     * 回调方法，通知其他类进行处理
     */
    public interface OnProcessCompletedListener {

        void onComleted(String filePath);
    }
}
