/*
 * Holds the signed-in user's data as separate typed entries in the private "user_info" preferences
 * file, reached through one process-wide instance. Every getter reads with a fixed default and
 * every setter commits with apply(), so the next read sees the value at once while the disk write
 * finishes in the background. Login code fills the identity, token and profile entries,
 * getLoginType and getAccountName derive from them, and clearUser resets all of them together.
 */
package cn.lannenia.calculate.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in user: identity, token, profile and counters, kept in SharedPreferences so they
 * survive a restart. A uid of 0 means nobody is signed in.
 */
public class UserManager {

    private static final String PREFS_NAME = "user_info";

    private static final String KEY_UID = "uid";
    private static final String KEY_ACCTK = "acctk";
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_IM_ACCID = "im_accid";
    private static final String KEY_IM_TOKEN = "im_token";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_NICK_NAME = "nick_name";
    private static final String KEY_REAL_NAME = "real_name";
    private static final String KEY_SEX = "sex";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_BIRTH_TIME = "birth_time";
    private static final String KEY_CALENDAR_TYPE = "calendar_type";
    private static final String KEY_WEIXIN_NAME = "weixin_name";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_REGISTER_ACCOUNT = "register_account";
    private static final String KEY_PAYMENT_COUNT = "payment_count";
    private static final String KEY_DOING_COUNT = "doing_count";
    private static final String KEY_COMMENT_COUNT = "comment_count";

    private static UserManager instance;

    private final SharedPreferences prefs;

