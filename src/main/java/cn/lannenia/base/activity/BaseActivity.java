/*
 * Gives every activity one lifecycle. onCreate reads the subclass switches to set window flags and
 * the swipe-back page. Each setContentView rebinds the ButterKnife views, onPause closes overlays,
 * and onDestroy unbinds the views and releases the swipe-back page. A subclass sets its content
 * after super.onCreate, because the no-title request has to come before any content is set.
 */
package cn.lannenia.base.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.lannenia.common.network.exception.ApiException;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * Base of the app's activities: an AppCompat activity that is a LifecycleProvider
 * (RxAppCompatActivity) and binds its ButterKnife views in setContentView.
 * <p>
 * Page switches a subclass may override: {@link #isImmersive()} (status bar drawn over the page,
 * from KitKat on), {@link #isSwipeBackEnabled()} (swipe back to close), {@link #hasActionBar()},
 * {@link #isKeepOpen()} (keep the screen on), {@link #isPullRefreshEnabled()}. Overlays the page
 * opened (soft keyboard, and whatever a subclass adds) are closed by {@link #closeOverlays()} when
 * the page is left.
 */
public class BaseActivity extends RxAppCompatActivity {

    /**
     * Four names for the same reference; all of them point to this activity.
     */
    protected Activity context = this;
    protected Activity mContext = this;
    protected Activity activity = this;
    protected Activity mActivity = this;

    /**
     * Binding of the current content view; it is replaced on each setContentView and released in
     * onDestroy.
     */
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature can only be requested before content is set, so this sits in onCreate
        // ahead of the subclass's setContentView.
        if (!hasActionBar()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (isImmersive() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (isKeepOpen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The swipe-back page is registered here, finished in onPostCreate and released in
        // onDestroy. The enable switch is read only once, so a later change in
        // isSwipeBackEnabled's result has no effect.
        SwipeBackHelper.onCreate(this);
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(isSwipeBackEnabled());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    private void bindViews() {
        // Unbinds the earlier binding first, so a second setContentView does not leave the old
        // views bound.
        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onPause() {
        // Runs on every pause, including when another activity covers this one, so the keyboard
        // never stays up over a page the user has left.
        closeOverlays();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Skipped when no content view was ever set; the field is cleared so a repeated call does
        // nothing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        SwipeBackHelper.onDestroy(this);
        super.onDestroy();
    }

    /**
     * Shows the server's message of a failed request.
     */
    public void showApiError(ApiException e) {
        // Nothing is shown for a null exception or for one without a message.
        if (e != null && e.getMessage() != null) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes what covers the page; here the soft keyboard. Subclasses add their own and call super.
     */
    public void closeOverlays() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    public boolean isImmersive() {
        return true;
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean hasActionBar() {
        return true;
    }

    public boolean isKeepOpen() {
        return false;
    }

    public boolean isPullRefreshEnabled() {
        return true;
    }
}
