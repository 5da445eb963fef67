/*
 * Exercises binding a phone number from the user centre against a test API server that is started
 * per test and stopped afterwards. A signed-in user opens UserCenterActivity and taps the bind
 * row. The test follows each started intent into the next activity with next, then runs the code
 * request and confirmation in bind. Asserts cover the screens, the toasts, UserManager's stored
 * phone, and the profile the server holds as read by Backstage.profile. The earlier activities
 * stay alive within a test, so the centre and bound-number screens are checked after the bind
 * screen finishes.
 */
package cn.lannenia.calculate.main.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen the activity started last, built from its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the most recent start request from the shadow. Checking the class first fails with
        // a clear message instead of building the wrong activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The nickname stays empty until the profile request the centre sends on start is answered.
     * Waiting for it makes later asserts see server data.
     */
    private UserCenterActivity openUserCenter(UserManager user) throws Exception {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        TestServer.waitFor(() -> user.getNickName().length() > 0);
        return center;
    }

    /** Asks a code for the number, types the code the server sent, and confirms. */
    private void bind(BindPhoneActivity bind, String typed, String tel) throws Exception {
        ((EditText) bind.findViewById(R.id.et_phone)).setText(typed);
        // The button's text ending in 秒 shows the countdown has started, which happens only after
        // the code request succeeded.
        bind.findViewById(R.id.btn_identify).performClick();
        TestServer.waitFor(() -> text(bind, R.id.btn_identify).endsWith("秒"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_identify_code)).setText(server.codeFor(tel));
        // Confirming finishes the activity once the server accepts the code. Idling then runs what
        // the finish posted to the main looper, so the screens underneath are up to date.
        bind.findViewById(R.id.btn_next).performClick();
        TestServer.waitFor(bind::isFinishing);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPhoneIsBoundWithTheCodeAndShownOnTheUserCentre() throws Exception {
        AppState.signedInWithWechat(server, "o-wx-2222", "微信用户");
        UserManager user = UserManager.getInstance(app);
        UserCenterActivity center = openUserCenter(user);
        assertEquals("去绑定", text(center, R.id.tv_bind_phone_state));
        center.findViewById(R.id.layout_bind_phone).performClick();
        BindPhoneActivity bind = next(center, BindPhoneActivity.class);
        assertEquals("绑定手机", text(bind, R.id.tv_title));

        // The typed number has a +86 prefix and spaces, yet the code is read for 13912345678. The
        // screen must therefore reduce the input to the bare 11 digits before requesting a code.
        bind(bind, "+86 139 1234 5678", "13912345678");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13912345678", user.getPhone());
        assertEquals("13912345678", text(center, R.id.tv_bind_phone_state));
        // The server stores tel as a number, so it is read with getLong.
        assertEquals(13912345678L, Backstage.profile(app).getLong("tel"));
    }

    @Test
    public void anInvalidNumberGetsNoCode() {
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        EditText phone = (EditText) bind.findViewById(R.id.et_phone);
        // Ten digits, one short of a valid number. The field shows an error, the button stays
        // clickable because no countdown started, and the server issued no code for it.
        phone.setText("1391234567");
        bind.findViewById(R.id.btn_identify).performClick();

        assertEquals("请输入正确的手机号", phone.getError().toString());
        assertTrue(bind.findViewById(R.id.btn_identify).isClickable());
        assertNull(server.codeFor("1391234567"));
    }

    @Test
    public void aBoundNumberIsChangedThroughTheSamePath() throws Exception {
        AppState.signedIn(server, "13800003333");
        UserManager user = UserManager.getInstance(app);
        UserCenterActivity center = openUserCenter(user);
        center.findViewById(R.id.layout_bind_phone).performClick();
        // For a user who already has a phone, the same row opens MyBindingPhone instead of
        // BindPhoneActivity.
        MyBindingPhone bound = next(center, MyBindingPhone.class);
        assertEquals("13800003333", text(bound, R.id.textView_phone_number));

        bound.findViewById(R.id.btn_change_phone).performClick();
        BindPhoneActivity bind = next(bound, BindPhoneActivity.class);
        assertEquals("更换手机号", text(bind, R.id.tv_title));
        bind(bind, "13800004444", "13800004444");

        // After the bind screen finishes, both MyBindingPhone and the user centre, still alive,
        // show the new number, and the server holds it.
        assertEquals("13800004444", text(bound, R.id.textView_phone_number));
        assertEquals("13800004444", text(center, R.id.tv_bind_phone_state));
        assertEquals(13800004444L, Backstage.profile(app).getLong("tel"));
    }
}