    private UserManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Built from the application context on the first call and synchronized so two threads cannot
     * each create one; the context passed on later calls is not used.
     */
    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context.getApplicationContext());
        }
        return instance;
    }

    // ---- identity and token ----

    public long getUid() {
        // Each key is read with the same type it is written with (long here, int for sex,
        // calendar, type and the counters); reading a key stored as another type makes
        // SharedPreferences throw a ClassCastException.
        return prefs.getLong(KEY_UID, 0L);
    }

    public void setUid(long uid) {
        prefs.edit().putLong(KEY_UID, uid).apply();
    }

    /**
     * The access token (acctk) handed out at login.
     */
    public String getToken() {
        return prefs.getString(KEY_ACCTK, "");
    }

    public void setAcctk(String acctk) {
        putString(KEY_ACCTK, acctk);
    }

    public void setOpenId(String openId) {
        putString(KEY_OPEN_ID, openId);
    }

    public void setAlias(String alias) {
        putString(KEY_ALIAS, alias);
    }

    /**
     * IM account and token, read when logging into the IM service.
     */
    public String getImAccid() {
        return prefs.getString(KEY_IM_ACCID, "");
    }

    public void setImAccid(String accid) {
        putString(KEY_IM_ACCID, accid);
    }

    public String getImToken() {
        return prefs.getString(KEY_IM_TOKEN, "");
    }

    public void setImToken(String token) {
        putString(KEY_IM_TOKEN, token);
    }

    // ---- profile ----

    public String getPhone() {
        return prefs.getString(KEY_PHONE, "");
    }

    public void setPhone(String phone) {
        putString(KEY_PHONE, phone);
    }

    public String getAvatar() {
        return prefs.getString(KEY_AVATAR, "");
    }

    public void setAvatar(String avatar) {
        putString(KEY_AVATAR, avatar);
    }

    public String getNickName() {
        return prefs.getString(KEY_NICK_NAME, "");
    }

    public void setNickName(String nickName) {
        putString(KEY_NICK_NAME, nickName);
    }

    public String getRealName() {
        return prefs.getString(KEY_REAL_NAME, "");
    }

    public void setRealName(String realName) {
        putString(KEY_REAL_NAME, realName);
    }

    /**
     * 0 female, 1 male, -1 not given.
     */
    public int getSex() {
        // Defaults to -1, so an unset sex reads as not given rather than as female.
        return prefs.getInt(KEY_SEX, -1);
    }

    public void setSex(int sex) {
        prefs.edit().putInt(KEY_SEX, sex).apply();
    }

    /**
     * "yyyy-MM-dd", in the calendar named by getCalendarType.
     */
    public String getBirthday() {
        return prefs.getString(KEY_BIRTHDAY, "");
    }

    public void setBirthday(String birthday) {
        putString(KEY_BIRTHDAY, birthday);
    }

    /**
     * Birth hour as "HH00", or "-1" when unknown.
     */
    public String getBirthTime() {
        return prefs.getString(KEY_BIRTH_TIME, "");
    }

    public void setBirthTime(String birthTime) {
        putString(KEY_BIRTH_TIME, birthTime);
    }

    /**
     * 1 solar (gongli), 0 lunar (nongli).
     */
    public int getCalendarType() {
        // Defaults to 1, so a user who never chose a calendar is treated as solar.
        return prefs.getInt(KEY_CALENDAR_TYPE, 1);
    }

    public void setCalendarType(int calendarType) {
        prefs.edit().putInt(KEY_CALENDAR_TYPE, calendarType).apply();
    }

    /**
     * The nickname of the bound WeChat account, empty when none is bound.
     */
    public String getWeixinName() {
        return prefs.getString(KEY_WEIXIN_NAME, "");
    }

    public void setWeixinName(String weixinName) {
        putString(KEY_WEIXIN_NAME, weixinName);
    }

    // ---- account ----

    /**
     * 1 = master account; other values are ordinary users.
     */
    public int getUserType() {
        // Defaults to 0, so nobody counts as a master account until setType stores 1.
        return prefs.getInt(KEY_USER_TYPE, 0);
    }

    public void setType(int type) {
        prefs.edit().putInt(KEY_USER_TYPE, type).apply();
    }

    /**
     * Stored by the login screen: 1 after a WeChat login, 0 after a phone login.
     */
    public void setRegisterAccount(int registerAccount) {
        prefs.edit().putInt(KEY_REGISTER_ACCOUNT, registerAccount).apply();
    }

    /**
     * 1 when the user signed in with the phone, 2 when with WeChat.
     */
    public int getLoginType() {
        // Inverts the stored login-screen code into this method's own numbering: a stored 1
        // (WeChat) gives 2, while a stored 0, any other value or a missing key gives 1 (phone).
        return prefs.getInt(KEY_REGISTER_ACCOUNT, 0) == 1 ? 2 : 1;
    }

    /**
     * The name of the account the user signed in with: the WeChat name for a WeChat login,
     * otherwise the phone number.
     */
    public String getAccountName() {
        // For a WeChat login with no stored WeChat name, the nickname is returned instead, and
        // that may itself be empty.
        if (getLoginType() == 1) {
            return getPhone();
        }
        String name = getWeixinName();
        return TextUtils.isEmpty(name) ? getNickName() : name;
    }

    // ---- counters shown on the "mine" tab ----

    public int getPaymentCount() {
        return prefs.getInt(KEY_PAYMENT_COUNT, 0);
    }

    /**
     * The counters are only cached here; nothing in this class changes them except their setters
     * and clearUser.
     */
    public void setPaymentCount(int count) {
        prefs.edit().putInt(KEY_PAYMENT_COUNT, count).apply();
    }

    public int getDoingCount() {
        return prefs.getInt(KEY_DOING_COUNT, 0);
    }

    public void setDoingCount(int count) {
        prefs.edit().putInt(KEY_DOING_COUNT, count).apply();
    }

    public int getCommentCount() {
        return prefs.getInt(KEY_COMMENT_COUNT, 0);
    }

    public void setCommentCount(int count) {
        prefs.edit().putInt(KEY_COMMENT_COUNT, count).apply();
    }

    /**
     * Forgets everything about the signed-in user.
     */
    public void clearUser() {
        // Clears every key in this file, including the counters and the sex and calendar choices,
        // so afterwards getUid reads 0 and every getter returns its default.
        prefs.edit().clear().apply();
    }

    private void putString(String key, String value) {
        // Null is stored as an empty string, so the string getters do not return null for values
        // set through here.
        prefs.edit().putString(key, value == null ? "" : value).apply();
    }
}
