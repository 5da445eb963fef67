/*
 * Shows the phone number already bound to the account and offers a button that opens
 * BindPhoneActivity in change mode. The initial number comes from the launching intent. After a
 * successful rebind, BindPhoneActivity posts BindPhoneEvent, and this screen, registered on
 * EventBus for its whole lifetime, refreshes the number from UserManager.
 */
package cn.lannenia.calculate.main.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ETIconButtonTextView;
import cn.lannenia.calculate.event.BindPhoneEvent;
import cn.lannenia.calculate.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：已绑定手机页面
 */

public class MyBindingPhone extends BaseActivity implements View.OnClickListener {

    private String phone;
    private TextView phoneNumberView;
    private Button changePhoneButton;
    private ETIconButtonTextView backButton;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        // Registration here is paired with the unregister in onDestroy, so events arrive only
        // while the activity exists.
        EventBus.getDefault().register(this);
        // getExtras returns null for an intent without extras, so callers must launch this screen
        // with a "phone" extra.
        phone = getIntent().getExtras().getString("phone");
        initViews();
    }

    /**
     * Delivered on the main thread because it writes to a view, and it reads the number from
     * UserManager rather than from the event, which carries none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindPhoneEvent(@SuppressWarnings("unused") BindPhoneEvent event) {
        UserManager userInfo = UserManager.getInstance(getApplicationContext());
        phoneNumberView.setText(userInfo.getPhone());
    }

    private void initViews() {
        phoneNumberView = (TextView) findViewById(R.id.textView_phone_number);
        phoneNumberView.setText(phone);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        changePhoneButton = (Button) findViewById(R.id.btn_change_phone);
        changePhoneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.binding_phone));
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
            return;
        }
        if (view == changePhoneButton) {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            // The fromChange flag makes BindPhoneActivity show the change-phone title.
            intent.putExtra("fromChange", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
