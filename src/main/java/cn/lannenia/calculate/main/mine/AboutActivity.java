/*
 * Shows the about screen: a version label, a hidden debug-info dialog, a feedback email, a store
 * rating link, the user agreement and a back button. onCreate sets this activity as the single
 * click listener for each row and for the logo. onClick then tells the clicks apart by comparing
 * the clicked view with the stored fields. Logo taps are counted across calls through
 * lastClickTime and clickCount, so the dialog needs several quick taps in a row.
 */
package cn.lannenia.calculate.main.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ConfirmDialog;
import cn.lannenia.calculate.customview.ETIconButtonTextView;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.util.AppInfo;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.ChannelUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llAboutHezuo;
    private LinearLayout llAboutPingfen;
    private LinearLayout llAboutWeixin;
    private LinearLayout llAgree;
    private TextView tvVersion;
    private ETIconButtonTextView btnBack;
    private ImageView logoView;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        llAboutHezuo = (LinearLayout) findViewById(R.id.ll_about_hezuo);
        llAboutHezuo.setOnClickListener(this);

        llAgree = (LinearLayout) findViewById(R.id.ll_agree);
        llAgree.setOnClickListener(this);

        llAboutPingfen = (LinearLayout) findViewById(R.id.ll_about_pingfen);
        llAboutPingfen.setOnClickListener(this);

        llAboutWeixin = (LinearLayout) findViewById(R.id.ll_about_weixin);
        llAboutWeixin.setOnClickListener(this);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        AppInfo appInfo = new AppInfo(getApplicationContext());
        // The app name and the version name are joined with no separator between them.
        tvVersion.setText(getString(R.string.app_name) + appInfo.getVersionName());


        logoView = (ImageView) findViewById(R.id.imageView2);
        logoView.setOnClickListener(this);

        btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.more_about));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void sendFeedbackEmail() {
        try {
            // ACTION_SENDTO with a mailto URI is answered only by email apps, and the subject and
            // body are left empty. If no app handles it, startActivity throws and the catch leaves
            // the tap without effect.
            Uri uri = Uri.parse("mailto:" + "contact@app.example");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * State for the logo tap series. clickInterval is the window in milliseconds, and it is
     * measured from the first tap of a series because lastClickTime moves only when the count
     * resets.
     */
    long lastClickTime = 0;
    int clickCount = 0;
    final long clickInterval = 1000;

    @Override
    public void onClick(View view) {
        if (view == logoView) {
            // repeated quick taps on the logo show a debug info dialog
            long now = System.currentTimeMillis();
            // Example: taps at 0, 300, 600, 800 and 950 ms give counts 0, 1, 2, 3 and 4, so the
            // fifth tap opens the dialog. A tap at 1200 ms is more than 1000 ms after the first,
            // so it starts a new series at 0. The very first tap always resets, since
            // lastClickTime starts at 0.
            if ((now - lastClickTime) > clickInterval) {
                lastClickTime = now;
                clickCount = 0;
            } else {
                clickCount++;
            }
            // The test is equality, not >=, so a sixth quick tap reaching 5 shows no second
            // dialog.
            if (clickCount == 4) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                // Only the positive button is shown, and touches outside the dialog do not close
                // it.
                dialog.setCancelButtonVisible(false);
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.setTitle("信息");
                AppInfo appInfo = new AppInfo(getApplicationContext());
                // The message lists the package, channel, version name and code, OS version,
                // device model and the user's uid, one per line.
                dialog.setMessage("pkg：" + getPackageName()
                        + "\nchannel：" + ChannelUtil.getChannel(getApplicationContext())
                        + "\nversionName:" + appInfo.getVersionName()
                        + "\nversionCode:" + appInfo.getVersionCode()
                        + "\nOS_version:" + appInfo.getOsVersionCode()
                        + "\nPhoneModel:" + AppInfo.getDeviceModel()
                        + "\nUID:"+ UserManager.getInstance(this).getUid());
                dialog.show();
            }
        } else if (view == btnBack) {
            finish();
        } else if (view == llAboutHezuo) {
            sendFeedbackEmail();
        } else if (view == llAboutPingfen) {
            try {
                // Opens this package's page in a market app. With none installed, startActivity
                // throws and the click returns without effect.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                return;
            }
        } else if (view == llAgree) {
            // The agreement page opens inside the app's own WebViewActivity rather than an
            // external browser.
            WebViewActivity.start(this, "http://h5.app.example/app/agreement.html");
        }
    }
}
