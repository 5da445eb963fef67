/*
 * Handles callbacks from the WeChat SDK: the activity passes each intent it receives to IWXAPI,
 * which calls back onReq or onResp. A successful login authorization is exchanged for an access
 * token over HTTP, the JSON response is saved through TokenStore, and a WxAuthEvent is posted.
 * Other responses post an IntHolder result code on EventBus. The activity finishes once a response
 * is handled, but for a successful login it waits until the token request completes or fails.
 */
package cn.lannenia.calculate.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.event.IntHolder;
import cn.lannenia.calculate.event.WxAuthEvent;
import cn.lannenia.calculate.util.TokenStore;
import cn.lannenia.common.network.api.ApiClient;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent reuses it for later intents.
     */
    private IWXAPI wxApi;
    /**
     * Both are set in onCreate and read in onResp to build the token request.
     */
    public String appId;
    public String appSecret;

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appId = "YOUR_WECHAT_APP_ID";
        this.appSecret = "YOUR_WECHAT_APP_SECRET";
        this.wxApi = WXAPIFactory.createWXAPI(this, this.appId, false);
        // Passes the launching intent's payload to onReq or onResp on this activity.
        this.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent instead of the one that first
        // launched the activity.
        setIntent(intent);
        this.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                // Only this request type closes the activity; show-message and other requests
                // leave it open.
                finish();
                return;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                return;
            default:
                return;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // Denied, cancelled and unknown auth results break out to finish without posting any
            // event; only ERR_OK goes on to the token request.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                default:
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    requestAccessToken(this.appId, this.appSecret, authResp.code, "authorization_code");
                    // Returning skips the finish below, so the activity stays open until the token
                    // request's observer finishes it.
                    return;
            }
        } else {
            // result codes: 0 success, 1 cancelled, 2 failed
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    EventBus.getDefault().post(new IntHolder(2));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    EventBus.getDefault().post(new IntHolder(1));
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    EventBus.getDefault().post(new IntHolder(0));
                    break;
                default:
                    // Any other error code is reported as a failure, the same as a denial.
                    EventBus.getDefault().post(new IntHolder(2));
                    break;
            }
        }
        finish();
    }

    private void requestAccessToken(String appId, String appSecret, String code, String grantType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", appId);
        params.put("secret", appSecret);
        params.put("code", code);
        params.put("grant_type", grantType);
        // The request runs on the IO scheduler and its callbacks arrive on the main thread, where
        // finish() is called.
        ApiClient.getInstance().request("https://api.weixin.qq.com/sns/oauth2/access_token?", params, String.class).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            // Holds the last body delivered by onNext; onCompleted reads it after the stream ends.
            String responseBody;

            @Override
            public void onCompleted() {
                try {
                    JSONObject json = new JSONObject(this.responseBody);
                    // The raw response body is stored and posted only when access_token and openid
                    // are both non-empty; an error body leaves the stored token as it was. Parse
                    // failures are just logged, and the activity closes either way.
                    if (!TextUtils.isEmpty(json.optString("access_token")) && !TextUtils.isEmpty(json.optString("openid"))) {
                        TokenStore.getInstance(WXEntryActivity.this).saveToken(this.responseBody);
                        EventBus.getDefault().post(new WxAuthEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WXEntryActivity.this.finish();
            }

            @Override
            public void onError(Throwable e) {
                // A network or request failure closes the activity without saving a token or
                // posting any event.
                WXEntryActivity.this.finish();
            }

            @Override
            public void onNext(String body) {
                setResponseBody(body);
            }

            public void setResponseBody(String body) {
                this.responseBody = body;
            }
        });
    }
}
