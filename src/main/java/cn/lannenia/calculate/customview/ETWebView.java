/*
 * Sets up a WebView for the app's own pages and ties it to the app's login. init must run once
 * before loading. For each http(s) load, loadUrl records whether it followed a tap and, when login
 * sync is on, first writes the login cookies for that address. Progress and share content go out
 * through one WebViewListener, which may be set at any time.
 */
package cn.lannenia.calculate.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lannenia.calculate.util.UserManager;

/**
 * The app's WebView. init sets it up for the app's pages: JavaScript and DOM storage on, links
 * open in the view, and (with setIsNeedReceive(true) before init) the page script's bridge
 * {@code window.etouch_client.doGetShareContent(title, desc, img, url)}, which reaches
 * WebViewListener.onGetShareContent on the main thread.
 * With login sync on, every page load carries the user's "uid" and "acctk" cookies;
 * refreshLoginState writes them again after a login.
 */
public class ETWebView extends WebView {

    public interface WebViewListener {
        void onProgressChanged(int progress);

        void onGetShareContent(String title, String desc, String img, String link);
    }

    /** Name the page script calls the bridge by. */
    private static final String JS_BRIDGE_NAME = "etouch_client";

    /**
     * True when the page now starting was not asked for by a tap: the previous load had no touch
     * in the view before this one (a redirect or a script navigation).
     */
    public boolean isRedirect = false;

    private Activity activity;
    /**
     * Read only inside init, so changing it afterwards neither adds nor removes the bridge.
     */
    private boolean isNeedReceive;
    private boolean syncLogin;
    /**
     * Starts true so the first load counts as asked for; a finger lift sets it, and each http(s)
     * load clears it.
     */
    private boolean touchedSinceLoad = true;
    /**
     * Address of the last http(s) load; refreshLoginState writes the cookies for this address.
     */
    private String lastUrl;
    private WebViewListener webViewListener;

    public ETWebView(Context context) {
        super(context);
    }

    public ETWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Whether the page script's share bridge is taken in. Call before init.
     */
    public void setIsNeedReceive(boolean needReceive) {
        this.isNeedReceive = needReceive;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(Activity activity, boolean syncLogin) {
        this.activity = activity;
        this.syncLogin = syncLogin;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        // A wide viewport with overview mode lets pages laid out wider than the screen open zoomed
        // out to fit its width.
        settings.setLoadWithOverviewMode(true);
        CookieManager.getInstance().setAcceptCookie(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (webViewListener != null) {
                    webViewListener.onProgressChanged(newProgress);
                }
            }
        });
        if (isNeedReceive) {
            addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
        }
    }

    public void setETWebViewListener(WebViewListener listener) {
        this.webViewListener = listener;
    }

    /**
     * Writes the current login (or its absence) into the cookies of the last page's address.
     */
    public void refreshLoginState() {
        if (lastUrl != null) {
            writeLoginCookies(lastUrl);
        }
    }

    @Override
    public void loadUrl(String url) {
        // Only http and https addresses update the redirect tracking and cookies; other schemes,
        // such as javascript:, go straight to the WebView.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            // Example: a tap and then loadUrl gives false; a second loadUrl with no tap in between
            // gives true.
            isRedirect = !touchedSinceLoad;
            touchedSinceLoad = false;
            lastUrl = url;
            if (syncLogin) {
                writeLoginCookies(url);
            }
        }
        super.loadUrl(url);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift counts as a tap, marking the next load as asked for by the user.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            touchedSinceLoad = true;
        }
        return super.onTouchEvent(event);
    }

    private void writeLoginCookies(String url) {
        Context context = activity != null ? activity : getContext();
        UserManager user = UserManager.getInstance(context);
        long uid = user.getUid();
        // uid 0 is taken as logged out: acctk is then written empty, replacing any earlier token
        // for that address.
        String token = uid == 0 ? "" : user.getToken();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(url, "uid=" + uid);
        cookies.setCookie(url, "acctk=" + (token == null ? "" : token));
        // flush writes the cookies to storage at once and exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookies.flush();
        }
    }

    /**
     * Called by the page script on a WebView thread; the listener is called on the main thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void doGetShareContent(final String title, final String desc, final String img, final String url) {
            // The arguments are final so the posted Runnable can use them; the listener is read
            // when the Runnable runs, not when the script calls.
            post(new Runnable() {
                @Override
                public void run() {
                    if (webViewListener != null) {
                        webViewListener.onGetShareContent(title, desc, img, url);
                    }
                }
            });
        }
    }
}
