/*
 * Acts as the launch screen: it asks for location, storage and phone-state permissions, and once
 * the request reports back it starts the background services, routes the launch by its intent
 * extras, counts the open and finishes itself with a fade. Routing tells apart a tapped push, an
 * instant-message notification and a plain icon start, and reports each as the start source. The
 * open counter in SpHelper is shared by redirectToLoginIfNeeded and incrementOpenCount, so the
 * login check has to run before the count is raised.
 */
package cn.lannenia.calculate.main.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.ad.AdLoader;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.main.message.attachment.UnreadCountLoader;
import cn.lannenia.calculate.model.entity.DBHelper;
import cn.lannenia.calculate.push.PushIntentHandler;
import cn.lannenia.calculate.push.PushManager;
import cn.lannenia.calculate.util.FileInfoStore;
import cn.lannenia.calculate.util.LocationHelper;
import cn.lannenia.calculate.util.SpHelper;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.statistics.Statistics;
import cn.lannenia.common.statistics.StatisticsConfig;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        //设置全屏模式显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The callback's Boolean is never read, so the startup steps below run whether or not the
        // permissions were granted.
        new RxPermissions(this).request(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        initServices();
                        // handleLaunchIntent must run before incrementOpenCount because
                        // redirectToLoginIfNeeded only fires while open_app_count is still 0; on
                        // the first launch it sees 0 here, and the increment afterwards makes
                        // later launches skip it.
                        handleLaunchIntent();
                        incrementOpenCount();
                        finish();
                        // Called after finish() so the two alpha animations replace the default
                        // closing transition.
                        overridePendingTransition(R.anim.alpha_show, R.anim.alpha_gone);
                    }
                });
    }

    private void handleLaunchIntent() {
        Intent incomingIntent = getIntent();
        String fromType;
        // Only an intent without extras reaches the login check; any intent carrying extras, even
        // a plain icon start, goes straight to its handler.
        if (incomingIntent != null && incomingIntent.getExtras() != null) {
            String launchFrom = incomingIntent.getExtras().getString("from_");
            if (TextUtils.equals(launchFrom, PushIntentHandler.FROM_KEY)) {
                PushIntentHandler.handleFromPush(this, incomingIntent);
                fromType = "push_post";
            } else if (incomingIntent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                ArrayList<IMMessage> messages = (ArrayList<IMMessage>) incomingIntent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
                if (messages != null && messages.size() == 1) {
                    PushIntentHandler.handleIMMessage(this, messages.get(0));
                } else if (!MainApplication.getInstance().isMainActivityAlive()) {
                    PushIntentHandler.handleDefault(this);
                }
                fromType = "push_interaction";
            } else {
                if (!MainApplication.getInstance().isMainActivityAlive()) {
                    PushIntentHandler.handleDefault(this);
                }
                fromType = "app_icon";
            }
            Statistics.reportAppStart(this, fromType);
        } else {
            Statistics.reportAppStart(this, "app_icon");
            // handleDefault runs only when no login screen was started, so the two are never
            // opened together.
            if (!redirectToLoginIfNeeded()) {
                PushIntentHandler.handleDefault(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initServices() {
        FileInfoStore.saveDeviceInfo(getApplicationContext());
        PushManager.getInstance(getApplicationContext()).init();
        LocationHelper.getInstance(getApplicationContext()).requestLocation(getLocalClassName());
        initPeacock();
        UnreadCountLoader.refreshUnreadCount(getApplicationContext());
        PushManager.getInstance(this).start();
        new AdLoader().fetchAds();
    }

    private void initPeacock() {
        // Any exception during this setup is caught below, so a failure here never stops the rest
        // of initServices.
        try {
            PeacockManager peacockManager = PeacockManager.getInstance(getApplicationContext(), StatisticsConfig.exitPageDir);
            String cache = DBHelper.getCacheDataByKey("location");
            String city = "";
            // Cached text that is not valid JSON leaves city empty; any other exception falls
            // through to the outer catch and skips the rest of this setup.
            try {
                JSONObject jsonObject = new JSONObject(cache);
                city = jsonObject.optString("cityKey1", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The uid becomes a string by concatenation, so a uid of 0 is sent as "0".
            peacockManager.setCommonData(UserManager.getInstance(getApplicationContext()).getUid() + "", city, null);
            peacockManager.initPeacockAD("", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts LoginActivity, naming MainActivity as the screen to open afterwards, and returns true
     * only when the uid is 0 and no open has been counted yet; uid 0 with open_app_count 3, for
     * example, returns false.
     */
    boolean redirectToLoginIfNeeded() {
        UserManager userManager = UserManager.getInstance(this);
        SpHelper spHelper = SpHelper.getInstance(this);
        int openAppCount = (int) spHelper.get("open_app_count", 0);
        if (userManager.getUid() == 0 && openAppCount == 0) {

            Intent toLogIn = new Intent(this, LoginActivity.class);
            toLogIn.putExtra("start_activity", MainActivity.class);
            startActivity(toLogIn);
            return true;
        }
        return false;
    }

    void incrementOpenCount() {
        SpHelper spHelper = SpHelper.getInstance(this);
        // Read with a default of 0 and written back plus one, so the first launch stores 1.
        int openAppCount = (int) spHelper.get("open_app_count", 0);
        spHelper.put("open_app_count", openAppCount + 1);
    }
}
