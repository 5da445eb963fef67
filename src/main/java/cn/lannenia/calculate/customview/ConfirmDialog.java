/*
 * Builds a two-button dialog from a layout and finds its title, message and buttons once. Every
 * button click is routed through DismissClick, which runs the caller's listener and then closes
 * the dialog. Setters work on the found views directly, so they can be called right after
 * construction, before or after show.
 */
package cn.lannenia.calculate.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.calculate.R;

/**
 * Centered confirm dialog: an optional title, a message and two buttons (cancel on the left, OK on
 * the right). Every button dismisses the dialog after running its listener, so a null or empty
 * listener simply closes it.
 */
public class ConfirmDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView negativeButton;
    private TextView positiveButton;

    public ConfirmDialog(Context context) {
        this(context, R.layout.dialog_confirm);
    }

    /**
     * For subclasses with their own layout; it must hold the same title, message and button ids.
     */
    protected ConfirmDialog(Context context, int layoutRes) {
        super(context, R.style.no_background_dialog);
        setContentView(layoutRes);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        messageView = (TextView) findViewById(R.id.tv_dialog_message);
        negativeButton = (TextView) findViewById(R.id.btn_dialog_negative);
        positiveButton = (TextView) findViewById(R.id.btn_dialog_positive);
        // Both buttons close the dialog even if no listener is ever set for them.
        negativeButton.setOnClickListener(new DismissClick(null));
        positiveButton.setOnClickListener(new DismissClick(null));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the title view, so setTitle("") removes the row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        // Resolves the string resource and delegates to the String version.
        setPositiveButton(getContext().getString(textRes), listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new DismissClick(listener));
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        // Unlike setPositiveButton, this also makes the cancel button visible, which undoes an
        // earlier setButton or setCancelButtonVisible(false).
        negativeButton.setText(textRes);
        negativeButton.setOnClickListener(new DismissClick(listener));
        negativeButton.setVisibility(View.VISIBLE);
    }

    /**
     * A single-button dialog: the cancel button is hidden.
     */
    public void setButton(String text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
        // The cancel button is hidden after the positive one is set; a later setNegativeButton
        // shows it again.
        setCancelButtonVisible(false);
    }

    public void setCancelButtonVisible(boolean visible) {
        negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * false keeps the dialog open on back and on outside touches, so only its buttons close it.
     */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
    }

    /**
     * The listener runs before dismiss, so it can still read the dialog's views, such as the
     * checked reason in ConfirmDialog2.
     */
    private class DismissClick implements View.OnClickListener {
        private final View.OnClickListener listener;

        DismissClick(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        }
    }
}
