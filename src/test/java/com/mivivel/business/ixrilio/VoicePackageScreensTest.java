/*
 * Runs the voice-package tab from the program's start against a local test server in free mode.
 * One test follows a locked package through the VIP dialog, the ad screen and a cancelled result,
 * then reloads the tab and checks the category count is kept; another pays for VIP first, then
 * opens a package, downloads and plays its first clip, favourites and likes it, and sends it to an
 * installed QQ; a third holds a share icon past the long-press time. openVoiceTab stores the tab
 * fragment in a field that the first test reads again after the reload. The layout helpers give
 * lists a fixed 1080 by 1920 size so their view holders exist.
 */
package com.mivivel.business.ixrilio;

import static com.mivivel.ProgramStart.idle;
import static com.mivivel.ProgramStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivivel.ProgramStart;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorFragment;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.business.ixrilio.anchor.IxriLioAnchorUnlockedAdActivity;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailActivity;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.minevoice.Icon;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.dialog.NeedVipDialog;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ixrilio.detail.IxmeLinDetailAdapter;
import app.ixrilio.detail.IxmeLinDetailLoader;
import app.ixrilio.detail.ShareAppAdapter;
import ixrilio.list.FavoriteStore;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/**
 * The voice-package tab from the program's start on the replacement server: categories and
 * anchors, the lock before VIP, a package's clip downloaded once, played, favourited, liked, sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VoicePackageScreensTest {

    private ReplacementServer server;
    /**
     * Set by openVoiceTab and read later to watch the tab reload.
     */
    private IxriLioFragment tab;

    @Before
    public void setUp() throws Exception {
        // The server's free mode, as the launcher runs it: an unpaid user reaches the main screen.
        System.setProperty("mivivel.rechargeType", "0");
        server = ServerForTests.start();
    }

    @After
    public void tearDown() {
        // Clears the property set before each test, so a test that sets its own mode starts clean.
        System.clearProperty("mivivel.rechargeType");
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void aLockedPackageAsksForVipAndTheAdStandInLeavesItLocked() throws Exception {
        // Runs the program's start path through to the main screen.
        MainActivity main = ProgramStart.toMainScreen().get();
        IxmeLinAnchorFragment grid = openVoiceTab(main);

        tap(grid.recyclerView, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NeedVipDialog);
        // The second button asks for the ad; the main screen starts it for a result, which the
        // shadow records.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_button2).performClick();
        ShadowActivity.IntentForResult ad = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IxriLioAnchorUnlockedAdActivity.class.getName(), ad.intent.getComponent().getClassName());

        // The ad stand-ins answer no fill: the screen gives up without a reward.
        ActivityController<IxriLioAnchorUnlockedAdActivity> adScreen = Robolectric.buildActivity(IxriLioAnchorUnlockedAdActivity.class, ad.intent).setup();
        waitFor(() -> adScreen.get().isFinishing());
        // Hands the cancelled result back to the main screen, which shows the VIP dialog again.
        shadowOf(main).receiveResult(ad.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NeedVipDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Nothing was unlocked, either in the account or on the first grid item.
        assertTrue(AccountManager.getUnlockedAnchorSet().isEmpty());
        assertFalse(grid.itemLoader.getItem(0).isUnlocked);
        // Clears earlier starts, so the null below proves this second tap started nothing.
        shadowOf(main).clearNextStartedActivities();
        tap(grid.recyclerView, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // After a VIP change or the network's return the main screen reloads the tab.
        int categories = tab.tabLayout.getTabCount();
        // The old loader is kept so the wait can tell, by reference, when the reload has made a
        // new one.
        app.ixrilio.CategoryLoader before = tab.categoryLoader;
        main.refreshIxriLioFragmentData();
        waitFor(() -> tab.categoryLoader != before && tab.categoryLoader.listItem != null);
        // Lets the main looper apply the new categories to the tabs and pager before they are
        // counted.
        idle(200);
        assertEquals(categories, tab.tabLayout.getTabCount());
        assertEquals(categories, tab.pagerAdapter.getCount());
    }

    @Test
    public void aVipOpensAPackageWhoseClipDownloadsOncePlaysAndIsFavouritedLikedAndSent() throws Exception {
        // Pays before the start, so the start reads a VIP account.
        payForVip();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(qq.packageName, qq.packageName + ".Main"));
        // The anonymous subclass's initializer block adds the launcher category to the MAIN
        // filter.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(qq.packageName, qq.packageName + ".Main"),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});

        MainActivity main = ProgramStart.toMainScreen().get();
        IxmeLinAnchorFragment grid = openVoiceTab(main);
        IxmeLinAnchorItem anchor = grid.itemLoader.getItem(0);
        tap(grid.recyclerView, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The detail intent carries the anchor as JSON under "item"; only the ids are compared.
        assertEquals(anchor.id, JSON.parseObject(open.getStringExtra("item"), IxmeLinAnchorItem.class).id);
        IxmeLinDetailActivity detail = Robolectric.buildActivity(IxmeLinDetailActivity.class, open).setup().get();
        // The test expects four clips in this package once the detail loader has finished.
        waitFor(() -> detail.adapter.getItemCount() == 4);
        IxmeLinDetailItem clip = detail.adapter.getItem(0);
        String path = AudioFileManager.getDownloadFilePath(clip.id);
        // Deleting any earlier file makes the first play download it.
        new File(path).delete();
        // Registers a 2000 ms clip with no preparation delay for this path, so the shadow media
        // player can prepare the downloaded file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(2_000, 0));

        // Play: downloaded, then played; stopped and played again from the same file.
        row(detail, 0).findViewById(R.id.ib_play).performClick();
        waitFor(() -> detail.adapter.player.isPlaying());
        // The first four bytes of the downloaded file, read as ASCII, must be "RIFF".
        assertEquals("RIFF", new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), 0, 4, "US-ASCII"));
        // A marked modification time: if the second play downloaded again, the check below would
        // see a new time.
        new File(path).setLastModified(1_000_000L);
        row(detail, 0).findViewById(R.id.ib_play).performClick();
        waitFor(() -> !detail.adapter.player.isPlaying());
        row(detail, 0).findViewById(R.id.ib_play).performClick();
        waitFor(() -> detail.adapter.player.isPlaying());
        assertEquals(1_000_000L, new File(path).lastModified());

        // Favourite the clip and the package, like the package.
        row(detail, 0).findViewById(R.id.ib_favorite).performClick();
        assertEquals(clip.id, FavoriteStore.getFavoriteDetails().get(0).id);
        detail.findViewById(R.id.tv_favorite).performClick();
        assertEquals(anchor.id, FavoriteStore.getFavoriteAnchors().get(0).id);
        detail.findViewById(R.id.tv_appreciate).performClick();
        int[] liked = {-1};
        // The like and this query race each other: ask again until the like is seen.
        waitFor(() -> {
            if (liked[0] != 1) {
                // A new loader is made for each try, and its callback writes the returned code
                // into liked[0].
                new IxmeLinDetailLoader(detail, anchor).isAppreciate((code, message) -> liked[0] = code);
            }
            return liked[0] == 1;
        });
        assertEquals(1, liked[0]);

        // Send it to QQ, the first target on the row: the tutorial first, then QQ opens and the
        // auto-send service gets the downloaded file.
        row(detail, 0).findViewById(R.id.ib_send).performClick();
        // The send tap shows the share strip in the row; it is laid out so its first child, QQ,
        // exists.
        RecyclerView targets = row(detail, 0).findViewById(R.id.recycler_view);
        layout(targets);
        targets.getChildAt(0).findViewById(R.id.icon_image_rec).performClick();
        // Going on past the tutorial dialog launches QQ and starts the auto-send service.
        ShadowDialog.getLatestDialog().findViewById(R.id.rcb_dialog_down).performClick();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(qq.packageName, launched.getComponent().getPackageName());
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(AutoSendService.class.getName(), send.getComponent().getClassName());
        // The service is handed the same path the clip was downloaded to.
        assertEquals(path, send.getStringExtra("filepath"));
    }

    @Test
    public void holdingAShareIconDoesNotAlsoShareToIt() throws Exception {
        // A plain activity hosts the strip alone, with no server or main screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<Icon> apps = new ArrayList<>();
        // Two icons: QQ and "more", each with a 48 by 48 bitmap.
        apps.add(new Icon("com.tencent.mobileqq", new BitmapDrawable(screen.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888))));
        apps.add(new Icon("more", new BitmapDrawable(screen.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888))));
        List<String> shared = new ArrayList<>();
        ShareAppAdapter strip = new ShareAppAdapter(apps);
        // Only onShareClick records anything; the other callbacks are left empty.
        strip.setListener(new IxmeLinDetailAdapter.Listener() {
            @Override
            public void setLoading(boolean isLoading) {
            }

            @Override
            public void deleteAPP(int position) {
            }

            @Override
            public void onSendClick(IxmeLinDetailItem item) {
            }

            @Override
            public void onFavoriteClick(IxmeLinDetailItem item, int position) {
            }

            @Override
            public void onShareClick(String appname) {
                shared.add(appname);
            }
        });
        RecyclerView targets = new RecyclerView(screen);
        targets.setLayoutManager(new LinearLayoutManager(screen, LinearLayoutManager.HORIZONTAL, false));
        targets.setAdapter(strip);
        screen.setContentView(targets);
        layout(targets);

        // QQ, which the strip always keeps, is held past the long-press time and let go.
        View qq = targets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_image_rec);
        long down = SystemClock.uptimeMillis();
        qq.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advances the main looper 200 ms past the long-press timeout, so any long-press handling
        // runs before the finger lifts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        qq.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle(200);
        // No share followed the release, and the strip still holds both icons.
        assertTrue(shared.isEmpty());
        assertEquals(2, apps.size());
    }

    /** An order paid at the provider (only a test may confirm one); the start then sees a VIP. */
    private void payForVip() throws Exception {
        boolean[] ordered = {false};
        // The payment request needs a token, so it is sent from the user-info callback; error 0
        // means the order was made.
        NetWork.requestUserInfo(() -> NetWork.requestWithToken(NetWork.PAYMENT_INFO, "{\"id\":1,\"ty\":1}", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                ordered[0] = item.getError() == 0;
            }

            @Override
            public void onFailed(Exception e) {
            }
        }));
        waitFor(() -> ordered[0]);
        // Confirms the server's first unpaid order, the one just made.
        assertTrue(ServerForTests.confirmPayment(server, ServerForTests.unpaidOrders(server).get(0)));
    }

    /** Taps the voice tab; the categories from the server become tabs and the first grid fills. */
    private IxmeLinAnchorFragment openVoiceTab(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_voice_package).performClick();
        // Idles so the tab's fragment is attached and starts loading its categories.
        idle(200);
        // Keeps the last IxriLioFragment found and stores it in the field.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IxriLioFragment) {
                tab = (IxriLioFragment) fragment;
            }
        }
        // A local copy of the field for the lambdas below, so they stay on this fragment.
        IxriLioFragment voice = tab;
        waitFor(() -> voice.pagerAdapter != null && voice.pagerAdapter.getCount() > 0);
        // Each category from the loader becomes a tab, in the same order and with the same title.
        assertEquals(voice.categoryLoader.getItems().size(), voice.tabLayout.getTabCount());
        assertEquals(voice.categoryLoader.getItems().get(0).title, voice.tabLayout.getTabAt(0).getText().toString());
        // The grid is the pager's fragment for the current page; the wait ends once its adapter
        // holds an anchor.
        IxmeLinAnchorFragment grid = (IxmeLinAnchorFragment) voice.pagerAdapter.getItem(voice.viewPager.getCurrentItem());
        waitFor(() -> grid.anchorAdapter != null && grid.anchorAdapter.getItemCount() > 0);
        return grid;
    }

    private static View row(IxmeLinDetailActivity detail, int position) {
        layout(detail.detailList);
        return detail.detailList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void layout(ViewGroup view) {
        // Exact specs give the list a fixed 1080 by 1920 size, so the holders inside it are bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
