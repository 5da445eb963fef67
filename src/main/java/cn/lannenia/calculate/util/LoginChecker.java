package cn.lannenia.calculate.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 登录状态检测工具类
 * 判断用户是否已登录
 */
public class LoginChecker {

    /**
     * 检查是否已登录
     * @param context 上下文
     * @return 已登录返回 true
     */
    public static boolean isLoggedIn(Context context){
        UserManager user = UserManager.getInstance(context);
        // Both a non-zero user id and a non-empty token are required. If either is missing, the
        // user counts as logged out.
        if(user.getUid() != 0L && !TextUtils.isEmpty(user.getToken()))
            return true;
        return false;
    }
}
