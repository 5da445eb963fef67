/*
 * Holds the network calls behind a chat session. History, open, status and close go to
 * api/auth/session/messages paths with different HTTP verbs, while image and voice uploads each
 * run a two-step chain. Each upload first posts an empty JSON object to get a signing token, then
 * uses flatMap to upload the file to upyun with the token's policy and signature. All results
 * reach the caller through BaseModel.request.
 */
package cn.lannenia.calculate.main.message.upload;

import android.content.Context;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.model.bean.center.ImageUrlBean;
import cn.lannenia.calculate.model.bean.center.TokenBean;
import cn.lannenia.calculate.model.bean.message.CloseSessionBean;
import cn.lannenia.calculate.model.bean.message.OpenSessionBean;
import cn.lannenia.calculate.model.bean.message.SessionBean;
import cn.lannenia.calculate.model.bean.message.SessionStatusBean;
import cn.lannenia.common.http.network.HttpClient2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

public class SessionApi extends BaseModel {

    public SessionApi(Context context) {
        super(context);
    }


    /**
     * 上传图片
     */
    public void uploadImage(Context context, final File file, Observer<ImageUrlBean> callback) {
        // The common parameters are built from this method's context argument.
        Map<String, Object> map = new HashMap<>();
        CommonParams.addCommonParams(context, map);
        // observeOn(mainThread) comes before flatMap, so the function below that builds the upload
        // runs on the main thread; subscribeOn(io) moves the subscription to an io thread.
        request(HttpClient2.getInstance().postJson("api/auth/upyun/image/cert", "{}", map, TokenBean.class)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .flatMap(new Func1<TokenBean, Observable<ImageUrlBean>>() {
                    @Override
                    public Observable<ImageUrlBean> call(TokenBean response) {
                        // The token reply and its data must both be present; the policy and
                        // signature then become the two form parts sent with the file.
                        if (response != null && response.getData() != null) {
                            List<MultipartBody.Part> part = new ArrayList<>();
                            MultipartBody.Part policy = MultipartBody.Part.createFormData("policy", response.getData().getPolicy());
                            MultipartBody.Part signature = MultipartBody.Part.createFormData("signature", response.getData().getSignature());
                            part.add(policy);
                            part.add(signature);
                            // The upload target is the upyun base address followed by the bucket
                            // name, which comes from the token data rather than from this class.
                            return HttpClient2.getInstance().upload("https://v0.api.upyun.com/" + response.getData().getBucket(), file, part, ImageUrlBean.class);
                        }
                        return null;
                    }
                }), callback);
    }

    /**
     * 获取聊天记录
     */
    public void getSessionMessages(Map<String, Object> map, Observer<SessionBean> callback) {
        request(HttpClient2.getInstance().get("api/auth/session/messages", map, SessionBean.class), callback);
    }

    /**
     * 开启聊天
     */
    public void openSession(Map<String, Object> map, String body, Observer<OpenSessionBean> callback) {
        // Opening a session POSTs the JSON body to the same path that the history GET reads from.
        request(HttpClient2.getInstance().postJson("api/auth/session/messages", body, map, OpenSessionBean.class), callback);
    }


    /**
     * 上传voice
     */
    public void uploadAudio(Context context, final File file, Observer<ImageUrlBean> callback) {
        Map<String, Object> map = new HashMap<>();
        CommonParams.addCommonParams(context, map);
        // Uses the same token-then-upload chain as uploadImage, but the token comes from the audio
        // cert path; the result type is still ImageUrlBean.
        request(HttpClient2.getInstance().postJson("api/auth/upyun/audio/cert", "{}", map, TokenBean.class)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .flatMap(new Func1<TokenBean, Observable<ImageUrlBean>>() {
                    @Override
                    public Observable<ImageUrlBean> call(TokenBean response) {
                        if (response != null && response.getData() != null) {
                            List<MultipartBody.Part> part = new ArrayList<>();
                            MultipartBody.Part policy = MultipartBody.Part.createFormData("policy", response.getData().getPolicy());
                            MultipartBody.Part signature = MultipartBody.Part.createFormData("signature", response.getData().getSignature());
                            part.add(policy);
                            part.add(signature);
                            return HttpClient2.getInstance().upload("https://v0.api.upyun.com/" + response.getData().getBucket(), file, part, ImageUrlBean.class);
                        }
                        return null;
                    }
                }), callback);
    }

    /**
     * 获取当前会话接单状态
     */
    public void getSessionStatus(Map<String, Object> map, Observer<SessionStatusBean> callback) {
        request(HttpClient2.getInstance().get("api/auth/session/messages/status", map, SessionStatusBean.class), callback);
    }

    /**
     * 关闭会话
     */
    public void closeSession(Map<String, Object> map, String body, Observer<CloseSessionBean> callback) {
        // Closing uses PATCH on the messages path with a JSON body and the common-parameter map,
        // and parses the reply as CloseSessionBean.
        request(HttpClient2.getInstance().patch("api/auth/session/messages", body, map, CloseSessionBean.class), callback);
    }
}
