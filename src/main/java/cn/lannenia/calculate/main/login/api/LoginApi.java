/*
 * Maps four backend endpoints to methods. Each method passes the caller's params map and the
 * expected bean class to HttpClient2, then hands the request and the observer to
 * BaseModel.request. Parameters are neither built nor validated here; that is the caller's job.
 */
package cn.lannenia.calculate.main.login.api;

import android.content.Context;

import rx.Observer;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.model.bean.center.UserAccountBean;
import cn.lannenia.calculate.model.bean.login.LoginBean;
import cn.lannenia.calculate.model.bean.login.VerifyCodeBean;
import cn.lannenia.common.http.network.HttpClient2;

import java.util.Map;

public class LoginApi extends BaseModel {

    public LoginApi(Context context) {
        super(context);
    }

    /**
     * Results and errors reach the caller only through the given Observer.
     */
    public void getVerifyCode(Map<String, Object> params, Observer<VerifyCodeBean> callback) {
        request(HttpClient2.getInstance().post("api/verify_code/get", params, VerifyCodeBean.class), callback);
    }

    public void loginWithVerifyCode(Map<String, Object> params, Observer<LoginBean> callback) {
        request(HttpClient2.getInstance().post("api/verify_code/login", params, LoginBean.class), callback);
    }

    public void loginWithWeChat(Map<String, Object> params, Observer<LoginBean> callback) {
        request(HttpClient2.getInstance().post("api/wx/login", params, LoginBean.class), callback);
    }

    /**
     * Only this call is a GET. The other three are POSTs.
     */
    public void getUserInfo(Map<String, Object> params, Observer<UserAccountBean> callback) {
        request(HttpClient2.getInstance().get("api/auth/user", params, UserAccountBean.class), callback);
    }
}
