/*
 * Plays WeChat's side of login and sharing against WXEntryActivity. answer() writes a BaseResp
 * into a bundle and sends it through MMessageActV2, the way the SDK addresses an app. It captures
 * the resulting intent and builds the entry activity from it. The login test uses an auth code
 * from the local server and checks that the user ends up logged in and the login screen closes. It
 * then checks that a reused code or an unreachable server leaves the token alone and still closes
 * the entry. The share test checks that each share result code reaches EventBus as an IntHolder.
 */
package cn.lannenia.calculate.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.event.IntHolder;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.util.TokenStore;
import cn.lannenia.calculate.util.UserManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /**
     * Filled by onShareResult while this test object is registered on EventBus.
     */
    private final List<Integer> shareResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
    }

    /** WeChat's part: the intent the WeChat app sends back to the app's WXEntryActivity. */
    private Activity answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response fields in the SDK's own keys, which the entry activity
        // reads back.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // Robolectric records the intent that send() starts instead of launching it, so it can be
        // read from the shadow application.
        MMessageActV2.send(app, args);
        // The test adds the wx_token_key extra itself before building the entry activity from the
        // intent.
        Intent fromWeChat = shadowOf(app).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
    }

    @Test
    public void anAuthCodeIsExchangedForATokenAndLogsTheUserIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainApplication.wxLoginSource = 1; // the login screen asked WeChat for the auth
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The server registers this openid and nickname and returns a code whose exchange yields
        // them.
        resp.code = server.wxCode("o-wx-1", "微信小明");

        Activity entry = answer(resp);

        // The login screen closing marks the end of the whole exchange: token fetched, user
        // stored, login done.
        TestServer.waitFor(login::isFinishing);
        assertTrue(entry.isFinishing());
        assertTrue(UserManager.getInstance(app).getUid() != 0);
        assertEquals("微信小明", UserManager.getInstance(app).getNickName());
        // A WeChat login stores login type 2.
        assertEquals(2, UserManager.getInstance(app).getLoginType());

        // the same code once more: WeChat answers an error, the stored token stays and the entry closes
        String token = TokenStore.getInstance(app).getAccessToken();
        // The same code again: the server refuses it, and the entry must still finish.
        Activity again = answer(resp);
        TestServer.waitFor(again::isFinishing);
        assertEquals(token, TokenStore.getInstance(app).getAccessToken());
        // WeChat out of reach: the entry closes too
        server.stop();
        // With the server stopped, the exchange cannot connect; the entry still closes.
        resp.code = "code-2";
        Activity offline = answer(resp);
        TestServer.waitFor(offline::isFinishing);
    }

    @Subscribe
    public void onShareResult(IntHolder result) {
        shareResults.add(result.getValue());
    }

    @Test
    public void shareAnswersBecomeTheResultEvent() {
        EventBus.getDefault().register(this);
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
        for (int code : codes) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = code;
            // A share answer is handled during setup, so the entry is already finishing when build
            // returns.
            assertTrue(answer(resp).isFinishing());
        }
        // OK, user cancel and auth denied arrive as 0, 1 and 2, in the order they were sent.
        assertEquals(Arrays.asList(0, 1, 2), shareResults);
    }
}
