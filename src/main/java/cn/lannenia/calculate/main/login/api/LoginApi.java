package cn.lannenia.calculate.main.login.api;

import android.content.Context;

import b.f_2;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.model.bean.center.UserAccountBean;
import cn.lannenia.calculate.model.bean.login.LoginBean;
import cn.lannenia.calculate.model.bean.login.VerifyCodeBean;
import cn.lannenia.common.http.network.HttpClient;

import java.util.Map;

/**
 * Each method posts params to one login endpoint and delivers the parsed bean to callback.
 */
public class LoginApi extends BaseModel {

    public LoginApi(Context context) {
        super(context);
    }

    public void getVerifyCode(Map<String, Object> params, f_2<VerifyCodeBean> callback) {
        request(HttpClient.getInstance().buildRequest("api/verify_code/get", params, VerifyCodeBean.class), callback);
    }

    public void loginWithVerifyCode(Map<String, Object> params, f_2<LoginBean> callback) {
        request(HttpClient.getInstance().buildRequest("api/verify_code/login", params, LoginBean.class), callback);
    }

    public void loginWithWeChat(Map<String, Object> params, f_2<LoginBean> callback) {
        request(HttpClient.getInstance().buildRequest("api/wx/login", params, LoginBean.class), callback);
    }

    /**
     * Only this call goes through buildAuthRequest. The other three use buildRequest.
     */
    public void getUserInfo(Map<String, Object> params, f_2<UserAccountBean> callback) {
        request(HttpClient.getInstance().buildAuthRequest("api/auth/user", params, UserAccountBean.class), callback);
    }
}
