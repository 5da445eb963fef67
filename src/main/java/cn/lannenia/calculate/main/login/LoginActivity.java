/*
 * Runs the login screen, which offers two ways in: a phone number with an SMS code, or WeChat
 * authorization. Button handlers check the input and pass the network work to LoginPresenter,
 * which reports back through the LoginView callbacks (onCodeSent, showVerifyError, onLoginSuccess,
 * showLoginError). On success the screen starts the NIM login, tells PushManager, posts
 * LoginCompleteEvent and closes. The WeChat result comes back as a WxAuthEvent over EventBus.
 * Registration happens in onCreate and is undone in onDestroy, so events only reach a screen that
 * is alive.
 */
package cn.lannenia.calculate.main.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ConfirmDialog;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.calculate.event.LogoutEvent;
import cn.lannenia.calculate.event.NimLoginEvent;
import cn.lannenia.calculate.event.WxAuthEvent;
import cn.lannenia.calculate.main.LoginCompleteEvent;
import cn.lannenia.calculate.main.login.presenter.LoginPresenter;
import cn.lannenia.calculate.main.login.view.LoginView;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.push.PushManager;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.SpHelper;
import cn.lannenia.calculate.util.UserManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements LoginView {

    @BindView(R.id.et_phone)
    protected EditText et_phone;
    @BindView(R.id.et_identify_code)
    protected EditText et_identify_code;
    @BindView(R.id.btn_identify)
    protected TextView btn_identify;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.loading)
    LoadingView loading;
    private LoginPresenter presenter;
    /**
     * Read from the "isKickOut" extra in onCreate, and decides whether showKickOutDialog shows
     * anything.
     */
    private boolean kickedOut;
    /**
     * Holds the running timer from onCodeSent so onDestroy can cancel it. It stays null until a
     * code has been sent.
     */
    private CountDownTimer countdown;

    /**
     * Ends the current session before opening the screen: NIM logout, local user cleared, push
     * logout and a LogoutEvent. These run before startActivity, so calling start always logs the
     * user out. The kickOut argument becomes the "isKickOut" extra.
     */
    public static void start(Context context, boolean kickOut) {
        NIMClient.getService(AuthService.class).logout();
        UserManager.getInstance(context).clearUser();
        PushManager.getInstance(context).onLogout();
        EventBus.getDefault().post(new LogoutEvent());

        SpHelper.getInstance(context).put("self_start_dialog_key", true);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isKickOut", kickOut);
        context.startActivity(intent);
    }

    /**
     * Shows a warning only when the screen was opened with kickOut true. The dialog can't be
     * dismissed from outside and offers a single OK button.
     */
    private void showKickOutDialog() {
        if (kickedOut) {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setMessage("您的账号已经在其他设备上登录");
            dialog.setDismissible(false);
            dialog.setPositiveButton(R.string.btn_ok, null);
            dialog.show();
        }
    }

    @Override
    public void onCodeSent() {
        // A 60-second countdown that ticks once a second and drives the identify button through
        // IdentifyCountdown. The cursor then moves to the code field.
        countdown = new IdentifyCountdown(60 * 1000, 1000).start();
        et_identify_code.requestFocus();
    }

    @Override
    public void showVerifyError(String msg) {
        // Unlocks the button that clickIdentify locked, so the user can ask for another code. An
        // empty msg gives no toast; only the button is reset.
        btn_identify.setClickable(true);
        btn_identify.setText(R.string.identify_again);
        if (!TextUtils.isEmpty(msg)) {
            CommonUtil.showToast(context, msg);
        }
    }

    @Override
    public void onLoginSuccess(boolean registerAccount) {
        // The NIM login is asynchronous. Its callback only turns on notifications and posts
        // NimLoginEvent, and the steps below run without waiting for it.
        NIMClient.getService(AuthService.class).login(CommonUtil.getLoginInfo(context))
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object param) {
                        NIMClient.toggleNotification(true);
                        EventBus.getDefault().post(new NimLoginEvent());
                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
        PushManager.getInstance(getApplicationContext()).onLogin();
        // Stored as an int: 1 for a newly registered account, 0 otherwise.
        UserManager.getInstance(context).setRegisterAccount(registerAccount ? 1 : 0);
        EventBus.getDefault().post(new LoginCompleteEvent());
        // The result is set before close so a caller that started this screen for a result sees
        // RESULT_OK.
        setResult(RESULT_OK);
        close();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @OnClick(R.id.tv_agreement)
    void agreement() {
        WebViewActivity.start(context, "http://h5.example/pages/agreement.html");
    }

    @Override
    public void showLoginError(String msg) {
        // Hides the spinner that clickLoginPhone or onWXLoginEvent showed before calling the
        // presenter.
        loading.hideLoading();
        if (!TextUtils.isEmpty(msg)) {
            CommonUtil.showToast(context, msg);
        }
    }

    /**
     * An inner class, so its callbacks write straight to the activity's btn_identify. The button
     * stays locked while the timer runs and is restored with the identify_again text when it ends.
     */
    class IdentifyCountdown extends CountDownTimer {

        public IdentifyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Applied again on every tick, so the button stays locked for the full minute even if
            // something else made it clickable.
            btn_identify.setClickable(false);
            btn_identify.setEnabled(false);
            // Integer division floors the remaining time. For example, 59,400 ms left shows "59"
            // followed by the sec string.
            btn_identify.setText((millisUntilFinished / 1000) + getString(R.string.sec));
        }

        @Override
        public void onFinish() {
            btn_identify.setText(R.string.identify_again);
            btn_identify.setClickable(true);
            btn_identify.setEnabled(true);
        }
    }

    @OnClick(R.id.btn_identify)
    protected void clickIdentify() {
        // Trims the input, removes all spaces and removes every "+86". For example, "+86 139 1234
        // 5678" becomes "13912345678" before it is validated.
        String phone = et_phone.getText().toString().trim()
                .replaceAll(" ", "")
                .replaceAll("\\+86", "");
        if (!TextUtils.isEmpty(phone)) {
            if (CommonUtil.isPhoneNumber(phone)) {
                // Locks the button while the request is in flight. onCodeSent's countdown or
                // showVerifyError unlocks it again.
                btn_identify.setClickable(false);
                btn_identify.setText(R.string.identify_ing);
                presenter.sendVerifyCode(phone);
            } else {
                CommonUtil.showToast(context, R.string.errorPhoneNum);
                et_phone.requestFocus();
            }
        } else {
            CommonUtil.showToast(context, R.string.phoneCanNotNull);
            et_phone.requestFocus();
        }
    }

    @OnClick(R.id.btn_login)
    protected void clickLoginPhone() {
        String phone = et_phone.getText().toString().trim()
                .replaceAll(" ", "")
                .replaceAll("\\+86", "");
        // The code is only trimmed; inner spaces are kept.
        String identify = et_identify_code.getText().toString().trim();
        // Checks run in order: phone empty, then code empty, then phone format. Each failure shows
        // a toast and focuses the field at fault. Only when all three pass is the spinner shown
        // and the presenter called.
        if (TextUtils.isEmpty(phone)) {
            CommonUtil.showToast(context, R.string.phoneCanNotNull);
            et_phone.requestFocus();
        } else if (TextUtils.isEmpty(identify)) {
            CommonUtil.showToast(context, R.string.identityCanNotNull);
            et_identify_code.requestFocus();
        } else {
            if (CommonUtil.isPhoneNumber(phone)) {
                loading.showLoading();
                presenter.loginWithTicket(phone, identify);
            } else {
                CommonUtil.showToast(context, R.string.errorPhoneNum);
                et_phone.requestFocus();
            }
        }
    }

    @OnClick(R.id.login_wx)
    protected void clickLoginWx() {
        // If WeChat isn't installed, the user only sees a toast and no auth request is sent.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        if (wxapi.isWXAppInstalled()) {
            // marks that the WeChat auth was started from this screen
            MainApplication.wxLoginSource = 1;
            wxapi.registerApp("YOUR_WECHAT_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope asks for access to the user's profile. WeChat returns the
            // state value unchanged in its auth response.
            req.scope = "snsapi_userinfo";
            req.state = "qweqweqwe";
            wxapi.sendReq(req);
        } else {
            CommonUtil.showToast(context, R.string.WXNotInstalled);
        }
    }

    @OnClick(R.id.iv_close)
    void close() {
        // If the "start_activity" extra holds a Class, that activity is launched before finishing.
        // A missing or non-Class extra just finishes. The success path, the close icon and the
        // back key all go through here.
        Serializable serializable = getIntent().getSerializableExtra("start_activity");
        if (serializable != null && serializable instanceof Class) {
            startActivity(new Intent(this, (Class) serializable));
        }
        finish();
        overridePendingTransition(R.anim.alpha_show, R.anim.alpha_gone);
    }

    @Override
    public boolean isKeepOpen() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // On API 19 and above, the close icon's top margin is set to the status bar height so the
        // icon sits below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = CommonUtil.getStatusBarHeight(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivClose.getLayoutParams();
            params.topMargin = statusBarHeight;
        }
        // Read before showKickOutDialog, which depends on it. The presenter is created before
        // EventBus registration so onWXLoginEvent always has a presenter to call.
        kickedOut = getIntent().getBooleanExtra("isKickOut", false);
        presenter = new LoginPresenter(context, this);
        EventBus.getDefault().register(this);
        showKickOutDialog();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stopped before the base class unbinds btn_identify, which its ticks write to.
        if (countdown != null) {
            countdown.cancel();
        }
        // Guarded because the field may be null after the view bindings are cleared.
        if (loading != null) {
            loading.hideLoading();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen loses the foreground.
        CommonUtil.hideSoftInput(this, getWindow());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXLoginEvent(WxAuthEvent event) {
        // Nothing from the event is passed on; it only signals that a WeChat auth result arrived.
        if (event == null) {
            return;
        }
        // only handle WeChat auth results started from this screen
        if (MainApplication.wxLoginSource == 1) {
            loading.showLoading();
            presenter.loginWithWeChat();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through close so the "start_activity" extra and the fade animation
        // also apply here. Returning true consumes the key.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
