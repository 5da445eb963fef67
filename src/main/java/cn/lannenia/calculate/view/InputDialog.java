/*
 * Shows a modal text-entry dialog with a title, one input field and confirm and cancel buttons,
 * all inflated from one layout. Callers set a listener and optional text, hint and title, then
 * call show(), which schedules the soft keyboard just before the window appears; dismiss hides it
 * again. Confirm passes the trimmed text to the listener and closes the dialog unless the listener
 * sets the shared keepOpen flag. Cancel notifies the listener and closes the dialog. Neither
 * button does anything while no listener is set.
 */
package cn.lannenia.calculate.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannenia.calculate.R;

import java.util.Timer;
import java.util.TimerTask;

public class InputDialog extends Dialog implements View.OnClickListener {
    /**
     * Static, so it is shared by every InputDialog. A listener can set it in onConfirm to keep the
     * dialog open; it is reset before each onConfirm, and by cancel or a dismissing touch.
     */
    public static boolean keepOpen = false;
    private InputListener listener;
    private LinearLayout rootView;
    private Context context;
    private TextView titleView;
    private Button confirmButton, cancelButton;
    private EditText inputEdit;
    /**
     * Starts true and no method here changes it, so every touch that reaches onTouchEvent closes
     * the dialog.
     */
    private boolean cancelOnTouch = true;

    public InputDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.customdialog_for_userinfo, null);
        titleView = (TextView) rootView.findViewById(R.id.textView1);
        confirmButton = (Button) rootView.findViewById(R.id.button1);
        cancelButton = (Button) rootView.findViewById(R.id.button2);
        inputEdit = (EditText) rootView.findViewById(R.id.et_content1);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setContentView(rootView);
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view holds focus.
     * Does nothing when the input service or the window is null.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            Window w = getWindow();
            if (w != null) {
                imm.hideSoftInputFromWindow(w.getDecorView().getWindowToken(), 0);
            }
        }
    }

    private void showKeyboard(final View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Runs after 300 ms on a Timer thread. show() calls this before super.show(), so the delay
        // lets the window appear first. Each call starts a new Timer, ended after its one task.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, 0);
                }
                timer.cancel();
            }
        }, 300);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the cursor after the last character: "abc" gives selection index 3. A null or empty
     * string clears the field.
     */
    public void setInputText(String s) {
        if (!TextUtils.isEmpty(s)) {
            inputEdit.setText(s);
            int position = s.length();
            if (position > 0) {
                inputEdit.setSelection(position);
            }
        } else {
            inputEdit.setText("");
        }
    }

    public void setHintText(String s) {
        inputEdit.setHint(s);
    }

    public void setTitleText(String s) {
        if (s == null) return;
        titleView.setText(s);
    }

    @Override
    public void dismiss() {
        // Runs before super.dismiss so the window token is read while the window is still
        // attached.
        hideKeyboard();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            if (listener != null) {
                keepOpen = false;
                listener.onConfirm(inputEdit.getText().toString().trim());
                // A listener that set keepOpen keeps the dialog open with its text as entered, for
                // example to show a validation error on the field.
                if (keepOpen) return;
            } else {
                return;
            }
        } else if (v == cancelButton) {
            if (listener != null) {
                listener.onCancel();
            } else {
                return;
            }
            // Clears any error shown on the field so it does not carry over to the next time this
            // dialog is shown.
            inputEdit.setError(null);
            keepOpen = false;
        } else {
            return;
        }
        dismiss();
    }

    /**
     * Dialog calls this only for touches that no view in the window handled, so it fires for taps
     * away from the buttons and field. The event is still passed to the superclass after
     * dismissing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cancelOnTouch) {
            keepOpen = false;
            inputEdit.setError(null);
            dismiss();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sets the text of the layout's own title view, not the window title.
     */
    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    @Override
    public void show() {
        // Scheduled first; its 300 ms delay gives super.show time to put the window on screen.
        showKeyboard(inputEdit);
        super.show();
    }

    /**
     * onConfirm gets the trimmed field text and may set InputDialog.keepOpen to true to stay open.
     * onCancel runs before the dialog closes.
     */
    public interface InputListener {
        void onConfirm(String input);

        void onCancel();
    }

}
