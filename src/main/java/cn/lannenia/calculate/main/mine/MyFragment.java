/*
 * Renders the "mine" tab: the user's avatar and names, three order-count badges, and rows that
 * open the orders, user center, help, invitation and about pages. A single root view is inflated
 * in onCreate and reused each time the fragment makes its view. ButterKnife binds it in
 * onCreateView and unbinds it in onDestroyView, while the EventBus registration spans
 * onActivityCreated to onDestroyView. On resume, a logged-in user's data is requested from
 * MyPresenter, which answers through the MyView callbacks onMyTab and onError; until then the
 * views show values cached in UserManager.
 */
package cn.lannenia.calculate.main.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.lannenia.base.ui.BaseFragment;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.event.CountHolder;
import cn.lannenia.calculate.customview.ETScrollView;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.LoginChecker;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.calculate.main.center.UserCenterActivity;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.main.mine.presenter.MyPresenter;
import cn.lannenia.calculate.main.mine.view.MyView;
import cn.lannenia.calculate.main.order.list.OrderListActivity;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.model.bean.mine.MyTabBean;
import cn.lannenia.calculate.view.CustomCircleView;
import cn.lannenia.common.Logger;
import cn.lannenia.common.network.exception.ApiException;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.Statistics;
import cn.lannenia.common.statistics.StatisticsConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends BaseFragment implements MyView {

    /**
     * Set anew in each onCreateView and released in onDestroyView. Calling unbind twice on the
     * same binding throws.
     */
    Unbinder unbinder;
    @BindView(R.id.view_empty)
    View viewEmpty;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.scrollView)
    ETScrollView scrollView;
    @BindView(R.id.ll_user)
    LinearLayout llUser;
    @BindView(R.id.img_user)
    ETNetImageView img_user;
    @BindView(R.id.tv_user)
    TextView tv_user;
    @BindView(R.id.tv_current)
    TextView tv_current;

    @BindView(R.id.image_0)
    ETNetImageView image_0;
    @BindView(R.id.circleView_0)
    CustomCircleView circleView_0;


    @BindView(R.id.image_1)
    ETNetImageView image_1;
    @BindView(R.id.circleView_1)
    CustomCircleView circleView_1;

    @BindView(R.id.image_2)
    ETNetImageView image_2;
    @BindView(R.id.circleView_2)
    CustomCircleView circleView_2;

    /**
     * Hidden in onCreateView, so the title bar here shows only the tab title in white.
     */
    @BindView(R.id.btn_back)
    View mViewBack;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.title_bar)
    ViewGroup mTitleBar;

    /**
     * The EventBus registration made in onActivityCreated is dropped here, with the views it
     * updates, so a view made again registers anew.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Kept for onResume, which reports a page view only while the fragment is shown.
        this.hidden = hidden;
        if (!hidden) {
            // Showing a hidden fragment does not pass through onResume, so becoming visible sends
            // the same page-view report here.
            Statistics.reportPageView(getActivity(), -1, 3);
        }
    }

    private Context context;
    private MyPresenter presenter;
    private UserManager userSession;
    private View rootView;

    /**
     * Fills the views from values cached in UserManager without a network call. When logged out,
     * it resets the avatar to its placeholder, offers login, and hides the account line and all
     * three badges.
     */
    private void refreshAccountViews() {
        if (LoginChecker.isLoggedIn(context)) {
            updateUserInfo();
            updateBadgeCounts();
        } else {
            img_user.loadImage("", R.drawable.img_load_holder, R.drawable.img_error_holder);
            tv_user.setText(getString(R.string.login_now));
            tv_current.setVisibility(View.GONE);
            circleView_0.setVisibility(View.GONE);
            circleView_1.setVisibility(View.GONE);
            circleView_2.setVisibility(View.GONE);
        }
    }

    private void updateUserInfo() {
        img_user.loadImage(userSession.getAvatar(), R.drawable.img_load_holder, R.drawable.img_error_holder);


        tv_current.setVisibility(View.VISIBLE);
        // Login type 1 shows the nickname, or the phone when the nickname is empty, and lists the
        // phone as the current account. Every other type shows the nickname as is and lists the
        // account name. Example: type 1 with an empty nickname shows the phone in both lines.
        if (userSession.getLoginType() == 1) {
            tv_user.setText(TextUtils.isEmpty(userSession.getNickName()) ? userSession.getPhone() : userSession.getNickName());
            tv_current.setText(getString(R.string.current_account, userSession.getPhone()));
        } else {
            tv_user.setText(userSession.getNickName());
            tv_current.setText(getString(R.string.current_account, userSession.getAccountName()));
        }
    }

    private void updateBadgeCounts() {
        // Each badge follows one rule: a nonzero count shows the badge with that number, and zero
        // hides it. A negative count also counts as nonzero.
        if (userSession.getPaymentCount() != 0) {
            circleView_0.setVisibility(View.VISIBLE);
            circleView_0.setNum(userSession.getPaymentCount());
        } else {
            circleView_0.setVisibility(View.GONE);
        }

        if (userSession.getDoingCount() != 0) {
            circleView_1.setVisibility(View.VISIBLE);
            circleView_1.setNum(userSession.getDoingCount());
        } else {
            circleView_1.setVisibility(View.GONE);
        }

        if (userSession.getCommentCount() != 0) {
            circleView_2.setNum(userSession.getCommentCount());
            circleView_2.setVisibility(View.VISIBLE);
        } else {
            circleView_2.setVisibility(View.GONE);
        }
    }

    private boolean hidden = false;

    @Override
    public void onResume() {
        super.onResume();
        // When logged in, the views keep their current content until the presenter answers in
        // onMyTab or onError. The logged-out branch matches the one in refreshAccountViews.
        if (LoginChecker.isLoggedIn(context)) {
            presenter.loadMyInfo(userSession.getUid());
        } else {
            img_user.loadImage("", R.drawable.img_load_holder, R.drawable.img_error_holder);
            tv_user.setText(getString(R.string.login_now));
            tv_current.setVisibility(View.GONE);
            circleView_0.setVisibility(View.GONE);
            circleView_1.setVisibility(View.GONE);
            circleView_2.setVisibility(View.GONE);
        }

        if (!hidden) {
            Statistics.reportPageView(getActivity(), -1, 3);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountEvent(CountHolder countHolder) {
        if (countHolder == null)
            return;
        if (countHolder.getCount() == 0) {
            updateUserInfo();
        }
    }

    @Override
    public void onMyTab(MyTabBean result) {
        updateUserInfo();
        if (result.getPayment() != 0) {
            circleView_0.setVisibility(View.VISIBLE);
            circleView_0.setNum(result.getPayment());
        } else {
            circleView_0.setVisibility(View.GONE);
        }

        if (result.getDoing() != 0) {
            circleView_1.setVisibility(View.VISIBLE);
            circleView_1.setNum(result.getDoing());
        } else {
            circleView_1.setVisibility(View.GONE);
        }

        if (result.getComment() != 0) {
            circleView_2.setNum(result.getComment());
            circleView_2.setVisibility(View.VISIBLE);
        } else {
            circleView_2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(ApiException exception) {
        // Code 1004 sends the user to the login screen; any other error leaves the views
        // unchanged.
        if (exception.getCode() == 1004) {
            LoginActivity.start(getActivity(), true);
            return;
        }
    }

    @OnClick(R.id.ll_about)
    void about() {
        // Uses the context stored in onAttach rather than getActivity.
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @OnClick(R.id.ll_help)
    void help() {
        String url = "http://h5.app.example/app/question.html";
        WebViewActivity.start(getActivity(), url);
    }

    @OnClick(R.id.ll_invite)
    void inviteFriend() {
        String url = "http://hd.app.example/promote/index.html";
        WebViewActivity.start(getActivity(), url);
        StatisticsConfig.sendEvent(getActivity(), "click", -101, 3, 0, "", "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From API 19 on, the title bar gets a top margin equal to the status bar height so it
        // sits below it. The cast assumes the parent provides margin layout params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((ViewGroup.MarginLayoutParams) mTitleBar.getLayoutParams()).topMargin = CommonUtil.getStatusBarHeight(getActivity());
        }
        // Paired with the unregister in onDestroyView. EventBus throws if the same object
        // registers twice, so each register needs that unregister in between.
        EventBus.getDefault().register(this);
        scrollView.setScrollViewListener(new ETScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // On each scroll, reads the user row's on-screen y position and only logs its
                // absolute value.
                int[] location = new int[2];
                llUser.getLocationOnScreen(location);
                float userRowY = Math.abs(location[1]);

                Logger.log("scrollY:" + userRowY);
            }


        });
        // Fills the views from the cache right away, before onResume starts the load.
        refreshAccountViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for onCreate, which inflates with it; Android calls onAttach before onCreate.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once per fragment instance with no parent, so onCreateView can reuse it.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_my_fragment, null);
        presenter = new MyPresenter(this, this);
        userSession = UserManager.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the reused root is removed from the container it was
        // last added to. Adding it again without this would throw.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_my_fragment, null);
        }

        unbinder = ButterKnife.bind(this, rootView);

        mViewBack.setVisibility(View.GONE);
        mTitle.setText(R.string.tab_mine);
        mTitle.setTextColor(Color.WHITE);
        return rootView;
    }

    @OnClick({R.id.ll_user, R.id.ll_content})
    void startUserCenter(View view) {
        if (LoginChecker.isLoggedIn(context)) {
            Intent intent = new Intent(context, UserCenterActivity.class);
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    @OnClick({R.id.layout_0, R.id.layout_1, R.id.layout_2, R.id.ll_all_order})
    void startOrderPage(View view) {
        Intent intent = new Intent(context, OrderListActivity.class);
        // Tab indexes: ll_all_order gives 0, layout_0 gives 1, layout_1 gives 2 and layout_2 gives
        // 3; any other id keeps 0. The tab is worked out even when logged out but is only sent
        // with the order screen.
        int tab = 0;
        switch (view.getId()) {
            case R.id.ll_all_order:
                tab = 0;
                break;
            case R.id.layout_0:
                tab = 1;
                break;
            case R.id.layout_1:
                tab = 2;
                break;
            case R.id.layout_2:
                tab = 3;
                break;
            default:
                break;
        }
        if (LoginChecker.isLoggedIn(context)) {
            intent.putExtra("order_tab_position", tab);
            startActivity(intent);
        } else {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

}
