/*
 * Turns a text string into a WAV file with an online speech synthesizer, reusing a PCM file
 * already on disk when it converts. execute() first looks in destDir for a PCM file named from
 * baseName and speaker, and if converting it to WAV succeeds it reports the WAV path at once.
 * Otherwise it reads the app id and keys from ConfigInfo, configures the SpeechSynthesizer with
 * this object as listener, and starts either speak or synthesize. The listener callbacks then do
 * the work: onSynthesizeStart opens a fresh PCM file, onSynthesizeDataArrived appends each chunk,
 * and onSynthesizeFinish closes the stream and converts the PCM to WAV, while onError deletes the
 * partial file. The buffered stream and writeFailed flag are shared between these callbacks, so
 * writing needs onSynthesizeStart to run before any data arrives.
 */
package com.mivivel.business.synthesize;

import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.MainApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.data.ConfigInfo;
import com.mivivel.utils.AudioPCMConvertUtils;
import com.mivivel.voice.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SynthesizeTask extends TaskStatus implements SpeechSynthesizerListener, SynthesizeHandlerConstant {

    public FileOutputStream ttsFileOutputStream;
    /**
     * Open only between onSynthesizeStart and close(); close() sets it back to null.
     */
    public BufferedOutputStream ttsFileBufferedOutputStream;
    /**
     * PCM target chosen in execute(); every later callback reads and deletes through this field.
     */
    public File ttsFile;
    public String baseName = "";

    /**
     * PCM files are kept in the app's external download directory, while the converted WAV files
     * go to the recording directory.
     */
    public String destDir = PathUtils.getExternalAppDownloadPath();
    public String synthesizeStr;
    public String speaker;
    public boolean isNeedSpeak;
    /**
     * Reset when each synthesis starts and set by any failed chunk write; onSynthesizeFinish uses
     * it to throw away the whole file.
     */
    private boolean writeFailed;

    /**
     * StrToSpeech is the text to synthesize, and needSpeak chooses between speak and synthesize in
     * execute().
     */
    public SynthesizeTask(String ttsName, String speaker, String StrToSpeech, boolean needSpeak) {
        this.baseName = ttsName;
        this.speaker = speaker;
        this.synthesizeStr = StrToSpeech;
        this.isNeedSpeak = needSpeak;
    }

    @Override
    public void execute() throws Exception {
        // 设置debug模式
        LoggerProxy.printable(true);
        // The name joins baseName and speaker with no separator, so baseName "abc" and speaker "1"
        // give "abc1.pcm".
        ttsFile = new File(destDir, getTtsFileName());

        String pcmFile = AudioFileManager.getRecodeDir() + FileUtils.getFileNameNoExtension(ttsFile) + ".pcm";

        // Takes the same conversion arguments as onSynthesizeFinish, so reused and freshly
        // synthesized files give matching WAV output.
        if (FileUtils.isFileExists(ttsFile)) {
            String wavFile = AudioFileManager.getRecodeDir() + FileUtils.getFileNameNoExtension(ttsFile) + ".wav";
            boolean ret = AudioPCMConvertUtils.converPcmToWav(ttsFile.getPath(), wavFile, 1, 16000, false);
            // If the conversion fails, execution falls through and synthesizes again, which
            // replaces the existing PCM file.
            if (ret) {
                handleCallback(wavFile);
                return;
            }
        }

        String appId = ConfigInfo.getInstance().getAppId();
        String apiKey = ConfigInfo.getInstance().getApiKey();
        String secretKey = ConfigInfo.getInstance().getSecretKey();
        // If any one of the three values is null, the task reports an error before the synthesizer
        // is touched.
        if ((apiKey == null) || (secretKey == null) || (appId == null)) {
            handleCallback(null, new Exception(StringUtils.getString(R.string.toast_ai_not_initial)));
            return;
        }

        // Context, credentials, speaker, audio format and listener all have to be set before
        // initTts; the listener must be this task so the callbacks below receive the audio.
        SpeechSynthesizer mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(MainApplication.getInstance());

        mSpeechSynthesizer.setAppId(appId);
        mSpeechSynthesizer.setApiKey(apiKey, secretKey);

        // 设置在线发声音人： 0 普通女声（默认） 1 普通男声 2 特别男声 3 情感男声<度逍遥> 4 情感儿童声<度丫丫>
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, speaker);

        // 输出pcm音频
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_PCM);
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);

        // Any result other than 0 counts as failure; it is logged with its code and reported as
        // not initialised.
        int result = mSpeechSynthesizer.initTts(TtsMode.ONLINE);

        if (result != 0) {
            Log.e("TT","【error】initTts 初始化失败 + errorCode：" + result);
            handleCallback(null, new Exception(StringUtils.getString(R.string.toast_ai_not_initial)));
            return;
        }

        //合成并播放
        if (isNeedSpeak) {
            // From here on the result reaches the caller only through the listener callbacks, not
            // through execute's return.
            mSpeechSynthesizer.speak(synthesizeStr);
        }

        //只合成，不播放
        else {
            mSpeechSynthesizer.synthesize(synthesizeStr);
        }
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        Log.i("SpeechTask",  "try to write audio file to " + ttsFile.getAbsolutePath());
        try {
            writeFailed = false;
            // Deleting and recreating the file means each synthesis starts from an empty PCM file.
            if (ttsFile.exists()) {
                ttsFile.delete();
            }
            ttsFile.createNewFile();
            FileOutputStream stream = new FileOutputStream(ttsFile);
            ttsFileBufferedOutputStream = new BufferedOutputStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("SpeechTask", "创建文件失败:" + destDir + "/" + getTtsFileName());
            // The failure is rethrown unchecked to whatever invoked the callback, rather than
            // being reported through handleCallback.
            throw new RuntimeException(e);
        }
        Log.i("SpeechTask", "创建文件成功:" + destDir + "/" + getTtsFileName());
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType) {
        Log.i("SpeechTask", "合成进度回调, progress：" + progress + ";序列号:" + utteranceId);
        try {
            // Chunks are appended in arrival order; a failed write only sets the flag, so later
            // chunks are still written and the finish step then discards the file.
            ttsFileBufferedOutputStream.write(audioData);
        } catch (IOException e) {
            writeFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * The PCM stream is closed first, so every byte is on disk when the WAV is built.
     */
    @Override
    public void onSynthesizeFinish(String utteranceId) {
        Log.i("SpeechTask", "合成结束回调, 序列号:" + utteranceId);
        // The stream must be closed before ttsFile is read, or the converter could see a file
        // without its last buffered bytes.
        close();

        if (writeFailed && ttsFile != null) {
            ttsFile.delete();
            handleCallback(null, new Exception(StringUtils.getString(R.string.toast_synthesize_voice_error)));
            return;
        }

        if (ttsFile != null) {
            // The WAV name comes from the PCM name, so "abc1.pcm" becomes recording directory +
            // "abc1.wav".
            String wavFile = AudioFileManager.getRecodeDir() + FileUtils.getFileNameNoExtension(ttsFile) + ".wav";
            boolean ret = AudioPCMConvertUtils.converPcmToWav(ttsFile.getPath(), wavFile, 1, 16000, false);
            if (ret) {
                Log.e("SpeechTask","makePCMFileToWAVFile success "+wavFile);
                handleCallback(wavFile);
            } else {
                Log.e("SpeechTask","makePCMFileToWAVFile fail");
                handleCallback(null, new Exception(StringUtils.getString(R.string.toast_synthesize_voice_error)));
            }
        }
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        Log.i("SpeechTask", "播放开始回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        Log.i("SpeechTask", "播放结束回调, 序列号:" + utteranceId);
        // Already closed when synthesis finished; close() is safe to repeat.
        close();
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        // The stream is released before the partial file is deleted, and the error's description
        // becomes the reported exception message.
        close();
        if (ttsFile != null) {
            ttsFile.delete();
        }
        Log.e("SpeechTask", "错误发生：" + error.description + "，错误编码：" + error.code + "，序列号:" + utteranceId);
        handleCallback(null, new Exception(error.description));
    }

    /**
     * flush runs inside try with close in finally, so the stream is closed even when flush throws;
     * any exception is printed and swallowed.
     */
    public final void close() {
        if (ttsFileBufferedOutputStream != null) {
            try {
                try {
                    ttsFileBufferedOutputStream.flush();
                } finally {
                    ttsFileBufferedOutputStream.close();
                    // Clearing the field makes a repeated call skip the buffered stream.
                    ttsFileBufferedOutputStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (ttsFileOutputStream != null) {
            try {
                ttsFileOutputStream.close();
                ttsFileOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i("SpeechTask", "关闭文件成功");
    }

    /**
     * The same name is used to look for an existing file in execute() and to create the file when
     * synthesis starts.
     */
    public final String getTtsFileName() {
        String fileName = baseName + speaker + ".pcm";
        return fileName;
    }
}
