/*
 * Runs the screen where the user enters a phone number and an SMS verification code to bind or
 * change the account's phone. Both input fields share one watcher that toggles the next button.
 * The identify button asks BindPhonePresenter to send a code, and the next button asks it to bind
 * the number and code. The presenter answers through the BindPhoneView callbacks on this class.
 * Those callbacks drive an inner 60-second countdown that locks the identify button, and on
 * success they save the number to UserManager and post BindPhoneEvent.
 */
package cn.lannenia.calculate.main.center;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ETIconButtonTextView;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.calculate.event.BindPhoneEvent;
import cn.lannenia.calculate.main.center.presenter.BindPhonePresenter;
import cn.lannenia.calculate.main.center.view.BindPhoneView;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.UserManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：认证手机页面(绑定手机)
 */

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, BindPhoneView {
    /**
     * Receives sendVerifyCode and bindPhone requests and reports back only through the onCodeSent,
     * onCodeFailed, onBindSuccess and onBindFailed callbacks below.
     */
    private BindPhonePresenter presenter;

    private EditText phoneInput;
    private EditText codeInput;
    private Button nextButton;
    private TextView identifyButton;
    private UserManager userInfo;
    /**
     * Stays null until the first successful code send; each later onCodeSent replaces it with a
     * fresh timer.
     */
    private IdentifyCountDownTimer countDownTimer;
    /**
     * Holds the normalized number most recently accepted by either button, and savePhone persists
     * exactly this value.
     */
    private String phone = "";
    private boolean fromBind = false;
    private boolean fromChange = false;
    private LoadingView loadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account_phone);
        presenter = new BindPhonePresenter(activity, this);
        userInfo = UserManager.getInstance(getApplicationContext());
        // Both flags default to false when the extra is absent, and then the title keeps whatever
        // the layout defines.
        fromBind = getIntent().getBooleanExtra("fromBind", false);
        fromChange = getIntent().getBooleanExtra("fromChange", false);
        initViews();
    }


    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        // Both fields share one watcher, so editing either field re-evaluates the next button
        // against both fields.
        phoneInput.addTextChangedListener(inputWatcher);
        codeInput = (EditText) findViewById(R.id.et_identify_code);
        codeInput.addTextChangedListener(inputWatcher);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        CommonUtil.showKeyboard(getApplicationContext(), phoneInput);
        nextButton = (Button) findViewById(R.id.btn_next);
        // The next button starts unclickable and stays so until the watcher first sees both fields
        // non-empty.
        nextButton.setClickable(false);
        ETIconButtonTextView backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        identifyButton = (TextView) findViewById(R.id.btn_identify);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        if (fromChange) {
            titleView.setText(R.string.change_phone_number);
        }
        // This check runs after the fromChange check, so if both flags are true the binding title
        // overwrites the change title.
        if (fromBind) {
            titleView.setText(R.string.binding_phone);
        }
        backButton.setOnClickListener(this);
        identifyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.ll_progress);
        // Setting even a null listener marks the view clickable, so the loading overlay consumes
        // taps instead of passing them to the views behind it.
        loadingView.setOnClickListener(null);
    }


    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks the current text of both fields rather than the edited one, for example a
            // filled phone with an empty code keeps next disabled and grey.
            if (!TextUtils.isEmpty(phoneInput.getText().toString())
                    && !TextUtils.isEmpty(codeInput.getText().toString())) {
                nextButton.setClickable(true);
                nextButton.setBackgroundResource(R.drawable.shape_theme_r25);
            } else {
                nextButton.setClickable(false);
                nextButton.setBackgroundResource(R.drawable.shape_c9cdce_r25);
            }
        }
    };


    @Override
    public void onCodeSent() {
        CommonUtil.showToast(BindPhoneActivity.this, getString(R.string.identify_send_ok));
        // The timer runs 60000 ms with a tick every 1000 ms, and each tick keeps the identify
        // button disabled and shows the remaining seconds.
        countDownTimer = new IdentifyCountDownTimer(60000, 1000);
        countDownTimer.start();
        codeInput.requestFocus();
    }


    @Override
    public void onCodeFailed(String msg) {
        CommonUtil.showToast(BindPhoneActivity.this, msg);
        // Undoes the lock set when the identify button was tapped, so the user can correct the
        // number and request a code again.
        identifyButton.setClickable(true);
        identifyButton.setText(R.string.identify_again);
        phoneInput.requestFocus();
    }


    @Override
    public void onBindSuccess() {
        loadingView.hideLoading();
        // The number is saved before the event is posted so that subscribers reading UserManager,
        // such as MyBindingPhone, see the new number.
        savePhone();
        CommonUtil.showToast(BindPhoneActivity.this, getString(R.string.bindSuccess));
        EventBus.getDefault().post(new BindPhoneEvent());
        finish();
    }

    @Override
    public void onBindFailed(String msg) {
        try {
            loadingView.hideLoading();
            CommonUtil.showToast(this, msg);
            // CountDownTimer.cancel does not invoke onFinish, so it is called by hand to re-enable
            // the identify and next buttons at once instead of leaving them locked.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next: {
                // Strips all spaces and every "+86" occurrence, for example "+86 138 0000 0000"
                // becomes "+8613800000000" and then "13800000000".
                String phone = phoneInput.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
                String identify = codeInput.getText().toString().trim();
                EditText focusView;
                // Validation runs in this order: empty phone, then empty code, then phone format,
                // and only input passing all three reaches the presenter.
                if (TextUtils.isEmpty(phone)) {
                    phoneInput.setError(CommonUtil.getErrorText(this, R.string.canNotNull));
                    focusView = phoneInput;
                } else if (TextUtils.isEmpty(identify)) {
                    codeInput.setError(CommonUtil.getErrorText(this, R.string.canNotNull));
                    focusView = codeInput;
                } else if (CommonUtil.isPhoneNumber(phone)) {
                    this.phone = phone;
                    presenter.bindPhone(this.phone, identify);
                    focusView = null;
                } else {
                    phoneInput.setError(CommonUtil.getErrorText(this, R.string.errorPhoneNum));
                    focusView = phoneInput;
                }
                if (focusView != null)
                    focusView.requestFocus();
                break;
            }
            case R.id.btn_back: {
                this.finish();
                break;
            }
            case R.id.btn_identify: {
                String phone = phoneInput.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
                EditText focusView;
                if (CommonUtil.isPhoneNumber(phone)) {
                    this.phone = phone;
                    // The button is locked with in-progress text before the request so repeated
                    // taps cannot send again, and onCodeFailed or the timer's onFinish unlocks it.
                    identifyButton.setClickable(false);
                    identifyButton.setText(R.string.identify_ing);
                    presenter.sendVerifyCode(this.phone);
                    focusView = null;
                } else {
                    phoneInput.setError(CommonUtil.getErrorText(this, R.string.errorPhoneNum));
                    focusView = phoneInput;
                }
                if (focusView != null)
                    focusView.requestFocus();
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void savePhone() {
        userInfo.setPhone(phone);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Hides the keyboard for both fields and cancels the timer, so no tick touches views after
        // the activity is destroyed.
        if (codeInput != null) {
            CommonUtil.hideKeyboard(BindPhoneActivity.this, codeInput);
        }
        if (phoneInput != null) {
            CommonUtil.hideKeyboard(BindPhoneActivity.this, phoneInput);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Inner (non-static) class so its callbacks can update the outer activity's identify and next
     * buttons directly.
     */
    class IdentifyCountDownTimer extends CountDownTimer {


        IdentifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the identify button with retry text and also marks next clickable, whatever
            // the field contents are.
            identifyButton.setText(R.string.identify_again);
            identifyButton.setClickable(true);
            identifyButton.setEnabled(true);
            nextButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            identifyButton.setClickable(false);
            identifyButton.setEnabled(false);
            // Uses integer division of the remaining milliseconds, for example 59400 ms shows 59
            // followed by the seconds suffix.
            identifyButton.setText((millisUntilFinished / 1000) + getString(R.string.sec));
        }
    }

}
