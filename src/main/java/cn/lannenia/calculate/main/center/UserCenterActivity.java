/*
 * Shows and edits the signed-in user's profile (avatar, nickname, real name, sex, birthday with
 * calendar type and hour, phone and Weixin binding) and handles logout. refreshUi reads every
 * value from the UserManager singleton. Each name, sex or birthday edit updates UserManager and
 * its label at once, sends only the changed keys plus uid through AccountPresenter.updateUser, and
 * sets infoChanged. The presenter answers through the AccountView callbacks, most of which redraw
 * via refreshUi. Changing the avatar chains two results: the picture picker, then a crop written
 * to tempImagePath, then an upload.
 */
package cn.lannenia.calculate.main.center;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ConfirmDialog;
import cn.lannenia.calculate.customview.ETIconButtonTextView;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.calculate.event.BindPhoneEvent;
import cn.lannenia.calculate.event.UserInfoChangedEvent;
import cn.lannenia.calculate.event.WxAuthEvent;
import cn.lannenia.calculate.main.center.view.AccountView;
import cn.lannenia.calculate.main.center.presenter.AccountPresenter;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.TokenStore;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.calculate.view.DatePickerDialog;
import cn.lannenia.calculate.view.InputDialog;
import cn.lannenia.calculate.view.ListDialog;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.StatisticsConfig;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterActivity extends BaseActivity implements AccountView {
    @BindView(R.id.img_touxiang)
    ETNetImageView img_touxiang;
    @BindView(R.id.tv_nickName)
    TextView tv_nickName;
    @BindView(R.id.tv_real_name)
    TextView tv_real_name;
    @BindView(R.id.tv_sex)
    TextView tv_sex;
    @BindView(R.id.tv_normal)
    TextView tv_normal;
    @BindView(R.id.tv_birthday)
    TextView tv_birthday;
    @BindView(R.id.tv_bind_phone_state)
    TextView tv_bind_phone_state;
    @BindView(R.id.tv_bind_weixin_state)
    TextView tv_bind_weixin_state;
    @BindView(R.id.btn_back)
    ETIconButtonTextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_logout)
    Button btnLogout;
    @BindView(R.id.loading)
    LoadingView loading;
    @BindView(R.id.ll_account)
    LinearLayout ll_account;

    /**
     * Birth fields are shared by refreshUi, the date picker's seed values and its OK handler.
     * Months are 1-based (Calendar.MONTH + 1), and birthHour is -1 when unknown, otherwise 0..23.
     */
    private int birthYear;
    private int birthDay;
    private int birthMonth;
    private int birthHour;
    /**
     * Crop output file, which is also the file uploaded. It gets a new timestamped name in
     * initData and after every onUserInfoUpdated.
     */
    private String tempImagePath;
    private InputDialog inputDialog;
    private DatePickerDialog birthdayDialog;
    private ListDialog sexDialog;
    private UserManager userInfo;
    private AccountPresenter presenter;

    /**
     * These codes select the title and validation branch in showEditDialog, and identify results
     * in onActivityResult. The two name codes never reach startActivityForResult.
     */
    private final int REQUEST_NICK_NAME = 333;
    private final int REQUEST_REAL_NAME = 444;
    private final int REQUEST_PICTURE = 555;
    private final int REQUEST_CROP = 666;

    /**
     * Comes from the isFromCompleteInfo extra. When true, the account section and logout are
     * hidden, and onDestroy reports edits.
     */
    private boolean fromCompleteInfo = false;
    /**
     * Set as soon as an edit sends updateUser, before the server replies.
     */
    private boolean infoChanged = false;

    /**
     * Starts Weixin auth only while no Weixin name is stored, so a bound row does nothing.
     */
    @OnClick
    void bindWx() {
        if (TextUtils.isEmpty(userInfo.getWeixinName())) {
            startWeixinLogin();
        }
    }

    /**
     * Any type other than the two name codes falls back to the settings title.
     */
    private int titleResFor(int type) {
        switch (type) {
            case REQUEST_NICK_NAME:
                return R.string.user_nick;
            case REQUEST_REAL_NAME:
                return R.string.real_name;
            default:
                return R.string.menu_settings;
        }
    }

    /**
     * Reuses a single InputDialog but refills its text and title and installs a new listener each
     * time, so the listener captures the current type. Rejected input sets the static
     * InputDialog.keepOpen to true; accepted or unchanged input sets it to false.
     */
    private void showEditDialog(final int type, String oldString) {
        if (inputDialog == null) {
            inputDialog = new InputDialog(activity);
        }
        inputDialog.setInputText(oldString);
        inputDialog.setTitle(titleResFor(type));
        inputDialog.setListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(String inputText) {
                // length counted in GBK bytes
                int length = 0;
                try {
                    length = inputText.getBytes("gbk").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                switch (type) {
                    case REQUEST_NICK_NAME:
                        // The limit is 12 GBK bytes. Six Chinese characters at 2 bytes each give
                        // 12 and pass; seven give 14 and are rejected; twelve ASCII letters pass.
                        if (length != 0 && length > 12) {
                            CommonUtil.showToast(activity, R.string.too_long_nick_name);
                            InputDialog.keepOpen = true;
                            return;
                        }
                        // A separate cap on UTF-16 chars, and the only one in force when length
                        // stayed 0.
                        if (inputText.length() >= 20) {
                            CommonUtil.showToast(activity, R.string.wrongName);
                            InputDialog.keepOpen = true;
                            return;
                        }
                        // An empty string passes both earlier checks because its lengths are 0, so
                        // it is caught only here.
                        if (TextUtils.isEmpty(inputText)) {
                            CommonUtil.showToast(activity, R.string.canNotNull);
                            InputDialog.keepOpen = true;
                            return;
                        }
                        // An unchanged name closes the dialog without a request and leaves
                        // infoChanged alone.
                        if (userInfo.getNickName().equals(inputText)) {
                            InputDialog.keepOpen = false;
                            return;
                        }
                        // The label and UserManager change before the request is sent. The map
                        // carries only nick_name and uid.
                        tv_nickName.setText(inputText);
                        userInfo.setNickName(inputText);
                        Map<String, Object> map = new HashMap<>();
                        map.put("nick_name", inputText);
                        map.put("uid", userInfo.getUid());
                        presenter.updateUser(map);
                        infoChanged = true;
                        InputDialog.keepOpen = false;
                        break;
                    // Same checks and order as the nickname branch, with its own too-long message
                    // and the real_name key.
                    case REQUEST_REAL_NAME:
                        if (length != 0 && length > 12) {
                            CommonUtil.showToast(activity, R.string.too_long_real_name);
                            InputDialog.keepOpen = true;
                            return;
                        }
                        if (inputText.length() >= 20) {
                            CommonUtil.showToast(activity, R.string.wrongName);
                            InputDialog.keepOpen = true;
                            return;
                        }
                        if (TextUtils.isEmpty(inputText)) {
                            CommonUtil.showToast(activity, R.string.canNotNull);
                            InputDialog.keepOpen = true;
                            return;
                        }
                        if (userInfo.getRealName().equals(inputText)) {
                            InputDialog.keepOpen = false;
                            return;
                        }
                        tv_real_name.setText(inputText);
                        userInfo.setRealName(inputText);

                        map = new HashMap<>();
                        map.put("real_name", inputText);
                        map.put("uid", userInfo.getUid());
                        presenter.updateUser(map);
                        infoChanged = true;
                        InputDialog.keepOpen = false;
                        break;
                }
            }

            @Override
            public void onCancel() {
            }
        });
        inputDialog.show();
    }

    /**
     * Order matters: the layout must be set before tvTitle is used, and initData must create
     * presenter and userInfo before refreshUi and fetchUserAccount read them. The EventBus
     * registration pairs with the unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_center);
        EventBus.getDefault().register(this);
        tvTitle.setText(getString(R.string.user_info));
        initData();
        refreshUi();
        presenter.fetchUserAccount(userInfo.getUid());

    }

    /**
     * Default birthday is today shifted back 20 years. For current year Y it gives year Y-20 with
     * today's month (1-12) and day, and an unknown hour.
     */
    private void initData() {
        fromCompleteInfo = getIntent().getBooleanExtra("isFromCompleteInfo", false);
        tempImagePath = StatisticsConfig.baseDir + "temp/" + System.currentTimeMillis() + ".jpg ";
        presenter = new AccountPresenter(activity, this);
        userInfo = UserManager.getInstance(activity);
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.YEAR, -20);
        birthYear = instance.get(Calendar.YEAR);
        birthMonth = instance.get(Calendar.MONTH) + 1;
        birthDay = instance.get(Calendar.DAY_OF_MONTH);
        birthHour = -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rewrites every label from UserManager. It runs at start, after info loads or updates, after
     * Weixin binding and on BindPhoneEvent. Any exception, such as a ParseException from a
     * malformed birthday, is logged and leaves the labels set so far.
     */
    private void refreshUi() {
        try {
            img_touxiang.loadImage(userInfo.getAvatar(), R.drawable.img_load_holder, R.drawable.img_error_holder);
            // Login type 1 shows the Weixin name when no nickname is set.
            if (userInfo.getLoginType() == 1) {
                tv_nickName.setText(TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getWeixinName() : userInfo.getNickName());
            } else {
                tv_nickName.setText(userInfo.getNickName());
            }

            tv_real_name.setText(userInfo.getRealName());
            // Sex 0 shows girl; every other value, including -1, shows boy.
            tv_sex.setText(userInfo.getSex() == 0 ? R.string.girl : R.string.boy);

            // With no stored birthday, the birthday labels and birth fields keep their earlier
            // values, at first the initData default.
            if (!TextUtils.isEmpty(userInfo.getBirthday())) {
                // Calendar type 0 shows nongli and 1 shows gongli; formatBirthday receives true
                // for type 1.
                tv_normal.setText(userInfo.getCalendarType() == 0 ? R.string.nongli : R.string.gongli);

                // parse fills the formatter's own Calendar, which is read instead of the returned
                // Date. For example, "1990-07-05" gives year 1990, month 7 (MONTH 6 + 1) and day
                // 5.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                format.parse(userInfo.getBirthday());
                Calendar calendar = format.getCalendar();
                birthYear = calendar.get(Calendar.YEAR);
                birthMonth = calendar.get(Calendar.MONTH) + 1;
                birthDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Birth time is "HHmm" or "-1"; its first one or two digits are the hour, e.g.
                // "0700" gives 7, and so does "7:00".
                if (!TextUtils.isEmpty(userInfo.getBirthTime()) && !TextUtils.equals(userInfo.getBirthTime(), "-1")) {
                    // A value that does not start with a digit is left unchanged by the regex, so
                    // parseInt throws and the outer catch stops the refresh.
                    birthHour = Integer.parseInt(userInfo.getBirthTime().replaceFirst("^(\\d{1,2}).*", "$1"));
                } else
                    birthHour = -1;
                tv_birthday.setText(CommonUtil.formatBirthday(activity, birthYear, birthMonth, birthDay, userInfo.getCalendarType() == 1));
                // Any hour outside 0..23, including -1, shows the unknown text.
                if (birthHour >= 0 && birthHour <= 23) {
                    tv_birthday.append(" " + CommonUtil.formatTwoDigits(birthHour) + getString(R.string.shijian_shi));
                } else
                    tv_birthday.append(" " + getString(R.string.unknown));
            }
            if (TextUtils.isEmpty(userInfo.getPhone())) {
                tv_bind_phone_state.setText(R.string.bind);
            } else {
                tv_bind_phone_state.setText(userInfo.getPhone());
            }
            if (TextUtils.isEmpty(userInfo.getWeixinName())) {
                tv_bind_weixin_state.setText(R.string.nobind);
                tv_bind_weixin_state.setTextColor(getResources().getColor(R.color.color_999999));
            } else {
                tv_bind_weixin_state.setText(userInfo.getWeixinName());
                tv_bind_weixin_state.setTextColor(getResources().getColor(R.color.color_theme));
            }

            // Complete-info mode hides both the account section and the logout button.
            ll_account.setVisibility(fromCompleteInfo ? View.GONE : View.VISIBLE);
            btnLogout.setVisibility(fromCompleteInfo ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick
    void choosePicture() {
        openGallery();
    }

    /**
     * Only makes sure the temp directory exists so the later crop can write there. The picker
     * returns its paths in the pictures extra, which onActivityResult reads.
     */
    protected void openGallery() {
        try {
            File temp = new File(tempImagePath);
            File dir = temp.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Intent intent = new Intent(activity, SelectLocalPicturesActivity.class);
            startActivityForResult(intent, REQUEST_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick
    void changeSex() {
        showSexDialog();
    }

    /**
     * The list order is boy then girl, while stored sex is 1 for boy and 0 for girl, so the index
     * is flipped both ways. Item 0 becomes 1 and item 1 becomes 0, and the last argument maps
     * stored 1 to 0, 0 to 1 and anything else to -1.
     */
    private void showSexDialog() {
        String[] items = new String[2];
        items[0] = getResources().getString(R.string.boy);
        items[1] = getResources().getString(R.string.girl);
        if (sexDialog == null) {
            sexDialog = new ListDialog(activity);
        }
        sexDialog.showList(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int which, long l) {
                int sex = -1;
                switch (which) {
                    case 0:
                        sex = 1;
                        break;
                    case 1:
                        sex = 0;
                        break;
                }
                // Picking the current value sends nothing; the dialog is cancelled either way.
                if (sex != userInfo.getSex()) {
                    userInfo.setSex(sex);
                    tv_sex.setText(userInfo.getSex() == 0 ? R.string.girl : R.string.boy);
                    Map<String, Object> map = new HashMap<>();
                    map.put("sex", sex);
                    map.put("uid", userInfo.getUid());
                    presenter.updateUser(map);
                    infoChanged = true;
                }
                sexDialog.cancel();
            }
        }, userInfo.getSex() == 1 ? 0 : userInfo.getSex() == 0 ? 1 : -1);
        sexDialog.show();
    }

    @OnClick
    void changeBirthday() {
        showBirthdayDialog();
    }

    /**
     * Both name rows route here and the view id picks the branch. The nickname dialog is prefilled
     * from the label, which may show the Weixin name, while the real name comes from UserManager.
     */
    @OnClick
    void changeName(View view) {
        if (view.getId() == R.id.ll_real_name) {
            showEditDialog(REQUEST_REAL_NAME, userInfo.getRealName());
        } else if (view.getId() == R.id.ll_nickName) {
            showEditDialog(REQUEST_NICK_NAME, tv_nickName.getText().toString());
        }
    }

    /**
     * Returns early while a dialog is already showing. Otherwise it builds a new DatePickerDialog
     * each time, seeded with the current birth fields and with true when the calendar type is 1.
     */
    private void showBirthdayDialog() {
        if (birthdayDialog != null && birthdayDialog.isShowing()) {
            return;
        }
        birthdayDialog = new DatePickerDialog(activity, userInfo.getCalendarType() == 1, birthYear, birthMonth, birthDay, birthHour);
        birthdayDialog.setTitle(getString(R.string.select_date_title));
        birthdayDialog.setPositiveButton("\t" + getResources().getString(R.string.btn_ok)
                + "\t", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected values go straight into the birth fields, whose month is 1-based
                // and formatted as-is below.
                birthYear = birthdayDialog.selectedYear;
                birthMonth = birthdayDialog.selectedMonth;
                birthDay = birthdayDialog.selectedDay;
                birthHour = birthdayDialog.selectedHour;
                // For example, year 1990, month 7 and day 5 give "1990-07-05", the yyyy-MM-dd form
                // that refreshUi parses back.
                String birthday = birthYear + "-" + CommonUtil.formatTwoDigits(birthMonth) + "-" + CommonUtil.formatTwoDigits(birthDay);
                userInfo.setBirthday(birthday);
                // birth time is stored as HHmm, or "-1" when the hour is unknown
                String time = "-1";
                // For example, hour 7 gives "0700", hour 0 gives "0000", and any negative hour
                // keeps "-1".
                if (birthHour == 0)
                    time = "0000";
                else if (birthHour > 0) {
                    time = CommonUtil.formatTwoDigits(birthHour) + "00";
                }
                userInfo.setBirthTime(time);
                // isNormal true is stored as calendar type 1, shown as gongli.
                userInfo.setCalendarType(birthdayDialog.isNormal ? 1 : 0);
                tv_normal.setText(userInfo.getCalendarType() == 0 ? R.string.nongli : R.string.gongli);
                tv_birthday.setText(CommonUtil.formatBirthday(activity, birthYear, birthMonth, birthDay, userInfo.getCalendarType() == 1));

                if (birthHour >= 0 && birthHour <= 23)
                    tv_birthday.append(" " + CommonUtil.formatTwoDigits(birthHour) + getString(R.string.shijian_shi));
                else
                    tv_birthday.append(" " + getString(R.string.unknown));

                // One request carries is_normal, birth and birth_time with uid, matching the three
                // UserManager updates above.
                Map<String, Object> map = new HashMap<>();
                map.put("is_normal", birthdayDialog.isNormal ? 1 : 0);
                map.put("birth", birthday);
                map.put("birth_time", time);
                map.put("uid", userInfo.getUid());
                presenter.updateUser(map);
                infoChanged = true;
                birthdayDialog.cancel();
            }
        });
        birthdayDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayDialog.cancel();
            }
        });
        birthdayDialog.show();
    }

    /**
     * Asks a crop activity for a square 400x400 crop of the chosen file. The file is shared
     * through the app's FileProvider authority with read permission, and the output goes to
     * tempImagePath as a file URI instead of returned data. If nothing handles the action, the
     * exception is logged and nothing happens.
     */
    public void startCrop(String selectPath) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), activity.getPackageName() + ".fileProvider", new File(selectPath));
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + tempImagePath));
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CROP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK is handled. The picker result starts a crop of the first path in pictures,
     * and the crop result uploads tempImagePath only if that file exists, so a crop that wrote
     * nothing uploads nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICTURE) {
                if (data != null) {
                    ArrayList<String> list = data.getStringArrayListExtra("pictures");
                    if (list != null && list.size() > 0) {
                        startCrop(list.get(0));
                    }
                }
            } else if (requestCode == REQUEST_CROP) {
                File image = new File(tempImagePath);
                if (image.exists()) {
                    presenter.uploadAvatar(userInfo.getUid(), image);

                }
            }
        }
    }

    @Override
    public void showError(String error) {
        CommonUtil.showToast(activity, error);
    }

    @Override
    public void showToast(String error) {
        CommonUtil.showToast(activity, error);
    }

    @Override
    public void onUploadStarted(String msg) {

    }

    @Override
    public void onInfoLoaded() {
        refreshUi();
    }

    @Override
    public void onUserInfoUpdated() {
        refreshUi();
        // A fresh name makes the next avatar crop write to a new file instead of the one just
        // uploaded.
        tempImagePath = StatisticsConfig.baseDir + "temp/" + System.currentTimeMillis() + ".jpg ";
    }

    /**
     * Logout and an expired login both hide the spinner, open LoginActivity and finish this
     * screen.
     */
    @Override
    public void onLogoutSuccess() {
        loading.hideLoading();
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    @Override
    public void onLoginExpired(String errorString) {
        loading.hideLoading();
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    @Override
    public void onWxBindSuccess(String name) {
        // Storing the name lets refreshUi show it and stops bindWx from starting another auth.
        userInfo.setWeixinName(name);
        CommonUtil.showToast(this, R.string.bindSuccess);
        refreshUi();
    }

    /**
     * With no phone, opens BindPhoneActivity with fromBind; with one, opens MyBindingPhone with
     * the number. The label is redrawn later through BindPhoneEvent.
     */
    @OnClick
    void bindPhone() {
        Intent intent;
        if (TextUtils.isEmpty(userInfo.getPhone())) {
            intent = new Intent(this, BindPhoneActivity.class);
            intent.putExtra("fromBind", true);
        } else {
            intent = new Intent(this, MyBindingPhone.class);
            intent.putExtra("phone", userInfo.getPhone());
        }
        startActivity(intent);
    }

    @OnClick
    void logout() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(activity.getString(R.string.logout_tips));
        dialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner appears only after confirming, and onLogoutSuccess or onLoginExpired
                // hides it.
                loading.showLoading();
                presenter.logout();
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }

    @OnClick
    void back() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // notify the complete-info flow that the profile was edited
        if (fromCompleteInfo && infoChanged) {
            EventBus.getDefault().post(new UserInfoChangedEvent());
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WxAuthEvent result) {
        // Acts only when wxLoginSource is 2, the value startWeixinLogin sets before sending its
        // request.
        if (result != null && MainApplication.wxLoginSource == 2) {
            // Binding uses the openId and access token currently held in TokenStore; nothing is
            // read from the event itself.
            TokenStore tokenStore = TokenStore.getInstance(UserCenterActivity.this);
            String openId = tokenStore.getOpenId();
            String accessToken = tokenStore.getAccessToken();
            presenter.bindWx(userInfo.getUid(), openId, accessToken);
        }
    }

    /**
     * Sets wxLoginSource before sending so onEvent accepts the resulting WxAuthEvent. If the app is
     * not installed, only a toast is shown.
     */
    public void startWeixinLogin() {
        // The same app id string is used to create the handle and to register it before the auth
        // request with scope snsapi_userinfo is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        if (api.isWXAppInstalled()) {
            MainApplication.wxLoginSource = 2;
            api.registerApp("YOUR_WECHAT_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "qweqweqwe";
            api.sendReq(req);
        } else {
            CommonUtil.showToast(this, R.string.WXNotInstalled);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindPhoneEvent(BindPhoneEvent event) {
        // The event's contents are not read; it only triggers a redraw from UserManager.
        if (event != null) {
            refreshUi();
        }
    }
}
