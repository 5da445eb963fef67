/*
 * Shows InputDialog with a listener that mirrors the screens' rule: an empty confirmed input sets
 * the static InputDialog.keepOpen so the dialog stays up. Tests type into et_content1 and press
 * button1 to confirm or button2 to cancel. They then check what the listener received and whether
 * the dialog is still showing.
 */
package cn.lannenia.calculate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

    private InputDialog dialog;
    private final List<String> confirmed = new ArrayList<>();
    private int cancelled;

    @Before
    public void setUp() {
        AppState.fresh();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new InputDialog(activity);
        // As the screens do: empty input is refused by keeping the dialog open.
        dialog.setListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(String input) {
                confirmed.add(input);
                if (TextUtils.isEmpty(input)) {
                    // keepOpen is static, so it is shared by every InputDialog rather than
                    // belonging to this one.
                    InputDialog.keepOpen = true;
                }
            }

            @Override
            public void onCancel() {
                cancelled++;
            }
        });
        dialog.setInputText("Old name");
        dialog.show();
        ShadowLooper.idleMainLooper();
    }

    private void confirmWith(String text) {
        ((EditText) dialog.findViewById(R.id.et_content1)).setText(text);
        dialog.findViewById(R.id.button1).performClick();
    }

    @Test
    public void aRefusedInputKeepsItOpenAndTheNextGoodOneClosesIt() {
        EditText edit = (EditText) dialog.findViewById(R.id.et_content1);
        assertEquals("Old name", edit.getText().toString());
        // The preset text is shown with the cursor at its end; 8 is the length of "Old name".
        assertEquals(8, edit.getSelectionStart());

        // Spaces alone reach the listener as an empty string, so input is trimmed before
        // onConfirm. The next input, "  Tom ", arrives as Tom and closes the dialog, so the
        // earlier keepOpen does not hold it open.
        confirmWith("   ");
        assertTrue(dialog.isShowing());
        confirmWith("  Tom ");
        assertFalse(dialog.isShowing());
        assertEquals("[, Tom]", confirmed.toString());
    }

    @Test
    public void cancelClosesItWithoutAnInput() {
        dialog.findViewById(R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        // Cancel calls onCancel exactly once and never calls onConfirm.
        assertEquals(1, cancelled);
        assertTrue(confirmed.isEmpty());
    }
}
