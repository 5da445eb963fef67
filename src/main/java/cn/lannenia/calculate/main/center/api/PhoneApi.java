/*
 * Wraps two phone-related POST calls: requesting a verification code and binding a phone number.
 * Each method builds its request through the shared HttpClient2 instance and passes that request,
 * together with the caller's observer, to the inherited request method.
 */
package cn.lannenia.calculate.main.center.api;

import android.content.Context;

import rx.Observer;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.model.bean.center.BindPhoneBean;
import cn.lannenia.calculate.model.bean.login.VerifyCodeBean;
import cn.lannenia.common.http.network.HttpClient2;

import java.util.Map;

public class PhoneApi extends BaseModel {


    public PhoneApi(Context context) {
        super(context);
    }

    /**
     * 获取手机验证码
     */
    public void getVerifyCode(Map<String, Object> params, Observer<VerifyCodeBean> responseCallback) {
        // The params map is sent unchanged; callers such as BindPhonePresenter add the common
        // params before calling.
        request(HttpClient2.getInstance().post("api/verify_code/get", params, VerifyCodeBean.class), responseCallback);
    }

    /**
     * 绑定手机
     */
    public void bindPhone(Map<String, Object> params, Observer<BindPhoneBean> responseCallback) {
        request(HttpClient2.getInstance().post("api/auth/bind/tel", params, BindPhoneBean.class), responseCallback);
    }
}
