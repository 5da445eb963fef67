/*
 * Runs the two-step phone binding: sendVerifyCode asks the server to send a code by SMS, and
 * bindPhone submits the number with that code. Both methods add common params, call PhoneApi and
 * keep the onNext item. In onCompleted they map status 1000 to a success callback on BindPhoneView
 * and anything else to a failure message.
 */
package cn.lannenia.calculate.main.center.presenter;

import android.content.Context;
import android.text.TextUtils;

import rx.Observer;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.main.center.api.PhoneApi;
import cn.lannenia.calculate.main.center.view.BindPhoneView;
import cn.lannenia.calculate.model.bean.center.BindPhoneBean;
import cn.lannenia.calculate.model.bean.login.VerifyCodeBean;

import java.util.HashMap;
import java.util.Map;

public class BindPhonePresenter {

    /**
     * Receives every outcome, and it is called without a null check.
     */
    private BindPhoneView view;
    private PhoneApi api;
    private Context context;

    public BindPhonePresenter(Context context, BindPhoneView view) {
        this.context = context;
        this.view = view;
        api = new PhoneApi(context);
    }

    public void sendVerifyCode(String tel) {
        Map<String, Object> params = new HashMap<>();
        params.put("tel", tel);
        // The area code and delivery type are fixed, so codes are requested only under area code
        // 86 and by SMS.
        params.put("area_code", "86");
        params.put("type", "sms");
        CommonParams.addCommonParams(context, params);
        api.getVerifyCode(params, new Observer<VerifyCodeBean>() {

            private VerifyCodeBean result;

            @Override
            public void onCompleted() {
                // A missing result counts as a failure too. Each non-success path falls back to
                // the server_error string when desc is empty.
                if (result != null) {
                    if (result.getStatus() == 1000) {
                        view.onCodeSent();
                    } else {
                        if (!TextUtils.isEmpty(result.getDesc())) {
                            view.onCodeFailed(result.getDesc());
                        } else {
                            view.onCodeFailed(context.getString(R.string.server_error));
                        }
                    }
                } else {
                    view.onCodeFailed(context.getString(R.string.server_error));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport errors drop the exception and show the same server_error text.
                view.onCodeFailed(context.getString(R.string.server_error));
            }

            @Override
            public void onNext(VerifyCodeBean verifyCodeBean) {
                this.result = verifyCodeBean;
            }
        });
    }

    public void bindPhone(String tel, String verifyCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("tel", tel);
        // The code the user entered is sent under the key ticket.
        params.put("ticket", verifyCode);
        CommonParams.addCommonParams(context, params);
        api.bindPhone(params, new Observer<BindPhoneBean>() {
            private BindPhoneBean result;

            @Override
            public void onCompleted() {
                // Same decision order as sendVerifyCode: status 1000 calls onBindSuccess.
                // Otherwise desc or server_error goes to onBindFailed, including when no item
                // arrived.
                if (result != null) {
                    if (result.getStatus() == 1000) {
                        view.onBindSuccess();
                    } else {
                        if (!TextUtils.isEmpty(result.getDesc())) {
                            view.onBindFailed(result.getDesc());
                        } else {
                            view.onBindFailed(context.getString(R.string.server_error));
                        }
                    }
                } else {
                    view.onBindFailed(context.getString(R.string.server_error));
                }
            }

            @Override
            public void onError(Throwable e) {
                view.onBindFailed(context.getString(R.string.server_error));
            }

            @Override
            public void onNext(BindPhoneBean bindPhoneBean) {
                result = bindPhoneBean;
            }
        });
    }
}
