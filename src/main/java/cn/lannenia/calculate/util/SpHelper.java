/*
 * Wraps one private SharedPreferences file in a singleton built on the application context. get
 * and put choose the typed call from the runtime type of the value. The device identifiers are
 * read from the system once and then served from the file. The quick replies are kept as a JSON
 * array string, with a default list of one entry.
 */
package cn.lannenia.calculate.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.lannenia.calculate.R;

import org.json.JSONArray;

/**
 * App settings kept in SharedPreferences: plain typed values by key, the device identifiers and
 * the chat's quick replies.
 */
public class SpHelper {

    private static final String PREFS_NAME = "app_settings";

    private static final String KEY_IMEI = "imei";
    private static final String KEY_IMSI = "imsi";
    private static final String KEY_MAC = "mac";
    private static final String KEY_QUICK_REPLIES = "quick_replies";

    private static SpHelper instance;

    private final Context context;
    private final SharedPreferences prefs;

    private SpHelper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SpHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the singleton never holds an activity.
            instance = new SpHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the value stored under key, of the same type as def; def when nothing is stored.
     */
    public Object get(String key, Object def) {
        // The type of def picks the reader. A key stored as another type makes SharedPreferences
        // throw ClassCastException, so get and put must use the same type for a key.
        if (def instanceof Integer) {
            return prefs.getInt(key, (Integer) def);
        } else if (def instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) def);
        } else if (def instanceof Long) {
            return prefs.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return prefs.getFloat(key, (Float) def);
        }
        // A null def, a String def or any other object reads as text, with def converted by
        // toString.
        return prefs.getString(key, def == null ? null : def.toString());
    }

    /**
     * Stores value under key, keeping its type (int, boolean, long, float; anything else as text).
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value is passed to putString, which SharedPreferences treats as removing the
            // key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes in the background and returns at once. A read right after sees the new
        // value, because the in-memory map is updated first.
        editor.apply();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        String imei = prefs.getString(KEY_IMEI, "");
        // Only an empty stored value triggers a system read, so after the first success the system
        // is not asked again.
        if (TextUtils.isEmpty(imei)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
                // No phone permission, or no phone: nothing to store.
                e.printStackTrace();
            }
            imei = imei == null ? "" : imei;
            // An empty result is not stored, so a later call tries the system again, for example
            // once the permission has been granted.
            if (!TextUtils.isEmpty(imei)) {
                prefs.edit().putString(KEY_IMEI, imei).apply();
            }
        }
        return imei;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImsi() {
        String imsi = prefs.getString(KEY_IMSI, "");
        // This follows the same rule as getImei: the subscriber id is read from the system once
        // and kept only when it is not empty.
        if (TextUtils.isEmpty(imsi)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imsi = tm.getSubscriberId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            imsi = imsi == null ? "" : imsi;
            if (!TextUtils.isEmpty(imsi)) {
                prefs.edit().putString(KEY_IMSI, imsi).apply();
            }
        }
        return imsi;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getMac() {
        String mac = prefs.getString(KEY_MAC, "");
        if (TextUtils.isEmpty(mac)) {
            try {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // A missing WifiManager or connection info leaves mac as "". That is not stored,
                // so the next call retries.
                WifiInfo info = wm == null ? null : wm.getConnectionInfo();
                if (info != null) {
                    mac = info.getMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mac = mac == null ? "" : mac;
            if (!TextUtils.isEmpty(mac)) {
                prefs.edit().putString(KEY_MAC, mac).apply();
            }
        }
        return mac;
    }

    /**
     * The quick replies as a JSON array of strings. Entry 0 is the "add" row; until the user
     * changes the list, that row is all there is.
     */
    public String getQuickReplies() {
        String json = prefs.getString(KEY_QUICK_REPLIES, "");
        if (TextUtils.isEmpty(json)) {
            // The default list holds one string resource, quick_reply_add, encoded as a JSON
            // array.
            JSONArray array = new JSONArray();
            array.put(context.getString(R.string.quick_reply_add));
            json = array.toString();
        }
        return json;
    }

    public void setQuickReplies(String json) {
        // The string is stored as given without any check, so callers must pass a valid JSON array
        // to keep getQuickReplies meaningful.
        prefs.edit().putString(KEY_QUICK_REPLIES, json).apply();
    }
}
