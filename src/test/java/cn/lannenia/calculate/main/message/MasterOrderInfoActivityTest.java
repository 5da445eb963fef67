/*
 * Drives MasterOrderInfoActivity under Robolectric against a stub API server that starts fresh for
 * each test and stops afterwards. Each test first seeds server data through Backstage as a plain
 * user. It then switches the app's signed-in account to the master before opening the screen, so
 * the screen's requests carry the master's token. The detail data arrives asynchronously, so the
 * assertions first wait for the loading view or the state view to settle and only then read text.
 */
package cn.lannenia.calculate.main.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.util.UserManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MasterOrderInfoActivityTest {

    /**
     * Application context, used to build the launch intent and to read the token that the
     * signed-in session stores.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Resets app state before the server starts, so no sign-in or cached value from an earlier
        // test reaches this one.
        AppState.fresh();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theMasterSeesTheUsersDetailsAndTheOrderOfTheChat() throws Exception {
        JsonObject user = Backstage.signIn(server, "13800000021");
        // The profile is stored with raw values, and the assertions below check how the screen
        // renders them: sex 0 is expected as 女, is_normal 1 as 公历, and birth_time "0700" as the
        // hour part 07时.
        Map<String, Object> profile = new HashMap<>();
        profile.put("real_name", "李四");
        profile.put("sex", 0);
        profile.put("is_normal", 1);
        profile.put("birth", "1990-03-15");
        profile.put("birth_time", "0700");
        Backstage.updateProfile(server, user, profile);
        long orderId = Backstage.paidOrder(server, user, Backstage.MASTER_ITEM);
        String teamId = Backstage.openChat(server, user, orderId);
        // The chat and the order belong to the user seeded above, but the screen is viewed from
        // the master's account.
        AppState.signedIn(server, Backstage.MASTER_TEL);

        Activity activity = open(teamId);

        // The loading view turning GONE marks the end of the detail request; fields read earlier
        // would still hold layout defaults.
        TestServer.waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("订单详情", text(activity, R.id.tv_title));
        // In this seeded data, the expected nickname ends in the same four digits as the phone
        // number used to sign in.
        assertEquals("用户0021", text(activity, R.id.tv_nickName));
        assertEquals("李四", text(activity, R.id.tv_real_name));
        assertEquals("女", text(activity, R.id.tv_sex));
        assertEquals("公历", text(activity, R.id.tv_normal));
        assertEquals("1990年3月15日 07时", text(activity, R.id.tv_birthday));
        assertEquals("订单号：" + orderId, text(activity, R.id.tv_order_id));
        assertEquals("服务类型：八字精批", text(activity, R.id.tv_service_type));
        assertEquals("¥88.00", text(activity, R.id.tv_order_price));
        // The creation time is not known in advance. The test reads create_time from the same
        // detail endpoint with the stored token, then formats it as yyyy-MM-dd HH:mm in the
        // default time zone for comparison.
        long created = Backstage.call(server, "GET", "api/auth/orders/detail?team_id=" + teamId,
                UserManager.getInstance(context).getToken(), null)
                .getAsJsonObject("data").getAsJsonObject("order_info").get("create_time").getAsLong();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(created)), text(activity, R.id.tv_order_time));
    }

    @Test
    public void anUnknownChatShowsNoDataAndAFailedRequestTheErrorView() throws Exception {
        AppState.signedIn(server, Backstage.MASTER_TEL);

        // No chat exists for team id "999", so the request succeeds with no data and the state
        // view shows the empty-data text.
        Activity unknown = open("999");
        TestServer.waitFor(() -> unknown.findViewById(R.id.lv_state_text).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", text(unknown, R.id.lv_state_text));

        // With the server stopped, the next request fails outright, and the screen is expected to
        // show its tap-to-retry text instead of the empty-data text.
        server.stop();
        Activity failed = open("999");
        TestServer.waitFor(() -> failed.findViewById(R.id.lv_state_text).getVisibility() == View.VISIBLE);
        assertEquals("加载失败，点击重试", text(failed, R.id.lv_state_text));
    }

    private Activity open(String teamId) {
        // The screen reads the team id from the "team_id" extra.
        Intent intent = new Intent(context, MasterOrderInfoActivity.class).putExtra("team_id", teamId);
        // setup() runs create, start and resume and makes the activity visible before it is
        // returned.
        return Robolectric.buildActivity(MasterOrderInfoActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
