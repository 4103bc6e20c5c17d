/*
 * Builds every audio path the app uses from one root directory, creating each folder on demand,
 * and clears or copies files in those folders. Recordings are named by a timestamp, and effect and
 * mix outputs derive their names from the recording name. Favorites and speech live beside the
 * app's files directory rather than under the root. currentAudioFilePath is a static slot shared
 * by all callers.
 */
package com.mivivel.business.audio;

import android.text.format.DateFormat;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.base.BaseApplication;
import com.mivivel.voice.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * 音频文件管理
 */

public class AudioFileManager {
    // 默认音频保存路径
    public static final String DEF_PATH = getAudioRootPath();
    public static final String DEF_PROFESSIONAL_PATH = "/storage/emulated/0/Android/data/com.mivivel.voice/files/Download/";
    //默认pcm后缀
    public static final String PCM_AUDIO_EXTENSION = ".pcm";
    //默认mp3后缀
    public static final String MP3_AUDIO_EXTENSION=".mp3";
    //默认wav后缀
    public static final String DEF_AUDIO_EXTENSION = ".wav";

    /**
     * Static and unsynchronized, so whichever caller sets it last wins, and readers get null
     * before the first set.
     */
    public static String currentAudioFilePath = null;

    public static void setCurrentAudioFilePath(String currentAudioFilePath) {
        AudioFileManager.currentAudioFilePath = currentAudioFilePath;
    }

    /** The app's external files folder (its internal one when there is none), with a slash. */
    private static String getAudioRootPath() {
        File dir = BaseApplication.getInstance().getExternalFilesDir(null);
        return (dir != null ? dir : BaseApplication.getInstance().getFilesDir()).getAbsolutePath() + "/";
    }

    public static String getCurrentAudioFilePath() {
        return currentAudioFilePath;
    }

    public static String getDefAudioExtension() {
        return DEF_AUDIO_EXTENSION;
    }

    public static String getPcmAudioExtension() {
        return PCM_AUDIO_EXTENSION;
    }

    /**
     * 录音文件目录
     *
     * @return 目录
     */
    public static String getRecodeDir() {
        // Each directory getter calls ensureDir every time, so merely building a path can create
        // the folder as a side effect.
        String dir = DEF_PATH + "recode/";
        FileUtils.createOrExistsDir(dir);
        return dir;
    }

    /**
     * 处理文件目录
     *
     * @return 目录
     */
    public static String getProcessDir() {
        String dir = DEF_PATH + "process/";
        FileUtils.createOrExistsDir(dir);
        return dir;
    }


    public static String getBackgroundDir() {
        String dir = DEF_PATH + "background/";
        FileUtils.createOrExistsDir(dir);
        return dir;
    }

    public static String getDownloadCache() {
        // Unlike the other folders this one has no trailing slash, which is why
        // getDownloadFilePath inserts "/" before the id.
        String dir = DEF_PATH + "download";
        FileUtils.createOrExistsDir(dir);
        return dir;
    }

    public static String getFavoriteFilePath() {
        // The parent of the files directory is the app's private data directory, so this folder
        // sits next to files rather than inside it.
        String dir = BaseApplication.getInstance().getFilesDir().getParent() + "/favorite";
        FileUtils.createOrExistsDir(dir);
        return dir;
    }

    public static String getSpeechFilePath() {
        String dir = BaseApplication.getInstance().getFilesDir().getParent() + "/speech";
        FileUtils.createOrExistsDir(dir);
        return dir;
    }

    public static String getProcessFile(String recodeFileName, String effectTitle) {
        // Example: recording "rec1" with effect title "Robot" gives "rec1_output_Robot.wav".
        return recodeFileName + "_output_" + effectTitle + DEF_AUDIO_EXTENSION;
    }

    public static String getProcessedFilePath(String recodeFileName, String effectTitle) {
        return getProcessDir() + getProcessFile(recodeFileName, effectTitle);
    }

