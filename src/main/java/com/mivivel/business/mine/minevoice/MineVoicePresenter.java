/*
 * Keeps the in-memory list of recordings found in the favourites folder, plus the file operations
 * on it. updateMineVoiceFileList reads the folder, measures each file's length with a MediaPlayer,
 * rewrites the items in place and sorts them newest first. The constructor runs that refresh once,
 * so building a presenter can throw IOException. getMineVoiceItems returns the live list itself,
 * so indices passed to deleteFile refer to that sorted order.
 */
package com.mivivel.business.mine.minevoice;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.helper.ResourceHelper;
import app.service.FileUtils;
import com.mivivel.voice.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 我的语音收藏页的主持人
 */
public class MineVoicePresenter {
    /**
     * The same list object lives as long as the presenter; refreshes and deletes change it in
     * place rather than replacing it.
     */
    public ArrayList<MineVoiceItem> mineVoiceItems = null;
    public Context context = null;

    public MineVoicePresenter(Context context) throws IOException {
        this.context = context;
        if (mineVoiceItems == null) {
            mineVoiceItems = new ArrayList<>();
            updateMineVoiceFileList();
        }
    }

    /**
     * listFiles returns null if the folder is missing or unreadable, which is treated as an
     * empty folder. Existing items are reused by index, and items beyond the file count are
     * removed.
     */
    public void updateMineVoiceFileList() throws IOException {
        String folderPath = AudioFileManager.getFavoriteFilePath();
        File dir = new File(folderPath);
        File fileList[] = dir.listFiles();
        if (fileList == null) {
            fileList = new File[0];
        }
        String fileName = null;
        String duration = null;
        // One player is reused for every file and released in the finally block.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
        for (int i = 0; i < fileList.length; i++) {
            File currentFile = fileList[i];
            // reset returns the player to the idle state, which setDataSource requires after an
            // earlier prepare.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(currentFile.getAbsolutePath()));
            // A file the player cannot decode throws IOException and aborts the whole refresh;
            // the player is still released.
            mediaPlayer.prepare();
            fileName = currentFile.getName();
            // getData gives minutes:seconds, and that text is then placed into the
            // mine_voice_duration string.
            duration = String.format(ResourceHelper.getString(R.string.mine_voice_duration), getData(mediaPlayer.getDuration()));
            // Reused items keep their isShowShare and isPlay flags, so those flags follow the
            // index, not the file.
            if (i < mineVoiceItems.size()) {
                MineVoiceItem item = mineVoiceItems.get(i);
                item.setTimeStamp(currentFile.lastModified());
                item.setFileName(fileName);
                item.setDuration(duration);
            } else {
                MineVoiceItem mineVoiceItem = new MineVoiceItem(fileName, duration, currentFile.lastModified());
                mineVoiceItems.add(mineVoiceItem);
            }
        }
        } finally {
            mediaPlayer.release();
        }
        // Example: five old items and three files means indices 4 and 3 are dropped from the end.
        while (mineVoiceItems.size() > fileList.length) {
            mineVoiceItems.remove(mineVoiceItems.size() - 1);
        }
        // Newest lastModified comes first, e.g. 2000 before 1000. Equal times compare as 0, and
        // Collections.sort is stable, so those items keep their listing order.
        Collections.sort(this.mineVoiceItems, new Comparator<MineVoiceItem>() {
            @Override
            public int compare(MineVoiceItem item1, MineVoiceItem item2) {
                if (item1.getTimeStamp() > item2.getTimeStamp()) {
                    return -1;
                } else if (item1.getTimeStamp() == item2.getTimeStamp()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Formats a duration in ms as minutes:seconds, e.g. 83000 gives "01:23". Durations of an hour
     * or more show total minutes, e.g. 3723000 gives "62:03".
     */
    public final String getData(long timeMillis) {
        // Seconds are truncated, e.g. 83999 ms also gives 01:23.
        return String.format("%02d:%02d", timeMillis / 60000, timeMillis / 1000 % 60);
    }

    public void deleteFile(int position) {
        // Builds the path from the folder and the file name, deletes it through
        // FileUtils.recursionDeleteFile, then drops the item at the same index.
        MineVoiceItem item = mineVoiceItems.get(position);
        File file = new File(AudioFileManager.getFavoriteFilePath() + "/" + item.getFileName());
        FileUtils.recursionDeleteFile(file);
        mineVoiceItems.remove(position);
    }

    public String getFilePath(MineVoiceItem item) {
        // Uses the same folder-plus-name join as deleteFile.
        return AudioFileManager.getFavoriteFilePath() + "/" + item.getFileName();
    }

    public ArrayList<MineVoiceItem> getMineVoiceItems() {
        return mineVoiceItems;
    }

}
