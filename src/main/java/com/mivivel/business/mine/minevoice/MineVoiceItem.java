/*
 * Holds one saved recording: its file name, the duration text already formatted for display, and
 * the file's last-modified time, which MineVoicePresenter sorts by. isShowShare and isPlay are
 * view state kept on the model, read and reset by MineVoiceAdapter; both start false.
 */
package com.mivivel.business.mine.minevoice;

/*
 * 数据模型，封装了单个audio文件的基本信息
 */
public class MineVoiceItem {
    public String fileName;
    public String duration;
    /**
     * Milliseconds taken from File.lastModified, which returns 0 when the time is unavailable.
     */
    public long timeStamp;

    /*
     *   UI Component Info
     */
    public boolean isShowShare ;
    /*
     * Self State Info
     */
    public boolean isPlay;

    public MineVoiceItem(String fileName, String duration, long timeStamp) {
        this.isShowShare = false;
        this.isPlay = false;
        this.fileName = fileName;
        this.duration = duration;
        this.timeStamp = timeStamp;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isShowShare() {
        return isShowShare;
    }

    public void setShowShare(boolean showShare) {
        isShowShare = showShare;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
