/*
 * Tests the about screen under Robolectric, starting each test from a reset app state. It checks
 * the name and version label, the info dialog that the logo reveals, and the screen each row
 * opens. The open helper clicks a view and then takes the next activity the application recorded,
 * so each call sees only the launch that its own click caused.
 */
package cn.lannenia.calculate.main.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ConfirmDialog;
import cn.lannenia.calculate.main.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AboutActivity about;

    @Before
    public void setUp() {
        // Resetting before the activity is built keeps another test's state, such as a login, from
        // changing what this screen shows.
        AppState.fresh();
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity returns null when the click started nothing, so a caller that reads
     * getAction or getComponent from the result then fails with a NullPointerException.
     */
    private Intent open(int id) {
        about.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void itShowsTheNameAndVersion() {
        assertEquals("Calculate1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void fiveLogoTapsShowTheInfoDialog() {
        // No dialog may exist before any of the five taps, so this proves the dialog appears on
        // the fifth tap and not earlier.
        for (int tap = 1; tap <= 5; tap++) {
            assertNull(ShadowDialog.getLatestDialog());
            about.findViewById(R.id.imageView2).performClick();
            // Idling the main looper runs anything the click posted, so a dialog shown from a
            // posted task is seen by the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message);
        // The full message is passed as the failure text, so a failed assertion shows what the
        // dialog actually said.
        assertTrue(message.getText().toString(), message.getText().toString().contains("\nchannel：official\n"));
    }

    @Test
    public void itsRowsOpenMailMarketAndTheAgreement() {
        // Each open call consumes one recorded launch, so the calls must run in the same order as
        // the clicks.
        Intent mail = open(R.id.ll_about_hezuo);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@app.example", mail.getDataString());
        assertEquals("market://details?id=cn.lannenia.calculate", open(R.id.ll_about_pingfen).getDataString());
        Intent agreement = open(R.id.ll_agree);
        // The agreement opens in the in-app web screen, which receives its page address as the
        // webUrl extra.
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("http://h5.app.example/app/agreement.html", agreement.getStringExtra("webUrl"));
    }
}
