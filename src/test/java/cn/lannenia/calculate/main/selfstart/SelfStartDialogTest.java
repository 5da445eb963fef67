/*
 * Tests when the message centre offers the self-start dialog, using a test server that is started
 * for each test and a manufacturer set through ShadowBuild. openMessageCentre resets the recorded
 * dialogs, builds the message centre and counts only the self-start dialogs shown by that opening.
 * The dialog is shown once to a logged-in user on a listed vendor, and again after a logout and a
 * new login. It is never shown to a logged-out user or to an unlisted vendor.
 */
package cn.lannenia.calculate.main.selfstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.main.message.MessageCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SelfStartDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
    }

    /** Opens the message centre, where the dialog is offered; returns the self-start dialogs shown. */
    private long openMessageCentre() {
        // Without this reset, dialogs shown by an earlier opening would be counted again.
        ShadowDialog.reset();
        Robolectric.buildActivity(MessageCenterActivity.class).setup();
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SelfStartDialog).count();
    }

    @Test
    public void aListedVendorsUserSeesItOnceAndAgainAfterLogout() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        // The login happens after the manufacturer is set, and both are in place before the
        // message centre first opens.
        AppState.logIn(server, "13800000050");

        assertEquals(1, openMessageCentre());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text_desc)).getText().toString()
                .contains("【安全中心-授权管理-自启动管理】"));
        dialog.findViewById(R.id.btn_ok).performClick();
        // The OK button opens the vendor's security centre app, which is identified by its package
        // name.
        assertEquals("com.miui.securitycenter",
                shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(dialog.isShowing());
        // A second opening shows nothing, because the dialog was already shown to this user.
        assertEquals(0, openMessageCentre());

        Activity anyScreen = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        // Starting the login screen with false from any screen logs the user out, which clears the
        // shown mark, so the next login sees the dialog again.
        LoginActivity.start(anyScreen, false);
        AppState.logIn(server, "13800000050");
        assertEquals(1, openMessageCentre());
    }

    @Test
    public void otherVendorsAndLoggedOutUsersDoNotSeeIt() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        // A listed vendor gets no dialog while logged out, and an unlisted vendor gets none even
        // when logged in.
        assertEquals(0, openMessageCentre());
        ShadowBuild.setManufacturer("samsung");
        AppState.logIn(server, "13800000051");
        assertEquals(0, openMessageCentre());
    }
}
