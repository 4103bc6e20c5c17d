package replacement.server;

import com.mivivel.net.NetWork;

import java.util.List;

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
}
