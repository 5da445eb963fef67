package cn.lannenia.calculate.util;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Gson 序列化工具类
 * 提供对象到 JSON 字符串的双向转换
 */
public class GsonUtil {

    /**
     * 从 JSON 字符串反序列化为对象
     * @param jsonStr JSON 字符串
     * @param clazz 目标类
     * @return 反序列化后的对象, 失败返回 null
     */
    public static <T> T fromJson2(String jsonStr, Class<T> clazz) {
        // Null or empty input returns null before any Gson instance is created.
        if (TextUtils.isEmpty(jsonStr))
            return null;
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将对象序列化为 JSON 字符串
     * @param t 待序列化的对象
     * @return JSON 字符串, 失败返回空字符串
     */
    public static String toJson2(Object t) {
        // A null object gives "" rather than the JSON text "null".
        if (t == null) {
            return "";
        }
        try {
            Gson gson = new Gson();
            return gson.toJson(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
