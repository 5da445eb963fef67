/*
 * Drives LoginActivity's code-and-phone login against the local API server, which issues codes
 * that the tests read back with codeFor. The activity is started with MainActivity in its
 * start_activity extra, and the successful login is expected to start that screen. The tests cover
 * refusing a bad phone number, the send-code countdown advanced on the main looper clock, a
 * rejected code, a full login that saves the user and signs into the IM layer, and the wx login
 * button.
 */
package cn.lannenia.calculate.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.activity.MainActivity;
import cn.lannenia.calculate.util.UserManager;

import com.netease.nimlib.standin.ImStandIn;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
        // The start_activity extra names the screen to open after a successful login, so the login
        // test expects MainActivity next.
        controller = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)
                .putExtra("start_activity", MainActivity.class)).setup();
        login = controller.get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private TextView codeButton() {
        return login.findViewById(R.id.btn_identify);
    }

    private void requestCode(String phone) throws Exception {
        type(R.id.et_phone, phone);
        codeButton().performClick();
        // Waits until the server has issued a code for this phone, which shows the send request
        // arrived.
        TestServer.waitFor(() -> server.codeFor(phone) != null);
    }

    @Test
    public void aBadPhoneNumberIsRefusedBeforeAnyRequest() {
        type(R.id.et_phone, "1380000");
        codeButton().performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The button keeps its initial label, so no countdown started for the refused number.
        assertEquals("获取验证码", codeButton().getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets any queued work run; a null code afterwards shows no request reached
        // the server.
        assertNull(server.codeFor("1380000"));
    }

    @Test
    public void aSentCodeStartsTheSixtySecondCountdown() throws Exception {
        requestCode("13800000001");
        // The button is disabled once the countdown begins, and it shows 59 at that point.
        TestServer.waitFor(() -> !codeButton().isEnabled());
        assertEquals("59秒", codeButton().getText().toString());
        // Ten more seconds on the main looper bring the label from 59 to 49.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("49秒", codeButton().getText().toString());
        // Another 51 seconds makes 61 seconds since the start, past the 60-second countdown, so
        // the button's label changes to "重新获取" and it is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals("重新获取", codeButton().getText().toString());
        assertTrue(codeButton().isEnabled());
    }

    @Test
    public void aWrongCodeShowsTheServersText() throws Exception {
        requestCode("13800000002");
        // Enters whichever of two fixed codes differs from the issued one, so the code is always
        // wrong.
        type(R.id.et_identify_code, server.codeFor("13800000002").equals("111111") ? "222222" : "111111");
        login.findViewById(R.id.btn_login).performClick();
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A uid of 0 means no user was saved.
        assertEquals(0, UserManager.getInstance(app).getUid());
    }

    @Test
    public void theRightCodeSavesTheUserLogsInTheImAndOpensTheAskedScreen() throws Exception {
        requestCode("13800000003");
        type(R.id.et_identify_code, server.codeFor("13800000003"));
        login.findViewById(R.id.btn_login).performClick();
        TestServer.waitFor(login::isFinishing);

        UserManager user = UserManager.getInstance(app);
        assertTrue(user.getUid() != 0);
        assertEquals("13800000003", user.getPhone());
        // The server gives a new account the nickname "用户" followed by the phone's last four
        // digits, "0003" here.
        assertEquals("用户0003", user.getNickName());
        assertEquals(1, user.getLoginType());
        assertEquals(user.getImAccid(), ImStandIn.get().getAccount());
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Android then destroys the finished screen while the send-code countdown still runs.
        controller.pause().stop().destroy();
        // Idling 5 seconds after destroy runs countdown ticks that are still pending; any
        // exception they throw fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void withoutTheWeChatAppTheUserIsToldSo() {
        // Robolectric has no wx app installed, so the tap only shows the toast and starts no
        // screen.
        login.findViewById(R.id.login_wx).performClick();
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
    }
}
