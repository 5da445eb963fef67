/*
 * Hosts a message center as a ViewPager of MessageCenterFragment pages under a row of tab headers,
 * and for user type 1 adds a fourth tab plus an order-status switch driven by
 * OrderStatusPresenter. onCreate reads the user type, builds the pages and tab lists in matching
 * index order, then logs in to the NIM IM service, after which recentContactObserver forwards
 * recent-contact changes to the first two pages. Tab taps and swipes both end in updateTabStates,
 * which highlights the header at the pager's current index. The switch state lives in orderStatus,
 * which is flipped on tap, sent to the presenter, and set or reverted by the presenter's
 * callbacks.
 */
package cn.lannenia.calculate.main.message;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.main.selfstart.SelfStartHelper;
import cn.lannenia.calculate.main.message.adapter.MessagePagerAdapter;
import cn.lannenia.calculate.main.message.presenter.OrderStatusPresenter;
import cn.lannenia.calculate.main.message.view.OrderStatusCallback;
import cn.lannenia.calculate.model.bean.message.OrderStatusBean;
import cn.lannenia.common.statistics.StatisticsConfig;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity implements OrderStatusCallback {

    @BindView(R.id.viewpager)
    ViewPager viewpager;

    @BindView(R.id.tv_switch)
    TextView tvSwitch;

    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.iv_all)
    ImageView ivAll;

    @BindView(R.id.tv_master)
    TextView tvMaster;
    @BindView(R.id.iv_master)
    ImageView ivMaster;

    @BindView(R.id.tv_done)
    TextView tvDone;
    @BindView(R.id.iv_done)
    ImageView ivDone;

    @BindView(R.id.tv_system)
    TextView tvSystem;
    @BindView(R.id.iv_system)
    ImageView ivSystem;

    @BindView(R.id.rl_done)
    RelativeLayout rlDone;

    private MessagePagerAdapter pagerAdapter;
    /**
     * initPages fills pages, tabIcons and tabTitles in the same order, so index i in each refers
     * to the same tab, and updateTabStates relies on that.
     */
    private ArrayList<MessageCenterFragment> pages;
    private ArrayList<ImageView> tabIcons = new ArrayList<>();
    private ArrayList<TextView> tabTitles = new ArrayList<>();
    /**
     * Set in onCreate before initPages reads it. It chooses between the four-page and three-page
     * layouts and shifts the index used for the system tab and for the stats ids.
     */
    private boolean doneTabEnabled = false;

    /**
     * Registered with NIM only through observeRecentContacts, and kept in a field so that the same
     * instance can be unregistered in onDestroy.
     */
    Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            handleRecentContacts(recentContacts);
        }
    };

    /**
     * Only pages 1 and 0 are told, and each only once its own data has loaded. Any exception is
     * printed and swallowed so that the SDK callback never throws.
     */
    private void handleRecentContacts(List<RecentContact> recentContacts) {
        try {
            if (pages.get(1).isDataLoaded()) {
                pages.get(1).onRecentContactsChanged(recentContacts);
            }
            if (pages.get(0).isDataLoaded()) {
                pages.get(0).onRecentContactsChanged(recentContacts);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passing true subscribes this one observer instance and false unsubscribes it.
     */
    private void observeRecentContacts(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, register);
    }

    private OrderStatusPresenter presenter;
    private UserManager userManager;

    /**
     * A value of 1 means the order switch is open, and every other value is drawn as closed.
     */
    private int orderStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_center);
        ButterKnife.bind(this);

        userManager = UserManager.getInstance(getApplicationContext());
        // Only user type 1 gets the done tab, the visible switch and a presenter. The flag must be
        // set here before initPages runs, because initPages branches on it.
        if (userManager.getUserType() == 1) {
            this.doneTabEnabled = true;
            tvSwitch.setVisibility(View.VISIBLE);
            presenter = new OrderStatusPresenter(this, this);
            presenter.loadOrderStatus();
        }
        SelfStartHelper.showSelfStartDialogIfNeeded(this);
        initPages();
        // Login comes after initPages so that the pages exist before the observer can call
        // handleRecentContacts.
        loginIm();
    }

    private void switchToPage(int i) {
        // updateTabStates is also called directly, because the pager reports a page selection only
        // when the index actually changes.
        viewpager.setCurrentItem(i);
        updateTabStates();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes the observer. If the login never succeeded, it was never registered.
        observeRecentContacts(false);
    }


    /**
     * The observer is registered only after a successful login, or right away if already logged
     * in. A failed login, or one that answers after onDestroy, leaves it unregistered and is not
     * retried.
     */
    private void loginIm() {
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            NIMClient.getService(AuthService.class).login(CommonUtil.getLoginInfo(context))
                    .setCallback(new RequestCallback<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo param) {
                            if (!isDestroyed()) {
                                observeRecentContacts(true);
                            }
                        }

                        @Override
                        public void onFailed(int code) {

                        }

                        @Override
                        public void onException(Throwable exception) {

                        }
                    });
        } else if (NIMClient.getStatus() == StatusCode.LOGINED) {
            observeRecentContacts(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets NIM's chatting account to none on leaving, undoing the value set in onResume.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While this screen is visible, NIM is told that the user is chatting with "all", which
        // the SDK uses to hold back notification-bar alerts for incoming messages.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);

        // Logs a page view for whichever tab the pager shows when the screen returns.
        StatisticsConfig.sendEvent(context, "page_view",
                getStatPageId(), 6, 0, "", "");
    }

    private void initPages() {
        // The four-page layout shows rlDone and relabels tvMaster as the in-progress tab, and the
        // three-page layout hides rlDone. The fragments are handed to the adapter only after it is
        // attached and the listener is added.
        pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager());
        pages = new ArrayList<>();
        if (doneTabEnabled) {
            pages.add(MessageCenterFragment.newInstance(0));
            pages.add(MessageCenterFragment.newInstance(4));
            pages.add(MessageCenterFragment.newInstance(3));
            pages.add(MessageCenterFragment.newInstance(2));
            tabIcons.add(ivAll);
            tabIcons.add(ivMaster);
            tabIcons.add(ivDone);
            tabIcons.add(ivSystem);
            tabTitles.add(tvAll);
            tabTitles.add(tvMaster);
            tvMaster.setText(getString(R.string.message_type_doing));
            tabTitles.add(tvDone);
            tabTitles.add(tvSystem);
            rlDone.setVisibility(View.VISIBLE);
        } else {
            pages.add(MessageCenterFragment.newInstance(0));
            pages.add(MessageCenterFragment.newInstance(1));
            pages.add(MessageCenterFragment.newInstance(2));
            tabIcons.add(ivAll);
            tabIcons.add(ivMaster);
            tabIcons.add(ivSystem);
            tabTitles.add(tvAll);
            tabTitles.add(tvMaster);
            tvMaster.setText(getString(R.string.message_type_master));
            tabTitles.add(tvSystem);
            rlDone.setVisibility(View.GONE);
        }
        viewpager.setAdapter(pagerAdapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // swipe-back is only allowed on the first page
                if (position == 0) {
                    // Page 0 returns to the activity's own swipe-back setting rather than forcing
                    // it on.
                    SwipeBackHelper.getCurrentPage(MessageCenterActivity.this).setSwipeBackEnable(isSwipeBackEnabled());
                } else {
                    SwipeBackHelper.getCurrentPage(MessageCenterActivity.this).setSwipeBackEnable(false);
                }
                updateTabStates();
                // Each selection, whether by swipe or by tap, logs a page view with the new tab's
                // stat id.
                StatisticsConfig.sendEvent(context, "page_view", getStatPageId(), 6, 0, "", "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagerAdapter.setFragments(pages);
    }

    private int getStatPageId() {
        // Maps the current pager index to a statistics page id that differs by mode. For example,
        // index 2 gives -104 with the done tab and -105 without it. Any index outside the table
        // gives -1.
        int currentItem = viewpager.getCurrentItem();
        if (doneTabEnabled) {
            if (currentItem == 0) {
                return -101;
            } else if (currentItem == 1) {
                return -103;
            } else if (currentItem == 2) {
                return -104;
            } else if (currentItem == 3) {
                return -105;
            }
        } else {
            if (currentItem == 0) {
                return -101;
            } else if (currentItem == 1) {
                return -102;
            } else if (currentItem == 2) {
                return -105;
            }
        }
        return -1;
    }


    private void updateTabStates() {
        // Shows the title at the current index in the theme colour with its icon visible, and
        // every other tab in grey with its icon hidden. The loop is bounded by tabTitles.size(),
        // so tabIcons must be at least as long.
        for (int i = 0; i < tabTitles.size(); i++) {
            if (viewpager.getCurrentItem() != i) {
                tabTitles.get(i).setTextColor(getResources().getColor(R.color.color_91999f));
                tabIcons.get(i).setVisibility(View.GONE);
            } else {
                tabTitles.get(i).setTextColor(getResources().getColor(R.color.color_theme));
                tabIcons.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick({R.id.rl_all, R.id.rl_master, R.id.rl_system, R.id.rl_done})
    void selectPage(View v) {
        // Maps a header tap to a pager index. The system tab moves from index 2 to 3 when the done
        // tab exists, and rl_done maps to 2, so with the done tab, tapping rl_system calls
        // switchToPage(3). An unknown id returns without switching.
        int i = 0;
        if (v.getId() == R.id.rl_all) {
            i = 0;
        } else if (v.getId() == R.id.rl_master) {
            i = 1;
        } else if (v.getId() == R.id.rl_system) {
            if (doneTabEnabled) {
                i = 3;
            } else {
                i = 2;
            }
        } else if (v.getId() == R.id.rl_done) {
            i = 2;
        } else {
            return;
        }
        switchToPage(i);
    }

    @OnClick(R.id.btn_back)
    public void onBtnBackClicked() {
        finish();
    }

    /**
     * Only a failed update (2) flips orderStatus, undoing the flip made on the tap. The change is
     * shown but not sent to the presenter.
     */
    @Override
    public void onOrderStatusFailed(int request) {
        if (request == 2) {
            if (orderStatus == 1) {
                orderStatus = 0;
            } else {
                orderStatus = 1;
            }
            updateSwitchView();
        }
    }

    @OnClick(R.id.tv_switch)
    public void onTvSwitchClicked() {
        // Flips the state first, draws it, then sends it. For example, 0 becomes 1 and the open
        // style shows before the presenter answers, and a failed reply reverts it through
        // onOrderStatusFailed.
        if (orderStatus == 1) {
            orderStatus = 0;
        } else {
            orderStatus = 1;
        }
        updateSwitchView();
        presenter.updateOrderStatus(orderStatus);
    }

    /**
     * 1 means open. Any other value, including a cached one from onCachedOrderStatus, renders as
     * closed.
     */
    private void updateSwitchView() {
        if (orderStatus == 1) {
            tvSwitch.setText(getString(R.string.message_switch_open));
            tvSwitch.setTextColor(getResources().getColor(R.color.color_theme));
            Drawable open = getResources().getDrawable(R.drawable.btn_open);
            // setCompoundDrawables draws with the drawable's current bounds, unlike the
            // intrinsic-bounds variant. The bounds are therefore set to its minimum size first, or
            // the icon would not show.
            open.setBounds(0, 0, open.getMinimumWidth(), open.getMinimumHeight());
            tvSwitch.setCompoundDrawables(null, null, open, null);
        } else {
            tvSwitch.setText(getString(R.string.message_switch_close));
            tvSwitch.setTextColor(getResources().getColor(R.color.color_c9cdce));
            Drawable close = getResources().getDrawable(R.drawable.btn_close);
            close.setBounds(0, 0, close.getMinimumWidth(), close.getMinimumHeight());
            tvSwitch.setCompoundDrawables(null, null, close, null);
        }
    }

    @Override
    public void onCachedOrderStatus(int status) {
        // Takes the status as-is with no range check.
        this.orderStatus = status;
        updateSwitchView();
    }

    @Override
    public void onOrderStatusChanged(OrderStatusBean bean) {
        // A null bean is ignored and the switch keeps its state. Otherwise the server's
        // order_status replaces the local value.
        if (bean != null) {
            orderStatus = bean.getData().getOrder_status();
            updateSwitchView();
        }
    }
}
