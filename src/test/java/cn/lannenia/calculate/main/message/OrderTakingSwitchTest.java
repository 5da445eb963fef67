/*
 * Checks the master's order-taking toggle on the message centre. The label shows either 接单中 or
 * 暂停接单, the cached state is kept in SpHelper under order_status_key, and the server holds its own
 * setting. Setup signs in as the master so the toggle is shown. One test lets the server answer
 * and replace the cached state; the other stops the server to see the cached state at startup and
 * a failed save turning the toggle back.
 */
package cn.lannenia.calculate.main.message;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.util.SpHelper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class OrderTakingSwitchTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /**
     * The master's JSON is kept for its acctk token, which serverState uses.
     */
    private JsonObject master;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
        master = AppState.signedIn(server, Backstage.MASTER_TEL);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theServersStateReplacesTheCachedOneAndAFlipIsSaved() throws Exception {
        // Caching 0 (paused) first means a label of 接单中 and a cache of 1 can only come from the
        // server's answer.
        SpHelper.getInstance(context).put("order_status_key", 0);

        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        final TextView toggle = (TextView) activity.findViewById(R.id.tv_switch);
        TestServer.waitFor(() -> "接单中".equals(toggle.getText().toString()));
        // The default of -1 tells a missing key apart from either real state.
        assertEquals(1, SpHelper.getInstance(context).get("order_status_key", -1));

        toggle.performClick();
        // The label flips as soon as the toggle is tapped, before the save request answers.
        assertEquals("暂停接单", toggle.getText().toString());
        // The server is checked before the cache, and the label must still read paused once both
        // have settled.
        TestServer.waitFor(() -> serverState() == 0);
        TestServer.waitFor(() -> Integer.valueOf(0).equals(SpHelper.getInstance(context).get("order_status_key", -1)));
        assertEquals("暂停接单", toggle.getText().toString());
    }

    @Test
    public void withTheServerOutTheCachedStateShowsAndAFailedSaveFlipsBack() throws Exception {
        SpHelper.getInstance(context).put("order_status_key", 0);
        // The server is stopped before the screen opens, so every request it makes fails.
        server.stop();

        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        final TextView toggle = (TextView) activity.findViewById(R.id.tv_switch);
        // With no answer from the server, the cached 0 shows as 暂停接单 right after setup.
        assertEquals("暂停接单", toggle.getText().toString());

        toggle.performClick();
        assertEquals("接单中", toggle.getText().toString());
        // When the save fails, the label turns back to paused, and the cached 0 is left unchanged.
        TestServer.waitFor(() -> "暂停接单".equals(toggle.getText().toString()));
        assertEquals(0, SpHelper.getInstance(context).get("order_status_key", -1));
    }

    private int serverState() throws Exception {
        // Reads order_status straight from the server for MASTER_ID, using the master's token.
        return Backstage.call(server, "GET", "api/auth/setting/order?masterId=" + Backstage.MASTER_ID,
                master.get("acctk").getAsString(), null).getAsJsonObject("data").get("order_status").getAsInt();
    }
}
