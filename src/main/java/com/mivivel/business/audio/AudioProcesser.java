/*
 * Changes the pitch and tempo of a recorded file on a new background thread using
 * VoiceProcessTask, and passes the output path to OnProcessCompletedListener when done. The
 * two-argument processVoice derives the input and output paths from the file name and effect
 * title, then calls the four-argument form. The listener must be set before the task completes,
 * since the callback uses it without a null check.
 */
package com.mivivel.business.audio;

import android.util.Log;

import lib.audio.process.VoiceProcessCallback;
import lib.audio.process.VoiceProcessTask;

public class AudioProcesser {
    private String originalFileName;
    private String processEffectTitle;

    private OnProcessCompletedListener completedListener;

    public AudioProcesser(String originalFileName, String processEffectTitle) {
        this.originalFileName = originalFileName;
        this.processEffectTitle = processEffectTitle;
    }


    public void processVoice(double pitchValue, double tempoValue) {

        // The output path depends on both the file name and the effect title, so each effect
        // writes its own file.
        String processedFilePath = AudioFileManager.getProcessedFilePath(originalFileName, processEffectTitle);
        processVoice(pitchValue, tempoValue,
                AudioFileManager.getRecodeFilePathWithExtension(originalFileName),
                processedFilePath);
    }

    public void setCompletedListener(OnProcessCompletedListener completedListener) {
        this.completedListener = completedListener;
    }

    /**
     * @param pitchValue   音调
     * @param tempoValue   音快
     * @param inFilePath   输入文件
     * @param outFilePath  输出文件
     */
    public void processVoice(final double pitchValue, final double tempoValue, final String inFilePath, final String outFilePath) {
        try {
            // Each call starts a fresh thread. The try only covers starting that thread, not the
            // work done inside run.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //新建异步任务类 参数是人声处理完之后的回调
                    VoiceProcessTask task = new VoiceProcessTask(new VoiceProcessCallback() {
                        @Override
                        public void onCompleted() {
                            completedListener.onComleted(outFilePath);
                        }
                    });
                    //获取参数集合
                    VoiceProcessTask.Params params = task.new Params();
                    //输入的文件路径
                    params.inFilePath = inFilePath;
                    //输出的文件路径
                    params.outFilePath = outFilePath;

                    // 将tempo参数的范围从[0-100] 修改为 [0-2].
                    // 将pitch音调范围[0-100]映射到 [-12, 12];
                    params.tempo = (float) tempoValue * 0.01f * 2;
                    // Example: 50 gives 1.0, 100 gives 2.0, and 0 would give 0 but is raised to
                    // the 0.1 floor.
                    params.tempo = Math.max(params.tempo, 0.1f);
                    // Example: 0 gives -12 semitones, 50 gives 0, 75 gives 6, and 100 gives 12.
                    params.pitch = pitchValue > 50 ? (float) (pitchValue - 50) * 0.24f : (float) pitchValue * 0.24f - 12;
                    Log.d("AudioProcesser", "pitch Value" + params.tempo);
                    //开启人声处理任务
                    task.execute(params);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnProcessCompletedListener {
        /**
         * @param processedFilePath 处理后的文件路径
         */
        void onComleted(String processedFilePath);
    }
}
