/*
 * Keeps one JSON object in a file named info under a system folder on external storage, with
 * whole-file read and write plus single-key get and put built on them. Reads take only the first
 * line and every write replaces the whole file, so putInfo reads, merges one key and rewrites.
 * saveDeviceInfo writes its three identifier fields only when no file exists yet. I/O and JSON
 * errors are printed and swallowed, so callers get an empty string or no effect instead of an
 * exception.
 */
package cn.lannenia.calculate.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件存储工具类
 * 读写设备信息到外部存储
 */
public class FileInfoStore {

    /**
     * Evaluated once when the class loads, so the path uses the storage root at that moment.
     */
    private static final String baseDir = Environment.getExternalStorageDirectory().getPath() + "/system/";
    private static String fileName = "info";

    public static String readInfo() {
        String result = "";
        File file = new File(baseDir + fileName);
        if(file.exists()) {
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                // Only the first line is returned; readLine gives null for an empty file, and the
                // final check turns that into an empty string.
                result = bufferedReader.readLine();
                bufferedReader.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(result)? "" : result;
    }

    /**
     * 保存设备信息到外部存储
     * @param context 上下文
     */
    public static void saveDeviceInfo(Context context) {
        File file = new File(baseDir + fileName);
        // The first write wins: once the file exists, even holding other keys, the identifiers are
        // not written again.
        if (file.exists()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imei", SpHelper.getInstance(context).getImei());
            jsonObject.put("imsi", SpHelper.getInstance(context).getImsi());
            jsonObject.put("mac", SpHelper.getInstance(context).getMac());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeInfo(jsonObject.toString());
    }

    public static void writeInfo(String info) {
        // Null or empty input is ignored rather than truncating the file.
        if(TextUtils.isEmpty(info)) return;
        File dir = new File(baseDir);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(baseDir + fileName);
        if(!file.exists()) {
            try {
                file.createNewFile();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedOutputStream bos;
        try {
            // FileOutputStream opens in overwrite mode, so old content is replaced, not appended;
            // getBytes uses the platform default charset.
            bos = new BufferedOutputStream(new FileOutputStream(file));
            byte[] bytes = info.getBytes();
            bos.write(bytes);
            bos.close();
        }catch (Exception e) {
            e.printStackTrace();
        }catch (OutOfMemoryError ignored){

        }
    }

    public static void putInfo(String key, String value) {
        if(TextUtils.isEmpty(value)) return;
        String fileData = readInfo();
        JSONObject jsonObject = null;
        try {
            if (TextUtils.isEmpty(fileData)) {
                jsonObject = new JSONObject();
            } else {
                // If the stored text is not valid JSON the constructor throws, jsonObject stays
                // null and the method returns below without writing, so the file is left as it
                // was.
                jsonObject = new JSONObject(fileData);
            }
            jsonObject.put(key, value);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsonObject == null) return;
        File dir = new File(baseDir);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(baseDir + fileName);
        if(!file.exists()) {
            try {
                file.createNewFile();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            byte[] bytes = jsonObject.toString().getBytes();
            bos.write(bytes);
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ignored){
        }
    }

    public static String getInfo(String key) {
        String result = "";
        String fileData = readInfo();
        if (!TextUtils.isEmpty(fileData)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(fileData);
                // optString returns an empty string when the key is missing.
                result = jsonObject.optString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
