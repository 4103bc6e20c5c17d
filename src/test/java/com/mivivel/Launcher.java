package com.mivivel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.mivivel.business.main.MainActivity;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import app.service.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import replacement.server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, its host here: starts the replacement server, lets
 * Robolectric create the application from the manifest, starts the manifest's launcher activity
 * and follows the program's own navigation, writing a picture of each screen it reaches under
 * target/screens/. Run with {@code mvn -B test -Dtest=Launcher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "zh-rCN")
public class Launcher {

    /** The phone number the launcher logs in with. */
    private static final String PHONE = "13800138000";

    /**
     * What a user does to go on, by resource name, each entry once (the first that the screen
     * shows): accept the agreement and the tutorial, swipe through the welcome pages and start,
     * close the VIP offer, tap the voice-package tab, swipe on to the dub tab, tap the Mine tab and
     * its login, then log in with a phone number and the SMS code the server sent.
     */
    private static final List<String> STEPS = Arrays.asList(
            "tv_agreement_done", "rcb_dialog_down", "vp_welcome", "vp_welcome", "item_welcome_3_button",
            "iv_close_ahead_page", "tv_voice_package", "vp_main", "tv_mine", "tv_mine_user_name",
            "et_login_phone", "tv_get_validate", "et_login_validate", "ib_check_agreement", "tv_login");

    private final Set<Integer> done = new HashSet<>();
    private final Deque<ActivityController<?>> stack = new ArrayDeque<>();
    private ReplacementServer server;
    private final File screens = new File("target/screens");
    private int shots;
    /** What the pictures' names begin with: nothing for the start, "declined-" for the declined agreement. */
    private String prefix = "";

    @Test
    public void start() throws Exception {
        startServer();
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // A device always holds the battery state as a sticky broadcast; Robolectric has none.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // A device reads the bundled video's size from the file (320x480); Robolectric's retriever knows only what it is told.
        String video = FileUtils.copyAssetToCache(app, "video.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        // ...and plays it for its 2 seconds; the player shadow needs that said too.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 0));
        run(app);
        // A new start: the user leaves the app and taps its icon again. The agreement, accepted
        // and kept, is not asked again, and the start goes on to the main screen.
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
        System.out.println("Launcher: second start");
        run(app);
        if (stack.isEmpty() || !(stack.peek().get() instanceof MainActivity)) {
            throw new AssertionError("the second start did not reach the main screen");
        }
    }

    /** A declined agreement ends the app: the dialog's cancel button ends the process. */
    @Test
    public void declineTheAgreement() throws Exception {
        startServer();
        screens.mkdirs();
        prefix = "declined-";
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shot(splash);
        System.out.println("Launcher: press tv_agreement_cancel");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_cancel).performClick();
        if (!ShadowProcess.wasKilled(Process.myPid())) {
            throw new AssertionError("declining the agreement did not end the app");
        }
        System.out.println("Launcher: the app's process ended");
    }

    /** Starts the manifest's launcher activity and follows the screens until none opens another. */
    private void run(Application app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        while (screen != null && shots < 40) {
            shot(screen);
            if (goOn(screen) && !screen.isFinishing() && shadowOf(app).peekNextStartedActivity() == null) {
                continue;
            }
            Intent next = waitForNextScreen();
            screen = next != null ? open(next) : back();
        }
    }

    @After
    public void stopServer() {
        NetWork.setServer(null);
        server.stop();
    }

    /** Starts the replacement server on a free loopback port and points the program's hosts at it. */
    private void startServer() throws Exception {
        // The server's free mode (recharge type 0): the paywalled modes keep an unpaid user off the main screen.
        System.setProperty("mivivel.rechargeType", "0");
        server = ReplacementServer.start(0);
        NetWork.setServer("http://127.0.0.1:" + server.port());
        System.out.println("Launcher: replacement server on 127.0.0.1:" + server.port());
    }

    /** Opens the screen the intent names over the top one, which pauses, stops and, when finishing, goes. */
    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Launcher: screen " + type.getName());
        ActivityController<?> previous = stack.peek();
        if (previous != null) {
            previous.pause();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
                stack.remove(previous);
            }
        }
        idle(500);
        return stack.peek().get();
    }

    /** When the top screen went without opening another, the one below comes back; else the end. */
    private Activity back() {
        ActivityController<?> top = stack.peek();
        if (top == null || !top.get().isFinishing()) {
            return null;
        }
        top.pause().stop().destroy();
        stack.pop();
        if (stack.isEmpty()) {
            return null;
        }
        System.out.println("Launcher: back to " + stack.peek().get().getClass().getName());
        stack.peek().restart().start().resume();
        idle(500);
        return stack.peek().get();
    }

    /**
     * Takes the next step that the dialog on top, or else the screen, offers: swipes a pager to
     * its last page, types into a field, or presses a button.
     */
    private boolean goOn(Activity screen) throws InterruptedException {
        View root = screen.getWindow().getDecorView();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                root = dialogs.get(i).getWindow().getDecorView();
                break;
            }
        }
        for (int step = 0; step < STEPS.size(); step++) {
            String name = STEPS.get(step);
            int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
            View view = id == 0 || done.contains(step) ? null : shown(root, id);
            if (view == null) {
                continue;
            }
            done.add(step);
            if (view instanceof ViewPager) {
                System.out.println("Launcher: swipe " + name + " to its next page");
                swipe((ViewPager) view);
            } else if (view instanceof EditText) {
                String text = name.equals("et_login_phone") ? PHONE : smsCode();
                System.out.println("Launcher: type " + text + " into " + name);
                ((EditText) view).setText(text);
            } else {
                System.out.println("Launcher: press " + name);
                view.performClick();
            }
            idle(500);
            return true;
        }
        return false;
    }

    /** Drags the pager two thirds of its width to the left, as a finger does, and lets go. */
    private static void swipe(ViewPager pager) {
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            pager.fakeDragBy(-pager.getWidth() / 15f);
        }
        pager.endFakeDrag();
    }

    /** The SMS code the server sent to the launcher's phone, once it has. */
    private String smsCode() throws InterruptedException {
        for (int i = 0; i < 100 && server.lastSmsCode(PHONE) == null; i++) {
            idle(100);
        }
        return String.valueOf(server.lastSmsCode(PHONE));
    }

    /** The first view with the id that is on the screen (pager pages repeat their ids). */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits up to 15 s (server replies, ad time-outs) for the program to start another screen. */
    private Intent waitForNextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 150; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            idle(100);
        }
        return null;
    }

    private static void idle(long millis) {
        try {
            Thread.sleep(millis / 5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Draws the screen and the dialogs over it into target/screens/NN-Name.png. */
    private void shot(Activity screen) throws Exception {
        View decor = screen.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        String name = screen.getClass().getSimpleName();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                View view = dialog.getWindow().getDecorView();
                canvas.save();
                canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
                name += "+" + dialog.getClass().getSimpleName();
            }
        }
        File file = new File(screens, String.format("%s%02d-%s.png", prefix, shots++, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher: wrote " + file);
    }
}
