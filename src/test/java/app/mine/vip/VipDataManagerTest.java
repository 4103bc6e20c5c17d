/*
 * Checks that VipDataManager has no plans before a fetch, and that a fresh instance built after
 * one fetch reads the fetched plans without asking again. The test first waits for the user-info
 * request, then fetches through the first instance and checks the second. Callbacks land on the
 * main looper, so waitFor runs that looper by hand until each flag is set.
 */
package app.mine.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivivel.base.BaseApplication;
import com.mivivel.net.NetWork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** The purchase page's plans: fetched from the server, kept for the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class VipDataManagerTest {

    private ReplacementServer server;

    @After
    public void tearDown() {
        server.stop();
        NetWork.setServer(null);
    }

    @Test
    public void plansComeFromTheServerAndStayCached() throws Exception {
        server = ServerForTests.start();
        boolean[] signedIn = new boolean[1];
        // The user-info request finishes before any VipDataManager is built, and the test keeps
        // that order.
        NetWork.requestUserInfo(() -> signedIn[0] = true);
        waitFor(signedIn);
        VipDataManager first = new VipDataManager();
        // Before any fetch, the getter gives null rather than an empty list.
        assertNull(first.getNonEmptyVipItems());

        boolean[] done = new boolean[1];
        first.requestPurchaseVipItems(() -> done[0] = true);
        waitFor(done);

        // This second instance makes no request, so all it returns must come from what the first
        // fetch kept.
        VipDataManager cached = new VipDataManager();
        assertEquals(4, cached.getNonEmptyVipItems().size());
        assertEquals(36500, cached.getLifetimeItem().getDays());
        assertEquals(Arrays.asList("0", "1"), cached.findPaymentTypes());
    }

    /**
     * Lambdas can't assign a local, so each flag is a one-element array that the callback sets.
     * Each round runs the main looper's pending work, then sleeps 10 ms so network threads can
     * progress. The deadline is 15 s of wall-clock time.
     */
    private static void waitFor(boolean[] flag) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!flag[0]) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
