/*
 * Keeps a ProgressBar and a TextView inflated from one layout and switches which of them is
 * visible. Every show method also makes the whole overlay visible, while hideLoading hides only
 * the overlay, so the child visibilities from the last show call stay until the next one. The
 * empty and error strings start from resources, and the setters can replace them before a show
 * call uses them.
 */
package cn.lannenia.calculate.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lannenia.calculate.R;

/**
 * State overlay: a spinner while loading, a text for the empty and error states, hidden once the
 * content is there. It starts hidden; callers show it when a load begins. A tap on the empty or
 * error text goes to the RetryListener.
 */
public class LoadingView extends FrameLayout {

    public interface RetryListener {
        void onRetry();
    }

    private ProgressBar progressBar;
    private TextView stateText;
    private String emptyText;
    private String errorText;
    private RetryListener retryListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true puts the layout's views inside this FrameLayout, so the
        // findViewById calls below find them among its children.
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        progressBar = (ProgressBar) findViewById(R.id.lv_progress);
        stateText = (TextView) findViewById(R.id.lv_state_text);
        emptyText = context.getString(R.string.loading_empty);
        errorText = context.getString(R.string.loading_error);
        stateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set later by setClicklistener still
                // gets the tap; with none set the tap does nothing.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        // Swallows taps so the screen beneath is not touched while the overlay is up.
        setClickable(true);
        setVisibility(GONE);
    }

    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        stateText.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        setVisibility(GONE);
    }

    public void showEmpty() {
        showText(emptyText);
    }

    public void showErrorView() {
        showText(errorText);
    }

    /**
     * Only later showEmpty calls use the new text; an empty state already on screen keeps its old
     * one.
     */
    public void setEmptyText(String text) {
        emptyText = text;
    }

    /**
     * An error already on screen takes the new text at once.
     */
    public void setErrorText(String text) {
        // The match is against the old errorText, so this check has to come before the assignment
        // below; the empty state is left alone unless its text equals the error text.
        if (stateText.getVisibility() == VISIBLE && stateText.getText().toString().equals(errorText)) {
            stateText.setText(text);
        }
        errorText = text;
    }

    public void setClicklistener(RetryListener listener) {
        retryListener = listener;
    }

    private void showText(String text) {
        // Hides the spinner before showing the text, so the overlay never shows both at once.
        progressBar.setVisibility(GONE);
        stateText.setText(text);
        stateText.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
}
