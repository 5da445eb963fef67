package cn.lannenia.calculate.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

/** A web page shared through the share dialog and the channels, the result going back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String PAGE = "https://m.example/page";

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        // Each test gets a new server, and tearDown stops it even when the test fails, because
        // @After always runs.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WebViewActivity open() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("webUrl", PAGE);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(WebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView1));
    }

    /** The page follows wlcc://share and its script answers with its share elements. */
    private static void shareFromPage(WebViewActivity activity, String type, String img) {
        // With type null the link carries no query and the share dialog is shown; a type such as
        // wx, qq or qzone names the channel directly.
        ShadowWebView web = web(activity);
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) activity.findViewById(R.id.webView1),
                "wlcc://share" + (type == null ? "" : "?type=" + type));
        // The script result is a JSON string literal wrapping the object's JSON, so the object's
        // quotes are escaped twice. img is spliced in unescaped, so it must contain no quote or
        // backslash.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"title\\\":\\\"标题\\\",\\\"desc\\\":\\\"说明\\\","
                + "\\\"img\\\":\\\"" + img + "\\\",\\\"url\\\":\\\"https://m.example/s\\\"}\"");
        // Idling the main looper lets the work started by the callback run before the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent waitForStarted() throws Exception {
        // A one-element array lets the lambda hand back the intent it found, since a captured
        // local must be effectively final; polling ends at the first recorded start.
        final Intent[] started = new Intent[1];
        TestServer.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void waitForResult(WebViewActivity activity, String script) throws Exception {
        // Results reach the page only as a loaded javascript: URL, so the last loaded URL is
        // compared with the exact call: 1 for success, 0 for cancel or failure.
        TestServer.waitFor(() -> script.equals(web(activity).getLastLoadedUrl()));
    }

    private void tapInDialog(int id) {
        // The cast fails unless the latest dialog is a ShareDialog, and the isShowing check
        // catches a dialog that was already dismissed.
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
    }

    @Test
    public void smsOpensSmstoWithThePagesTextAndReportsSuccessToThePage() throws Exception {
        WebViewActivity activity = open();
        shareFromPage(activity, null, "");
        tapInDialog(R.id.share_sms);

        Intent sms = waitForStarted();
        // The SMS intent uses the smsto: scheme with no number. sms_body is the description, a
        // newline, the URL, two spaces and then the title.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("说明\nhttps://m.example/s  标题", sms.getStringExtra("sms_body"));
        waitForResult(activity, "javascript:wlccShareResult(1)");

        // a page whose script gives nothing shares its own address
        WebViewActivity bare = open();
        web(bare).getWebViewClient().shouldOverrideUrlLoading((WebView) bare.findViewById(R.id.webView1), "wlcc://share");
        // A script result of null stands for a page with no share elements; the body then falls
        // back to the page's own address.
        web(bare).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        shadowOf(Looper.getMainLooper()).idle();
        tapInDialog(R.id.share_sms);
        assertTrue(waitForStarted().getStringExtra("sms_body").contains(PAGE));
    }

    @Test
    public void theSystemShareSendsPlainText() throws Exception {
        WebViewActivity activity = open();
        shareFromPage(activity, null, "");
        tapInDialog(R.id.share_system);

        Intent send = waitForStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The system share joins the description and the URL with the 链接： label, and the subject
        // is the app name.
        assertEquals("说明 链接：https://m.example/s", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void cancellingTheDialogTellsThePage() {
        WebViewActivity activity = open();
        shareFromPage(activity, null, "");
        tapInDialog(R.id.tv_share_cancel);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the dialog reports 0 to the page.
        assertEquals("javascript:wlccShareResult(0)", web(activity).getLastLoadedUrl());
    }

    @Test
    public void weChatGetsThePageThroughItsSdkAndItsAnswerReachesThePage() throws Exception {
        // WeChat is installed, signed as the SDK expects
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The SDK checks the installed package's signature, so the package is installed with the
        // signature value read by reflection from the SDK's own class.
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(app.getPackageManager()).installPackage(weChat);

        WebViewActivity activity = open();
        // Type wx skips the dialog. The thumbnail URL points at the stub server, so the image can
        // be fetched and sent as thumbdata.
        shareFromPage(activity, "wx", server.getUrl() + "static/share.png");

        Intent toWeChat = waitForStarted();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        Bundle message = toWeChat.getExtras();
        assertEquals("标题", message.getString("_wxobject_title"));
        assertEquals("说明", message.getString("_wxobject_description"));
        assertEquals("https://m.example/s", message.getString("_wxwebpageobject_webpageUrl"));
        assertNotNull(message.getByteArray("_wxobject_thumbdata"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, message.getInt("_wxapi_sendmessagetowx_req_scene"));

        // WeChat answers the app's entry activity: shared
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The reply is built the way the SDK serialises it: a response bundle with errCode 0, plus
        // the token key, sent by MMessageActV2 to this app's package. The intent this produces
        // must target WXEntryActivity.
        resp.errCode = 0;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = answer;
        MMessageActV2.send(app, args);
        Intent callback = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), callback.getComponent().getClassName());
        // Building the entry activity hands it that intent. It must finish at once and pass the
        // success on to the waiting page.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();

        assertTrue(entry.isFinishing());
        waitForResult(activity, "javascript:wlccShareResult(1)");
    }

    @Test
    public void qqAndQzoneReachTheQqSdkWhichHasNoQqHereAndThePageHearsItFailed() throws Exception {
        WebViewActivity activity = open();
        shareFromPage(activity, "qq", "");
        // Neither qq nor qzone can complete here, so each page hears 0. Each share uses its own
        // activity, so the second result cannot be mistaken for the first.
        waitForResult(activity, "javascript:wlccShareResult(0)");

        WebViewActivity other = open();
        shareFromPage(other, "qzone", "");
        waitForResult(other, "javascript:wlccShareResult(0)");
    }
}
