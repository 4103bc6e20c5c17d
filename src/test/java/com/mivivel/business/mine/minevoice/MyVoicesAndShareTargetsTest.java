package com.mivivel.business.mine.minevoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.mivivel.base.BaseApplication;
import com.mivivel.business.applicationinfo.ApplicationListItem;
import com.mivivel.business.applicationinfo.ApplicationListPresent;
import com.mivivel.business.audio.AudioFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** My voices (the saved files and their lengths) and the stored share targets. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class MyVoicesAndShareTargetsTest {

    @Test
    public void savedVoicesAreListedNewestFirstAndDeleted() throws Exception {
        File older = save("old.wav", 1_000L, 83_000);
        File newer = save("new.wav", 2_000L, 5_000);

        MineVoicePresenter presenter = new MineVoicePresenter(BaseApplication.getInstance());
        assertEquals(2, presenter.getMineVoiceItems().size());
        MineVoiceItem first = presenter.getMineVoiceItems().get(0);
        assertEquals("new.wav", first.getFileName());
        assertTrue(first.getDuration().contains("00:05"));
        assertTrue(presenter.getMineVoiceItems().get(1).getDuration().contains("01:23"));
        assertEquals(newer.getAbsolutePath(), presenter.getFilePath(first));

        presenter.deleteFile(0);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, presenter.getMineVoiceItems().size());
    }

    @Test
    public void addedShareTargetsAreKeptNewestFirst() {
        ApplicationListPresent.addItemToApplicationSet(new ApplicationListItem("org.example.chat", "Chat", null));
        ApplicationListPresent.addItemToApplicationSet(new ApplicationListItem("org.example.talk", "Talk", null));

        assertEquals("org.example.talk", ApplicationListPresent.getApplicationList().get(0).getPackageName());
        assertEquals("Chat", ApplicationListPresent.getApplicationList().get(1).getName());
        assertTrue(ApplicationListPresent.isAddedList("org.example.chat"));
        assertFalse(ApplicationListPresent.isAddedList("org.example.other"));
    }

    private static File save(String name, long modified, int durationMs) throws Exception {
        File file = new File(AudioFileManager.getFavoriteFilePath(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[44]);
        }
        file.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BaseApplication.getInstance(), Uri.parse(file.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }
}
