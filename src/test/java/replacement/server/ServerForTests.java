package replacement.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.data.ConfigInfo;
import com.mivivel.data.items.ConfigItem;
import com.mivivel.net.NetWork;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test side of the replacement server: starts it, points the program's hosts at it, and stands
 * for the payment provider's notice, which only tests may give.
 */
public final class ServerForTests {
    private ServerForTests() {
    }

    public static ReplacementServer start() throws Exception {
        ReplacementServer server = ReplacementServer.start(0);
        NetWork.setServer("http://127.0.0.1:" + server.port());
        return server;
    }

    public static List<String> unpaidOrders(ReplacementServer server) {
        return server.unpaidOrdersForTests();
    }

    public static boolean confirmPayment(ReplacementServer server, String orderId) {
        return server.confirmPaymentForTests(orderId);
    }

    /** Publishes a newer app version, which the update check then offers. */
    public static void publishVersion(ReplacementServer server, String version) {
        synchronized (server) {
            server.latestVersion = version;
        }
    }

    /** The lucky-draw stamps the server has granted the user. */
    public static int stamps(ReplacementServer server, int userId) {
        synchronized (server) {
            return server.users.get(userId).stamps;
        }
    }

    /** Runs the main looper until the condition holds (the server's replies come back on it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new device login and its user info, then the config stored where the program reads it. */
    public static void signInAndReadConfig() {
        AccountManager.resetAccountData(null);
        AtomicReference<Boolean> signedIn = new AtomicReference<>(false);
        NetWork.requestUserInfo(() -> signedIn.set(true));
        waitFor(signedIn::get);
        AtomicReference<BaseItem> config = new AtomicReference<>();
        NetWork.getConfig(new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                config.set(item);
            }

            @Override
            public void onFailed(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> config.get() != null);
        ConfigInfo.getInstance().setConfigItem(JSON.parseObject(config.get().getData(), ConfigItem.class));
    }
}
