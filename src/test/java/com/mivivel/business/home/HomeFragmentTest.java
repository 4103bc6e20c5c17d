/*
 * Drives the Home tab inside a bare FragmentActivity against a local test server. Each test starts
 * the server, sets a discharging battery state and a free-mode ConfigItem, then adds HomeFragment
 * synchronously; teardown clears the network address, stops the server and drops the config, so no
 * singleton state carries into the next test. The helpers install fake launchable apps, grant the
 * permissions the grid checks, lay out the grid so its view holders exist, and poll for started
 * activities or new dialogs, since replies from the server arrive on other threads.
 */
package com.mivivel.business.home;

import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.MainApplication;
import com.mivivel.business.favorite.FavoriteActivity;
import com.mivivel.business.home.banner.BannerItem;
import com.mivivel.business.realtime.activity.ListAppActivity;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.dialog.FloatPermissionDialog;
import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/**
 * The Home tab: the banner and tiles open their screens, the weather line is the server's, and the
 * virtual-app grid adds an app to the core and launches it through the server's blacklist check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class HomeFragmentTest {
    private ReplacementServer server;
    /**
     * Holds the host activity's lifecycle, so a test can pause and resume the tab.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity host;
    private HomeFragment home;

    @Before
    public void openTab() throws Exception {
        server = ServerForTests.start();
        // A sticky broadcast stays stored, so any receiver for ACTION_BATTERY_CHANGED registered
        // later still gets a discharging status at once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Free mode: no VIP gate before the grid (the gate has its own test).
        ConfigInfo.getInstance().setConfigItem(new ConfigItem());
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        home = new HomeFragment();
        // commitNow adds the fragment at once rather than on a later looper pass, so its views
        // exist when each test starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
    }

    @After
    public void stopServer() {
        NetWork.setServer(null);
        server.stop();
        // ConfigInfo is a singleton; without a reset, a paid-mode item set by one test would gate
        // the grid in the next.
        ConfigInfo.getInstance().setConfigItem(null);
    }

    @Test
    public void bannerAndTileOpenTheirScreens() {
        // Banner position 0 leads to the usage tutorial, and tile 3 leads to favourites; each
        // started activity is popped from the shadow's queue in order.
        home.OnBannerClick(new BannerItem(0, 0), 0);
        assertEquals(UsingTutorialActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        home.clickItem(3);
        assertEquals(FavoriteActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWeatherLineShowsTheServersWeather() {
        TextView weather = host.findViewById(R.id.tv_weather);
        // The weather text comes from a request to the server, so the test polls until it is no
        // longer empty.
        waitFor(() -> weather.getText().length() > 0);
        // The pattern takes one of four listed conditions, a space and two signed whole
        // temperatures, for example "晴 -3℃/8℃"; the text itself is the failure message.
        assertTrue(weather.getText().toString(), weather.getText().toString().matches("(晴|多云|阴|小雨)\\s-?\\d+℃/-?\\d+℃"));
    }

    @Test
    public void anAddedAppLaunchesThroughTheBlacklistCheck() throws Exception {
        // Without these the grid shows the permission dialog instead of acting (see the last
        // test).
        grantRealTimePermissions();
        installOnDevice("org.example.chat", "2.1");
        tapGridItem(5); // the add button, after the four preset chat apps
        assertEquals(ListAppActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Robolectric does not launch the activity that was started, so the picker is built by
        // hand; its list is the first child of the content frame.
        ListAppActivity picker = Robolectric.buildActivity(ListAppActivity.class).setup().get();
        ListView apps = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks each row whose adapter item equals the package name; performItemClick accepts a
        // null view.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if ("org.example.chat".equals(apps.getAdapter().getItem(i))) {
                apps.performItemClick(null, i, i);
            }
        }
        assertTrue(picker.isFinishing());

        // A pause and resume runs the tab's resume path again before the second tap on position 5.
        controller.pause().resume();
        tapGridItem(5);
        // The launch waits for the server's blacklist reply, so the intent is polled for rather
        // than read at once.
        Intent launched = waitForStart();
        assertEquals("org.example.chat", launched.getComponent().getPackageName());
    }

    @Test
    public void theBlacklistBlocksOrWarnsBeforeTheLaunch() throws Exception {
        grantRealTimePermissions();
        installOnDevice("com.immomo.momo", "9.0");
        installOnDevice("com.tencent.karaoke", "8.0");
        // A preset app that the device holds goes into the core on the first tap, and launches on the next.
        tapGridItem(3);
        tapGridItem(3);
        // null matches any dialog, so this returns the first one shown; its yes button only closes
        // it, and nothing is started.
        Dialog blocked = waitForDialog(null);
        assertEquals("陌陌当前版本不支持实时变声", ((TextView) blocked.findViewById(R.id.protect_text)).getText().toString());
        blocked.findViewById(R.id.yes).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());

        tapGridItem(4);
        tapGridItem(4);
        // Passing the first dialog waits for a different one, compared by reference, so the stale
        // dialog is not taken for the warning.
        Dialog warned = waitForDialog(blocked);
        warned.findViewById(R.id.yes).performClick();
        // Confirming the warning goes on with the launch of the karaoke app.
        assertEquals("com.tencent.karaoke", shadowOf(host).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void withoutPermissionsOrVipTheGridAsksFirst() {
        tapGridItem(1);
        // With no permissions granted, the first gate the tap reaches is the overlay permission
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof FloatPermissionDialog);

        grantRealTimePermissions();
        ConfigItem paidMode = new ConfigItem();
        // rechargeType 1 is the paid mode, which puts the VIP dialog before the grid.
        paidMode.rechargeType = 1;
        ConfigInfo.getInstance().setConfigItem(paidMode);
        tapGridItem(1);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate instanceof NeedVipDialog);
        // The button to press depends on the dialog's static step; either one is expected to start
        // the ad screen.
        gate.findViewById(NeedVipDialog.step == 1 ? R.id.tv_dialog_button2 : R.id.rl_dialog_button1).performClick();
        assertEquals(RealTimeAdActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    private void grantRealTimePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grants the overlay permission as well as the two runtime permissions.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Installs a launchable app on the device, with an APK file the launcher accepts. */
    private static void installOnDevice(String packageName, String versionName) throws Exception {
        // A temporary file holding a zip with one AndroidManifest.xml entry of four bytes;
        // sourceDir points the package at it.
        File apk = File.createTempFile(packageName, ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[]{3, 0, 8, 0});
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        // The label falls back to the package name, so the picker's rows and the package names
        // match.
        info.applicationInfo.nonLocalizedLabel = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A MAIN/LAUNCHER activity lets the package manager resolve a launch intent for the
        // package.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Taps the grid's item at the position (the header is position 0). */
    private void tapGridItem(int position) {
        RecyclerView grid = host.findViewById(R.id.rl_launcher);
        // With no layout, findViewHolderForAdapterPosition returns null; a 4000-pixel height binds
        // holders down to the add button and beyond.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles the main looper so the work the click posted runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent waitForStart() {
        Intent[] next = {null};
        // getNextStartedActivity removes the intent from the queue, so it is stored inside the
        // poll rather than read a second time.
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The dialog shown after the given one. */
    private static Dialog waitForDialog(Dialog before) {
        // Compares by reference: it waits until the latest dialog is another object than before.
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }
}
