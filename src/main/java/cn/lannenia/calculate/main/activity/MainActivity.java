/*
 * onCreate builds the tab bar, picks up the tab fragments the fragment manager already holds,
 * shows the first tab, then registers with EventBus and starts AdPopupPresenter, which calls back
 * into showAd and showCouponPopup. Tab clicks go through switchTab, which keeps currentTab and
 * tabFragments in step within one fragment transaction. Login, logout, IM login and chat-close
 * events arrive on the main thread; the last two ask UnreadCountLoader for a new count, which
 * comes back as the sticky UnreadCountEvent that updates the badge. onDestroy resets the alive
 * flag and the registration.
 */
package cn.lannenia.calculate.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.CustomDialogWithImage;
import cn.lannenia.calculate.event.ChatClosedEvent;
import cn.lannenia.calculate.event.LogoutEvent;
import cn.lannenia.calculate.event.NimLoginEvent;
import cn.lannenia.calculate.main.LoginCompleteEvent;
import cn.lannenia.calculate.main.ad.AdDialog;
import cn.lannenia.calculate.main.homepage.ui.HomePageFragment;
import cn.lannenia.calculate.main.master.fragment.MasterFragment;
import cn.lannenia.calculate.main.message.MessageCenterActivity;
import cn.lannenia.calculate.main.message.attachment.UnreadCountLoader;
import cn.lannenia.calculate.main.mine.MyFragment;
import cn.lannenia.calculate.main.popup.AdPopupPresenter;
import cn.lannenia.calculate.main.popup.AdPopupView;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen: the home, masters and mine tabs under one tab bar, switched by hide/show so each
 * keeps its state. While it lives, MainApplication knows a main screen is running. It shows the
 * popup ad and the coupon popup as AdPopupPresenter decides, opens the message centre from the
 * message button (which carries the unread count), and follows login and logout.
 */
public class MainActivity extends BaseActivity implements AdPopupView, View.OnClickListener {

    /**
     * The tags are also the fragment manager keys, and their order gives the tab index used by
     * tabViews, tabFragments and createTab.
     */
    private static final String[] TAB_TAGS = {"home", "master", "mine"};

    private TextView[] tabViews;
    private Fragment[] tabFragments = new Fragment[TAB_TAGS.length];
    /**
     * -1 means no tab is shown yet, so the first switchTab(0) is not skipped.
     */
    private int currentTab = -1;
    private TextView tvUnread;
    private AdPopupPresenter adPopupPresenter;
    private CustomDialogWithImage couponDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Paired with the reset in onDestroy.
        MainApplication.getInstance().setMainActivityAlive(true);

        tabViews = new TextView[]{(TextView) findViewById(R.id.tab_home),
                (TextView) findViewById(R.id.tab_master), (TextView) findViewById(R.id.tab_mine)};
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.btn_message).setOnClickListener(this);
        tvUnread = (TextView) findViewById(R.id.tv_unread);

        // After a restart the fragment manager still holds the tabs; they are reused, not added again.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            // Null for a tab that was never added; switchTab creates it when it is first chosen.
            tabFragments[i] = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[i]);
        }
        switchTab(0);

        // Registered before the presenter runs; the sticky unread count arrives at once.
        EventBus.getDefault().register(this);
        adPopupPresenter = new AdPopupPresenter(this, this);
        adPopupPresenter.loadAd();
        adPopupPresenter.checkCouponPopup(this);
    }

    @Override
    protected void onDestroy() {
        MainApplication.getInstance().setMainActivityAlive(false);
        // Matches the register in onCreate, so no events are delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new HomePageFragment();
            case 1:
                return new MasterFragment();
            default:
                // Any index other than 0 or 1 gives the mine tab.
                return new MyFragment();
        }
    }

    /**
     * A tab is created the first time it is chosen; the others are hidden, so their
     * onHiddenChanged tells them when they are shown again.
     */
    private void switchTab(int index) {
        // Choosing the current tab again does nothing, and no empty transaction is committed.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.length; i++) {
            if (i == index) {
                if (tabFragments[i] == null) {
                    tabFragments[i] = createTab(i);
                    // Added under its tag so a recreated activity finds it again in onCreate.
                    transaction.add(R.id.fl_content, tabFragments[i], TAB_TAGS[i]);
                } else {
                    transaction.show(tabFragments[i]);
                }
            } else if (tabFragments[i] != null) {
                transaction.hide(tabFragments[i]);
            }
            // Selection and text colour are set for every tab in the same pass, so exactly one tab
            // looks chosen.
            tabViews[i].setSelected(i == index);
            tabViews[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.color_theme : R.color.color_91999f));
        }
        // commitAllowingStateLoss lets a switch after the state was saved go through instead of
        // throwing; the change may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        currentTab = index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                switchTab(0);
                break;
            case R.id.tab_master:
                switchTab(1);
                break;
            case R.id.tab_mine:
                switchTab(2);
                break;
            case R.id.btn_message:
                startActivity(new Intent(this, MessageCenterActivity.class));
                break;
        }
    }

    private void showUnreadCount(int count) {
        tvUnread.setText(String.valueOf(count));
        // The badge hides at zero or below, so logout's showUnreadCount(0) clears it.
        tvUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showAd(ADModelWrapper.AdBean ad) {
        if (!isFinishing()) {
            // Skipped while finishing, so no dialog is opened on a closing activity.
            new AdDialog(this).showAd(ad);
        }
    }

    @Override
    public void showCouponPopup(boolean isShow) {
        // No popup when the presenter says no, while finishing, or when one is already up, so the
        // checks at start and at login never stack two.
        if (!isShow || isFinishing() || (couponDialog != null && couponDialog.isShowing())) {
            return;
        }
        couponDialog = new CustomDialogWithImage(this)
                .setTitle(getString(R.string.coupon_title))
                .setContent(getString(R.string.coupon_content))
                .setOkButton(getString(R.string.coupon_ok), null);
        // Kept in couponDialog so the duplicate check above and onLogout can reach it.
        couponDialog.show();
    }

    /**
     * The main screen has no loading state or error view of its own; the popups simply do not show.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError(Throwable t) {
    }

    /**
     * The login screen has closed over this one; the tabs read the new user when they resume, and
     * the new user may be due the coupon popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginComplete(LoginCompleteEvent event) {
        adPopupPresenter.checkCouponPopup(this);
    }

    /**
     * Whoever signs the user out also opens the login screen; here the signed-out user's coupon
     * popup and unread count go.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.dismiss();
        }
        showUnreadCount(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNimLogin(NimLoginEvent event) {
        // With the IM login done the count can be read; the result comes back through
        // onUnreadCount.
        UnreadCountLoader.refreshUnreadCount(getApplicationContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatClosed(ChatClosedEvent event) {
        // A closed chat can change the count, so it is fetched again.
        UnreadCountLoader.refreshUnreadCount(getApplicationContext());
    }

    /**
     * sticky = true delivers the last posted count on registration, so a count posted before this
     * activity existed still shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUnreadCount(UnreadCountLoader.UnreadCountEvent event) {
        showUnreadCount(event.getCount());
    }
}
