/*
 * Sends user-account requests: logout, profile update, profile fetch, WeChat binding, and a
 * three-step avatar change. The simple methods pass the caller's params straight into a single GET
 * or POST and forward the result through the inherited request method. uploadAvatar instead chains
 * requests with flatMap. It fetches an upload credential, uploads the file with it, then posts the
 * returned image URL to the same user endpoint that updateUser uses. The context is kept so the
 * chain can add common params and write the avatar to UserManager.
 */
package cn.lannenia.calculate.main.center.api;

import android.content.Context;
import android.text.TextUtils;

import rx.functions.Func1;
import rx.Observable;
import rx.Observer;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.model.bean.center.BindWxBean;
import cn.lannenia.calculate.model.bean.center.ImageUrlBean;
import cn.lannenia.calculate.model.bean.center.LogoutBean;
import cn.lannenia.calculate.model.bean.center.TokenBean;
import cn.lannenia.calculate.model.bean.center.UploadBean;
import cn.lannenia.calculate.model.bean.center.UserAccountBean;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.http.network.HttpClient2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

public class UserApi extends BaseModel {

    /**
     * Kept alongside the base class so the avatar chain can reach CommonParams and UserManager
     * from inside its callbacks.
     */
    private Context context;

    public UserApi(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 修改用户头像：先获取又拍云上传凭证，再上传图片，最后把图片地址提交到用户资料
     */
    public void uploadAvatar(final long uid, final File iconFile, Observer<UploadBean> responseCallback) {
        // The credential request sends an empty JSON body, so only these common params go with it.
        Map<String, Object> params = new HashMap<>();
        CommonParams.addCommonParams(context, params);
        Observable<UploadBean> observable =
                HttpClient2.getInstance().postJson("api/auth/upyun/image/cert", "{}", params, TokenBean.class)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .flatMap(new Func1<TokenBean, Observable<ImageUrlBean>>() {
                            @Override
                            public Observable<ImageUrlBean> call(TokenBean tokenBean) {
                                if (tokenBean != null && tokenBean.getData() != null) {
                                    // The policy and signature from the credential go as multipart
                                    // form fields next to the file. The target URL is the storage
                                    // API base plus the bucket name taken from the same
                                    // credential.
                                    List<MultipartBody.Part> tokens = new ArrayList<>();
                                    MultipartBody.Part policy = MultipartBody.Part.createFormData("policy", tokenBean.getData().getPolicy());
                                    MultipartBody.Part signature = MultipartBody.Part.createFormData("signature", tokenBean.getData().getSignature());
                                    tokens.add(policy);
                                    tokens.add(signature);
                                    return HttpClient2.getInstance().upload(
                                            "https://v0.api.upyun.com/"
                                                    + tokenBean.getData().getBucket(),
                                            iconFile, tokens, ImageUrlBean.class);
                                } else {
                                    return null;
                                }
                            }
                        })
                        .flatMap(new Func1<ImageUrlBean, Observable<UploadBean>>() {
                            @Override
                            public Observable<UploadBean> call(ImageUrlBean imageUrlBean) {
                                // The chain continues only when the upload returned status 1000
                                // with data and a non-empty URL.
                                if (imageUrlBean == null || imageUrlBean.getStatus() != 1000 || imageUrlBean.getData() == null
                                        || TextUtils.isEmpty(imageUrlBean.getData().getUrl())) {
                                    return null;
                                }
                                // The local avatar is stored before the profile update is sent, so
                                // it changes even if that later request fails.
                                UserManager.getInstance(context).setAvatar(imageUrlBean.getData().getUrl());
                                Map<String, Object> avatarParams = new HashMap<>();
                                avatarParams.put("avatar", imageUrlBean.getData().getUrl());
                                avatarParams.put("uid", uid);
                                CommonParams.addCommonParams(context, avatarParams);
                                // This is the same POST endpoint as updateUser, here carrying the new
                                // avatar URL and uid.
                                return HttpClient2.getInstance().post("api/auth/user", avatarParams, UploadBean.class);
                            }
                        });
        // The observer receives only the final UploadBean, which comes from the profile update
        // step.
        request(observable, responseCallback);
    }

    /**
     * 退出登录
     */
    public void logout(Map<String, Object> params, Observer<LogoutBean> responseCallback) {
        request(HttpClient2.getInstance().post("api/auth/logout", params, LogoutBean.class), responseCallback);
    }

    public void updateUser(Map<String, Object> params, Observer<UploadBean> responseCallback) {
        // This is the same path as getUserAccount but sent as POST, so the HTTP method alone
        // separates updating from reading.
        request(HttpClient2.getInstance().post("api/auth/user", params, UploadBean.class), responseCallback);
    }

    /**
     * 用户详细资料
     * GET
     */
    public void getUserAccount(Map<String, Object> params, Observer<UserAccountBean> responseCallback) {
        request(HttpClient2.getInstance().get("api/auth/user", params, UserAccountBean.class), responseCallback);
    }

    /**
     * 绑定微信
     */
    public void bindWx(Map<String, Object> params, Observer<BindWxBean> responseCallback) {
        request(HttpClient2.getInstance().post("api/auth/bind/wx", params, BindWxBean.class), responseCallback);
    }
}
