package com.mivivel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.mivivel.business.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.service.FileUtils;

/**
 * Test helper: the program's start as the launcher follows it (agreement, tutorial, splash ad,
 * welcome pages, the pay-ahead page's close in the server's free mode) up to the main screen.
 * The caller starts the replacement server with the system property mivivel.rechargeType=0.
 */
public final class ProgramStart {
    private static final String[] STEPS = {"tv_agreement_done", "rcb_dialog_down", "vp_welcome", "item_welcome_3_button", "iv_close_ahead_page"};

    private ProgramStart() {
    }

    /** Starts the manifest's launcher activity and follows the screens it opens to MainActivity. */
    public static ActivityController<MainActivity> toMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What a device holds: the battery state, the bundled video's size and length.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        String video = FileUtils.copyAssetToCache(app, "video.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (true) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, next).setup();
            if (type == MainActivity.class) {
                idle(500);
                @SuppressWarnings("unchecked")
                ActivityController<MainActivity> main = (ActivityController<MainActivity>) screen;
                return main;
            }
            Intent[] started = new Intent[1];
            waitFor(() -> {
                goOn(screen.get());
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null && started[0].getComponent() != null;
            });
            next = started[0];
        }
    }

    /** Presses or swipes the first step that the dialog on top, or else the screen, shows. */
    private static void goOn(Activity screen) {
        View root = screen.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        for (String name : STEPS) {
            View view = shown(root, screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
            if (view != null) {
                if (view instanceof ViewPager) {
                    ViewPager pager = (ViewPager) view;
                    if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                        continue;
                    }
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                } else {
                    view.performClick();
                }
                return;
            }
        }
    }

    /** The first view with the id that is on the screen (pager pages repeat their ids). */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper, with time passing, until the condition holds (15 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
        }
    }

    public static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis / 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
