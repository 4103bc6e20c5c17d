/*
 * Checks that a paid VIP order shows up as a notice in MineNewsActivity. Set-up resets the account
 * and waits for a new token. The test then places an order through the payment request, confirms
 * the first unpaid order on the server, and opens the news list. It lays the list out so it can
 * read the first row's title and message.
 */
package com.mivivel.business.mine.minenews;

import static replacement.server.ServerForTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.server.ReplacementServer;
import replacement.server.ServerForTests;

/** My news lists the notices the server keeps for the user, unread first time, read afterwards. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class MineNewsActivityTest {
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ServerForTests.start();
        // The account is reset before user info is requested, so the awaited token belongs to a
        // new user with no earlier notices.
        AccountManager.resetAccountData(null);
        NetWork.requestUserInfo(null);
        waitFor(() -> !AccountManager.getAccessToken().isEmpty());
    }

    @After
    public void stopServer() {
        NetWork.setServer(null);
        server.stop();
    }

    @Test
    public void aPaidVipOrderShowsAsANotice() {
        boolean[] ordered = {false};
        // The order counts as placed only when the reply's error is 0; onFailed does nothing, so a
        // failed request ends in a waitFor timeout.
        NetWork.requestWithToken(NetWork.PAYMENT_INFO, "{\"id\":1,\"ty\":1}", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                ordered[0] = item.getError() == 0;
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
        waitFor(() -> ordered[0]);
        // Index 0 is taken to be the order just placed, since the user is new; confirmPayment
        // returning true means the server accepted the confirmation.
        assertTrue(ServerForTests.confirmPayment(server, ServerForTests.unpaidOrders(server).get(0)));

        MineNewsActivity activity = Robolectric.buildActivity(MineNewsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_mine_news);
        // The list loads asynchronously, so the test waits for exactly one item, then measures and
        // lays it out so getChildAt(0) has a view.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView title = list.getChildAt(0).findViewById(R.id.tv_item_mine_news_title);
        TextView message = list.getChildAt(0).findViewById(R.id.tv_item_mine_news_message);
        // The expected title is the status_no_open string, and the message should begin with the
        // monthly-membership text.
        assertEquals(activity.getString(R.string.status_no_open), title.getText().toString());
        assertTrue(message.getText().toString().startsWith("已开通月度会员"));
    }
}
