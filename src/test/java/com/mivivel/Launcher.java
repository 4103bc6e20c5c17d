package com.mivivel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mivivel.net.NetWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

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
@Config(sdk = 35)
public class Launcher {

    /** The buttons a user presses to go on, by resource name, in the program's dialogs. */
    private static final List<String> GO_ON = Arrays.asList(
            "tv_agreement_done", "rcb_dialog_down");

    private final File screens = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        startServer();
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        while (screen != null && shots < 20) {
            shot(screen);
            if (goOnInDialog(screen)) {
                continue;
            }
            Intent next = waitForNextScreen();
            screen = next == null ? null : open(next);
        }
    }

    /** Starts the replacement server on a free loopback port and points the program's hosts at it. */
    private static void startServer() throws Exception {
        ReplacementServer server = ReplacementServer.start(0);
        NetWork.setServer("http://127.0.0.1:" + server.port());
        System.out.println("Launcher: replacement server on 127.0.0.1:" + server.port());
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Launcher: screen " + type.getName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(500);
        return activity;
    }

    /** Presses the go-on button of the dialog on top, if one shows. */
    private boolean goOnInDialog(Activity screen) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (!dialog.isShowing()) {
                continue;
            }
            for (String name : GO_ON) {
                int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
                View button = id == 0 ? null : dialog.findViewById(id);
                if (button != null) {
                    System.out.println("Launcher: " + dialog.getClass().getSimpleName() + " -> " + name);
                    button.performClick();
                    idle(500);
                    return true;
                }
            }
        }
        return false;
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
        File file = new File(screens, String.format("%02d-%s.png", shots++, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher: wrote " + file);
    }
}