    public static String getProfessionalFilePath(int number) {
        // Number 3 yields a file named "speech-3.pcm" directly under DEF_PROFESSIONAL_PATH, a
        // folder that is not created here.
        return DEF_PROFESSIONAL_PATH + "speech-" + number + ".pcm";
    }

    public static String getProcessedPcmFilePath(String recodeFileName, String effectTitile) {
        // Same stem as getProcessedFilePath but with no extension added, so callers append their
        // own.
        return getProcessDir() + recodeFileName + "_output_" + effectTitile;
    }

    /**
     * @return 得到混音文件路径
     */
    public static String getBackgroundMixFilePath(String recodeFileName,
            String backgroundAudioFileName) {
        return AudioFileManager.getProcessDir() + getBackgroundMixFile(recodeFileName,
                backgroundAudioFileName);
    }

    /**
     * @return 混音文件名
     */
    public static String getBackgroundMixFile(String recodeFileName,
            String backgroundAudioFileName) {
        // No extension is added; the result carries whatever suffix the background file name
        // already has.
        return recodeFileName + "_mbg_" + backgroundAudioFileName;
    }

    /**
     * @return 录制文件名
     */
    public static String getRecodeFile() {
        // Fourteen digits from year through second, so two recordings started within the same
        // second get the same name.
        return android.text.format.DateFormat
                .format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA))
                .toString();
    }

    public static String getRecodeFilePathWithExtension(String recodeFileName) {
        return AudioFileManager.getRecodeDir() + recodeFileName + DEF_AUDIO_EXTENSION;
    }

    public static String getRecodeFilePath(String recodeFileName) {
        // Returns the path without an extension, for callers that append .pcm or another suffix
        // themselves.
        return AudioFileManager.getRecodeDir() + recodeFileName;
    }

    public static String getBackgroundPcmCachePath(String fileName) {
        return AudioFileManager.getBackgroundDir() + fileName + PCM_AUDIO_EXTENSION;
    }

    public static String getWavCachePath(String fileName) {
        String dir = AudioFileManager.getBackgroundDir() + fileName + DEF_AUDIO_EXTENSION;
        return dir;
    }

    /**
     * 清除录音文件
     */
    public static void clearRecodeFile() {
        File dir = new File(getRecodeDir());
        // Only the recordings folder is cleared; processed outputs are cleared separately by
        // clearProcessFile.
        FileUtils.deleteAllInDir(dir);
    }

    /**
     * 清除处理过的文件
     */
    public static void clearProcessFile() {
        File dir = new File(getProcessDir());
        FileUtils.deleteAllInDir(dir);
    }

    /**
     * 清除
     */
    public static void clearProfessionalFile() {
        File dir = new File(DEF_PROFESSIONAL_PATH);
        FileUtils.deleteAllInDir(dir);
    }

    public static String getDownloadFilePath(int id) {
        // Example: id 42 gives the download cache folder plus "/42.mp3".
        String result = getDownloadCache() + "/" + id + ".mp3";
        return result;
    }

    public static String getFavoriteFilePath(String audioName) {
        return getFavoriteFilePath() + "/" + audioName;
    }

    public static void saveAudioToFavorite(String filePath) {
        // A null path, a missing file or a failed copy reports failure; otherwise the success
        // message is shown after the copy.
        if (filePath == null) {
            ToastUtils.showShort(R.string.voice_effects_save_fail);
            return;
        }
        File file = new File(filePath);
        if (!file.exists() || !FileUtils.copy(file, new File(getFavoriteFilePath(), file.getName()))) {
            ToastUtils.showShort(R.string.voice_effects_save_fail);
            return;
        }
        ToastUtils.showShort(R.string.voice_effects_save_success);
    }

    public static void saveAudioToFavorite(File file) {
        if (file == null) {
            return;
        }
        // Missing files are skipped without any message, so nothing is copied for a path that does
        // not exist.
        if (!file.exists()) {
            return;
        }
        String destFilePath = getFavoriteFilePath();
        // The destination is the favorites folder itself rather than a file path, so naming inside
        // it is left to copyToDir.
        FileUtils.copy(file, new File(destFilePath, file.getName()));
    }
}
