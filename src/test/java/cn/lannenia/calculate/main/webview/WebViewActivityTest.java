/*
 * Drives WebViewActivity under Robolectric. It builds the activity from an intent, then acts as
 * the page would by calling its WebViewClient and WebChromeClient directly. It reads back what
 * ShadowWebView recorded: the last loaded URL, goBack and reload counts, and the evaluated-script
 * callback. The helpers open, web, shadowWeb and follow are shared by every test, and follow
 * stands in for a tap on a link. Each test opens its own activities and asserts on started
 * intents, view visibility, dialogs and the title view.
 */
package cn.lannenia.calculate.main.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.main.master.activity.AllCategoryActivity;
import cn.lannenia.calculate.main.master.column.MasterColumnActivity;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.share.ShareDialog;
import cn.lannenia.calculate.util.UserManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The web page screen, its links and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The address already has a query string, so a test can append &noShare=1 and still get a
     * well-formed URL.
     */
    private static final String PAGE = "https://m.example/page?x=1";

    @Before
    public void setUp() {
        AppState.fresh();
    }

    /**
     * Supplies both the webUrl and webTitle extras. setup() takes the activity through create,
     * start and resume, so the clients are installed and the first page has been requested before
     * any assertion runs.
     */
    static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webUrl", url).putExtra("webTitle", "活动");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    static ShadowWebView shadowWeb(Activity activity) {
        return shadowOf(web(activity));
    }

    /** The page asks for a link, as a tap on it would. */
    static void follow(Activity activity, String url) {
        ShadowWebView web = shadowWeb(activity);
        // The assertion requires the client to claim every link it is given. Ordinary https links
        // are then loaded by the activity itself, as the back test checks, while wlcc links are
        // routed to screens instead of being loaded.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web(activity), url));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void itLoadsItsAddressOrTheDataUriAndShowsThePageTitle() {
        WebViewActivity activity = open(PAGE);
        // The webUrl extra is loaded as given, and the webTitle extra fills the title view until
        // the page reports its own title.
        assertEquals(PAGE, shadowWeb(activity).getLastLoadedUrl());
        assertEquals("活动", title(activity));

        shadowWeb(activity).getWebChromeClient().onReceivedTitle(web(activity), "页面标题");
        assertEquals("页面标题", title(activity));

        // With no webUrl extra, the intent's data URI becomes the address that is loaded.
        Intent byData = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.example/data"),
                RuntimeEnvironment.getApplication(), WebViewActivity.class);
        WebViewActivity second = Robolectric.buildActivity(WebViewActivity.class, byData).setup().get();
        assertEquals("https://m.example/data", shadowWeb(second).getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughTheHistoryThenFinishesAndCloseFinishes() {
        WebViewActivity activity = open(PAGE);
        follow(activity, "https://m.example/next");
        assertEquals("https://m.example/next", shadowWeb(activity).getLastLoadedUrl());
        // The shadow keeps no history of its own, so canGoBack is set by hand; with history
        // present, a received title is expected to make the close button visible.
        shadowWeb(activity).setCanGoBack(true);
        shadowWeb(activity).getWebChromeClient().onReceivedTitle(web(activity), "next");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button2).getVisibility());

        // With history, the back button calls goBack once and leaves the activity running; with
        // none, the same button finishes it.
        activity.findViewById(R.id.button1).performClick();
        assertEquals(1, shadowWeb(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowWeb(activity).setCanGoBack(false);
        activity.findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity shows that the close button finishes at once, without going back first.
        WebViewActivity other = open(PAGE);
        other.findViewById(R.id.button2).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void wlccLinksOpenTheirScreensThroughTheSchemeRouter() {
        WebViewActivity activity = open(PAGE);
        ShadowActivity shadow = shadowOf(activity);

        // type_id becomes the int extra master_column, and the router starts the screen rather
        // than loading the link.
        follow(activity, "wlcc://master/list?type_id=2");
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MasterColumnActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("master_column", 0));

        // For master/home, the id travels as a long master_id, so 101 must come back from
        // getLongExtra, while type_id 1 still fills master_column.
        follow(activity, "wlcc://master/home?type_id=1&id=101");
        next = shadow.getNextStartedActivity();
        assertEquals(MasterDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101L, next.getLongExtra("master_id", 0));
        assertEquals(1, next.getIntExtra("master_column", 0));

        // master/list without a type_id falls back to AllCategoryActivity. None of the three links
        // reached the WebView, whose last URL is still PAGE.
        follow(activity, "wlcc://master/list");
        assertEquals(AllCategoryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(PAGE, shadowWeb(activity).getLastLoadedUrl());
    }

    @Test
    public void theLoginLinkOpensLoginForAResultAndThenReloadsThePage() {
        WebViewActivity activity = open(PAGE);
        follow(activity, "wlcc://login");

        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The user is stored before the result is delivered, so the activity can read uid and
        // token when RESULT_OK arrives.
        UserManager user = UserManager.getInstance(activity);
        user.setUid(42);
        user.setAcctk("token-42");
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);

        // On RESULT_OK the page is reloaded exactly once, and the cookie for the page's address
        // now carries uid=42 from the stored user.
        assertEquals(1, shadowWeb(activity).getReloadInvocations());
        assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("uid=42"));

        // Once logged in, the same link starts no login screen for a result.
        follow(activity, "wlcc://login");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aSecondLoadErrorShowsTheNoDataViewAndATapReloads() {
        WebViewActivity activity = open(PAGE);
        View noData = activity.findViewById(R.id.ll_nodata);
        ShadowWebView web = shadowWeb(activity);

        // The same error is reported twice: the first leaves the no-data view hidden and only the
        // second shows it, so a single failure leaves the page on screen.
        web.getWebViewClient().onReceivedError(web(activity), -2, "offline", PAGE);
        assertEquals(View.GONE, noData.getVisibility());
        web.getWebViewClient().onReceivedError(web(activity), -2, "offline", PAGE);
        assertEquals(View.VISIBLE, noData.getVisibility());

        // Following another page first shows that the tap reloads the original PAGE, not the last
        // URL loaded, and hides the no-data view again.
        follow(activity, "https://m.example/other");
        noData.performClick();
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(PAGE, web.getLastLoadedUrl());
    }

    @Test
    public void noShareHidesTheShareButtonAndTheButtonSharesThePage() {
        // noShare=1 anywhere in the address hides the share button as soon as the activity starts.
        assertEquals(View.GONE, open(PAGE + "&noShare=1").findViewById(R.id.btn_share).getVisibility());

        WebViewActivity activity = open(PAGE);
        // The click asks the page for its share elements by script. The callback receives a JSON
        // string literal that holds the object's JSON, so the text is encoded twice. The share
        // dialog only appears once the main looper has been idled.
        activity.findViewById(R.id.btn_share).performClick();
        // the page's script answers with what its share elements hold
        shadowWeb(activity).getLastEvaluatedJavascriptCallback().onReceiveValue(
                "\"{\\\"title\\\":\\\"标题\\\",\\\"desc\\\":\\\"说明\\\",\\\"img\\\":\\\"\\\",\\\"url\\\":\\\"https://m.example/s\\\"}\"");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("标题", ShareDialog.shareManager.contentTitle);
        assertEquals("说明", ShareDialog.shareManager.contentBody);
        assertEquals("https://m.example/s", ShareDialog.shareManager.contentUrl);

        // a title with quotes and a description over two lines
        JsonObject page = new JsonObject();
        page.addProperty("title", "\"好\"运");
        page.addProperty("desc", "一\n二");
        activity.findViewById(R.id.btn_share).performClick();
        // Gson encodes page.toString() once more, giving the same doubly encoded form a script
        // result has. The escaped quotes and the newline must come back unchanged in the share
        // manager.
        shadowWeb(activity).getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(page.toString()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"好\"运", ShareDialog.shareManager.contentTitle);
        assertEquals("一\n二", ShareDialog.shareManager.contentBody);
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        WebViewActivity activity = open(PAGE);
        // Each answer is recorded as origin, allow and retain joined by spaces, so the order and
        // values of both answers can be compared at once.
        List<String> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        // The prompt is raised twice and answered once with each button; each time the dialog must
        // be showing before its button is clicked.
        for (int button : new int[]{R.id.btn_dialog_positive, R.id.btn_dialog_negative}) {
            shadowWeb(activity).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.example/", callback);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
        }
        // The positive button grants and the negative one refuses, and retain is false in both
        // answers, so neither choice is asked to be remembered.
        assertEquals(Arrays.asList("https://m.example/ true false", "https://m.example/ false false"), answers);
    }
}
