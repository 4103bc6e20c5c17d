/*
 * Each test starts the replacement server, sets up OkGo and waits until requestUserInfo calls
 * back. Loader and download results arrive through callbacks. Each step stores a flag or value in
 * a one-element array and polls it with waitFor before asserting. The tests walk from a category
 * to its anchors, clips and a downloaded file. They also cover likes and favourites, the playing
 * flag across a page reload, and loads with every network disconnected.
 */
package app.ixrilio;

import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivivel.base.BaseApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.ixrilio.IxriLioCategoryItem;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskExecutor;
import com.mivivel.net.NetWork;
import com.mivivel.utils.AnalysisReportUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.ixrilio.anchor.AnchorListLoader;
import app.ixrilio.detail.IxmeLinDetailAdapter;
import app.ixrilio.detail.IxmeLinDetailLoader;
import ixrilio.list.FavoriteStore;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** Voice packages against the replacement server: categories, anchors, clips, likes, downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class VoicePackagesTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerForTests.start();
        // The program's start sets OkGo up (ModuleInitializer); downloads go through it.
        AnalysisReportUtil.initOkGoConfig();
        // A one-element array lets the lambda set a flag that the test thread can poll.
        boolean[] signedIn = new boolean[1];
        NetWork.requestUserInfo(() -> signedIn[0] = true);
        waitFor(() -> signedIn[0]);
    }

    @After
    public void tearDown() {
        server.stop();
        NetWork.setServer(null);
    }

    @Test
    public void categoriesAnchorsClipsAndTheDownloadComeFromTheServer() throws Exception {
        CategoryLoader categories = new CategoryLoader(BaseApplication.getInstance());
        List<String> titles = new ArrayList<>();
        // The list listener receives the category titles, and the first title must match the first
        // loaded item.
        categories.setListListener((t, items) -> titles.addAll(t));
        boolean[] done = new boolean[1];
        categories.request(() -> done[0] = true);
        waitFor(() -> done[0]);
        assertFalse(titles.isEmpty());
        IxriLioCategoryItem category = categories.getItems().get(0);
        assertEquals(titles.get(0), category.title);

        AnchorListLoader anchors = new AnchorListLoader(BaseApplication.getInstance(), category);
        // done is reset before each request, so waitFor waits for the new completion and not the
        // previous one.
        done[0] = false;
        anchors.request(() -> done[0] = true);
        waitFor(() -> done[0]);
        assertFalse(anchors.getItems().isEmpty());
        IxmeLinAnchorItem anchor = anchors.getItem(0);
        // On the first anchor, serial is 1.
        assertEquals(1, anchor.serial);
        assertNotNull(anchor.iconURL);
        // Every anchor of the category came on the first page: the next one ends the paging.
        done[0] = false;
        anchors.nextPage(() -> done[0] = true);
        waitFor(() -> done[0]);
        assertTrue(anchors.finished);

        IxmeLinDetailLoader clips = new IxmeLinDetailLoader(BaseApplication.getInstance(), anchor);
        done[0] = false;
        clips.request(() -> done[0] = true);
        waitFor(() -> done[0]);
        // The number of loaded clips must equal the anchor's packageCount.
        assertEquals(anchor.packageCount, clips.getDetailItems().size());
        IxmeLinDetailItem clip = clips.getDetailItems().get(0);

        String path = AudioFileManager.getDownloadFilePath(clip.id);
        // A file left by an earlier run is deleted, so the file read below must come from this
        // download.
        new File(path).delete();
        String[] saved = new String[1];
        VoiceDownloadTask download = new VoiceDownloadTask(clip.url, path);
        download.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String result) {
                saved[0] = result;
            }

            @Override
            public void onFailed(Exception e) {
                // A failure still stores a value, so waitFor ends and the path assertion fails
                // instead of the wait running on.
                saved[0] = "failed";
            }
        });
        TaskExecutor.getInstance().execute(download);
        waitFor(() -> saved[0] != null);
        assertEquals(path, saved[0]);
        byte[] audio = Files.readAllBytes(new File(path).toPath());
        // The first four bytes must read RIFF, the header of a WAV file.
        assertEquals("RIFF", new String(audio, 0, 4, "US-ASCII"));
    }

    @Test
    public void likeTogglesOnTheServerAndFavouritesMarkTheClips() throws Exception {
        IxmeLinAnchorItem anchor = new IxmeLinAnchorItem();
        anchor.id = 100;
        IxmeLinDetailLoader loader = new IxmeLinDetailLoader(BaseApplication.getInstance(), anchor);
        int[] status = {-1};
        // -1 marks "no answer yet", because 0 and 1 are both real answers. isAppreciate gives 0
        // before the like and onAppreciate gives 1 after it.
        loader.isAppreciate((code, message) -> status[0] = code);
        waitFor(() -> status[0] != -1);
        assertEquals(0, status[0]);
        status[0] = -1;
        loader.onAppreciate((code, message) -> status[0] = code);
        waitFor(() -> status[0] != -1);
        assertEquals(1, status[0]);

        FavoriteStore.addFavoriteAnchor(anchor);
        // Adding the anchor to FavoriteStore makes the loader report it as subscribed without any
        // request.
        assertTrue(loader.isSubscribed());
        boolean[] done = new boolean[1];
        loader.request(() -> done[0] = true);
        waitFor(() -> done[0]);
        IxmeLinDetailItem second = loader.getDetailItems().get(1);
        // Only the second clip is marked. A new loader for the same anchor must flag it and leave
        // the first clip unflagged, so the mark comes from FavoriteStore and not from the first
        // loader's items.
        FavoriteStore.addFavoriteDetail(second);
        IxmeLinDetailLoader again = new IxmeLinDetailLoader(BaseApplication.getInstance(), anchor);
        done[0] = false;
        again.request(() -> done[0] = true);
        waitFor(() -> done[0]);
        assertFalse(again.getDetailItems().get(0).isFavorite);
        assertTrue(again.getDetailItems().get(1).isFavorite);
    }

    @Test
    public void thePlayingClipKeepsItsFlagWhenTheNextPageReloadsTheList() throws Exception {
        IxmeLinAnchorItem anchor = new IxmeLinAnchorItem();
        anchor.id = 100;
        IxmeLinDetailLoader loader = new IxmeLinDetailLoader(BaseApplication.getInstance(), anchor);
        boolean[] done = new boolean[1];
        loader.request(() -> done[0] = true);
        waitFor(() -> done[0]);
        IxmeLinDetailAdapter adapter = new IxmeLinDetailAdapter(BaseApplication.getInstance(), new ArrayList<>());
        adapter.setItems(loader.getDetailItems());
        // The second clip plays: its row is the playing one and the player's start flags it.
        adapter.playingPosition = 1;
        adapter.getItem(1).isPlay = true;

        done[0] = false;
        loader.nextPage(() -> done[0] = true);
        waitFor(() -> done[0]);
        // After nextPage reloads the list, setItems must keep isPlay on row 1 and leave row 0
        // unflagged.
        adapter.setItems(loader.getDetailItems());
        assertTrue(adapter.getItem(1).isPlay);
        assertFalse(adapter.getItem(0).isPlay);
    }

    @Test
    public void offlineLoadsFinishWithoutData() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network info the shadowed ConnectivityManager reports is set to disconnected
        // before any loader runs.
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        CategoryLoader categories = new CategoryLoader(BaseApplication.getInstance());
        categories.setListListener((t, items) -> {
        });
        // There is one flag per loader, and the wait ends only when all three callbacks have run
        // despite having no data.
        boolean[] done = new boolean[3];
        categories.request(() -> done[0] = true);
        IxriLioCategoryItem category = new IxriLioCategoryItem();
        category.id = 1;
        AnchorListLoader anchors = new AnchorListLoader(BaseApplication.getInstance(), category);
        anchors.request(() -> done[1] = true);
        IxmeLinAnchorItem anchor = new IxmeLinAnchorItem();
        anchor.id = 100;
        IxmeLinDetailLoader clips = new IxmeLinDetailLoader(BaseApplication.getInstance(), anchor);
        clips.request(() -> done[2] = true);
        waitFor(() -> done[0] && done[1] && done[2]);
        // Offline, the category list and the clip list stay null, while the anchor list exists but
        // is empty.
        assertEquals(null, categories.listItem);
        assertTrue(anchors.getItems().isEmpty());
        assertEquals(null, clips.getDetailItems());
    }
}
