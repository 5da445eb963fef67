/*
 * Shows one web page in an ETWebView, with the URL and statistics fields read from intent extras
 * or the intent data URI. Load progress is drawn by a ValueAnimator plus handler messages that
 * show and hide the bar. Every link goes through SchemeRouter or loadPage, and the wlcc share and
 * login schemes are handled here. If the first page finishes on a host different from the start
 * URL and outside the given domain, a single statistics event is sent. Share results, arriving
 * either from ShareHelper or over EventBus, are passed back to the page by calling its
 * wlccShareResult function.
 */
package cn.lannenia.calculate.main.webview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.event.IntHolder;
import cn.lannenia.calculate.customview.ConfirmDialog;
import cn.lannenia.calculate.customview.ETIconButtonTextView;
import cn.lannenia.calculate.customview.ETWebView;
import cn.lannenia.calculate.util.HandlerUtils;
import cn.lannenia.calculate.util.SchemeRouter;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.main.activity.MainActivity;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.model.bean.ShareBean;
import cn.lannenia.calculate.share.ShareDialog;
import cn.lannenia.common.statistics.StatisticsConfig;

import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 通用webview
 */
@SuppressLint("NewApi")
public class WebViewActivity extends BaseActivity implements View.OnClickListener, HandlerUtils.MessageListener, ShareDialog.ShareResultListener {
    /**
     * Request code for LoginActivity. onActivityResult matches it, then refreshes the login state
     * and reloads the page.
     */
    private final int REQUEST_CODE = 100;
    private String webTitle = "";
    private String webUrl = "";
    /**
     * Last URL that failed to load. A second failure of the same URL shows the no-data layout
     * instead of retrying, and tapping that layout reloads this URL.
     */
    private String errorUrl = "";
    /**
     * Defaults to -1 when the extra is absent; it is sent with the statistics event.
     */
    private int adItemId;
    private int anchor = 0;
    private int mode = 1;
    private String position = "";
    private String arguments = "";  //参数
    private String channel = "";// 渠道
    private ETWebView webView;

    /**
     * Set only after the WebView's onPause was invoked successfully. onResume checks it so the
     * WebView is never resumed before it has been paused.
     */
    private boolean paused = false;
    /**
     * Guards the statistics event so it is sent at most once for the lifetime of this activity.
     */
    private boolean hijackReported = false;  //页面被劫持上报

    /**
     * Expected domain of the loaded pages. If it is null or empty, the host check is skipped
     * entirely.
     */
    private String domain = "";
    private ValueAnimator progressAnimator;
    private ShareHelper shareHelper;
    /**
     * When the activity is finishing and MainActivity is not alive, onDestroy opens MainActivity.
     */
    private boolean fromPush = false;
    //客户端请求分享时执行
    private String shareScript = "function getShareContent(){\n" +
            "        var title='',desc='',img='',url='';\n" +
            "        var element=document.getElementById(\"wl_s_title\");\n" +
            "        if(element){\n" +
            "             title=element.innerText;\n" +
            "        }\n" +
            "        element=document.getElementById(\"wl_s_desc\");\n" +
            "        if(element){\n" +
            "            desc=element.innerText;\n" +
            "        }\n" +
            "        element=document.getElementById(\"wl_s_img\");\n" +
            "        if(element){\n" +
            "            img=element.innerText;\n" +
            "        }\n" +
            "        element=document.getElementById(\"wl_s_url\");\n" +
            "        if(element){\n" +
            "            url=element.innerText;\n" +
            "        }\n" +
            "        window.etouch_client.doGetShareContent(title,desc,img,url);\n" +
            "        return JSON.stringify({title:title,desc:desc,img:img,url:url});\n" +
            "    };getShareContent();";

    /**
     * Maps the animator value from 0..1 onto a progress range of 0..90 and only ever moves the bar
     * forward. For example, a value of 0.5 gives 45; if onPageFinished has already set the bar to
     * 50, that update is skipped.
     */
    private ValueAnimator.AnimatorUpdateListener progressListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The cast to float holds because the animator is created with ofFloat.
            int p = (int) ((float) animation.getAnimatedValue() * 90);
            if (p > progressBar.getProgress()) {
                progressBar.setProgress(p);
            }
        }
    };

    /**
     * Creates the ShareHelper on first use and registers this activity as its result listener. An
     * empty title falls back to the WebView's title, and an empty URL falls back to webUrl.
     */
    private void shareContent(ShareBean bean, String type) {
        if (shareHelper == null) {
            shareHelper = new ShareHelper(WebViewActivity.this);
            shareHelper.setListener(WebViewActivity.this);
        }
        String title = bean.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = webView.getTitle();
        }
        String url = bean.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = webUrl;
        }
        shareHelper.share(type, title, bean.getDesc(), bean.getImg(), url);
    }

    /**
     * Handles the two app schemes that SchemeRouter accepted. For share, the share script reads
     * the page's wl_s_* elements. On KitKat and later, its return value is parsed. On older
     * versions there is no return value, so the content arrives through the ETWebView listener
     * instead. For login, LoginActivity is opened only if there is no logged-in user.
     */
    private void handleUrl(String url) {
        if (url.startsWith("wlcc://share")) {
            //分享
            Uri uri = Uri.parse(url);
            final String type = uri.getQueryParameter("type");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:" + shareScript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(final String content) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareBean bean = new ShareBean();
                                // These defaults apply only when the script returned nothing or
                                // the parsed result is null.
                                bean.setTitle(webView.getTitle());
                                bean.setUrl(webUrl);
                                if (!TextUtils.isEmpty(content)) {
                                    // The script's value comes as a JSON string literal.
                                    String target = new Gson().fromJson(content, String.class);
                                    // The first parse unwraps the string literal; this second
                                    // parse turns its JSON text into a ShareBean. Fields that the
                                    // page left empty stay empty, and shareContent then refills
                                    // the title and URL.
                                    ShareBean shareBean = new Gson().fromJson(target, ShareBean.class);
                                    if (shareBean != null) {
                                        bean = shareBean;
                                    }
                                }
                                shareContent(bean, type);
                            }
                        });
                    }
                });
            } else {
                // Replaces any listener set on the WebView earlier. The script calls
                // window.etouch_client.doGetShareContent with the same four values it would
                // otherwise return.
                webView.setETWebViewListener(new ETWebView.WebViewListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                    }

                    @Override
                    public void onGetShareContent(String title, String desc, String shareImg, String shareLink) {
                        ShareBean bean = new ShareBean();
                        bean.setTitle(title);
                        bean.setDesc(desc);
                        bean.setUrl(shareLink);
                        bean.setImg(shareImg);
                        shareContent(bean, type);
                    }
                });
                webView.loadUrl("javascript:" + shareScript);
            }
        } else if (url.startsWith("wlcc://login")) {
            // A uid of 0 means no user is logged in. If a user is already logged in, the login
            // link does nothing.
            if (UserManager.getInstance(this).getUid() == 0) {
                startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE);
            }
        }
    }


    private boolean isSameHost(String url1, String url2) {
        try {
            URL u1 = new URL(url1);
            URL u2 = new URL(url2);
            if (TextUtils.equals(u1.getHost(), u2.getHost())) {
                return true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null strings are normalized to "". If there is no webUrl extra, the intent data URI is used.
     * If webUrl is still empty, the method returns before initViews, so webView and
     * progressAnimator stay null and no page loads.
     */
    private void readIntentExtras() {
        //标题
        webTitle = getIntent().getStringExtra("webTitle");

        if (TextUtils.isEmpty(webTitle)) {
            webTitle = "";
        }

        //路径
        webUrl = getIntent().getStringExtra("webUrl");
        adItemId = getIntent().getIntExtra("ad_item_id", -1);

        mode = getIntent().getIntExtra("md", mode);

        anchor = getIntent().getIntExtra("is_anchor", anchor);


        position = getIntent().getStringExtra("pos");
        if (TextUtils.isEmpty(position)) {
            position = "";
        }
        arguments = getIntent().getStringExtra("args");
        if (TextUtils.isEmpty(arguments)) {
            arguments = "";
        }
        channel = getIntent().getStringExtra("c_m");
        if (TextUtils.isEmpty(channel)) {
            channel = "";
        }
        domain = getIntent().getStringExtra("domain");
        // The fallback applies only when the extra is absent. An empty string is kept, and the
        // method then returns at the emptiness check below.
        if (webUrl == null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                webUrl = uri.toString();
            }
        }
        if (TextUtils.isEmpty(webUrl)) {
            return;
        }

        // Binds the views and starts loading the page, then shows the bar and starts the 3-second
        // eased animation toward 90.
        initViews();
        handler.sendEmptyMessage(1);
        progressAnimator = ValueAnimator.ofFloat(0, 1);
        progressAnimator.setDuration(3000);
        progressAnimator.addUpdateListener(progressListener);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.start();
    }

    /**
     * The URL without its query string, written by every loadPage call and used for the .apk
     * check.
     */
    private String baseUrl = "";

    /**
     * Sets only webUrl, so every other extra takes its default value.
     */
    public static void start(Activity context, String webUrl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webUrl", webUrl);
        context.startActivity(intent);
    }

    private ETIconButtonTextView backButton;
    private ETIconButtonTextView closeButton;
    private ETIconButtonTextView shareButton;
    private LinearLayout noDataLayout;
    private ProgressBar progressBar;
    private TextView titleView;

    /**
     * Messages are delivered to onMessage, since this activity is the handler's listener. Message
     * 1 shows the bar, 2 hides and resets it, 4 shows a network toast, and 1000 runs the host
     * check.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    private void initViews() {
        backButton = (ETIconButtonTextView) findViewById(R.id.button1);
        backButton.setOnClickListener(this);
        shareButton = (ETIconButtonTextView) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        // This is a substring match anywhere in the URL, so "noShare=10" also hides the button.
        if (webUrl.contains("noShare=1")) {
            shareButton.setVisibility(View.GONE);
        }
        closeButton = (ETIconButtonTextView) findViewById(R.id.button2);
        closeButton.setOnClickListener(this);
        // The close button starts hidden. onReceivedTitle shows it once there is back history.
        closeButton.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        titleView = (TextView) findViewById(R.id.textView1);
        titleView.setText(webTitle);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
        noDataLayout.setOnClickListener(this);
        webView = (ETWebView) findViewById(R.id.webView1);
        webView.setIsNeedReceive(true);
        webView.init(this, true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Guarantees the bar shows at least half progress before message 2 hides it.
                if (progressBar.getProgress() < 50) {
                    progressBar.setProgress(50);
                }
                handler.sendEmptyMessage(2);
                progressAnimator.cancel();
                // Schedules the check only when all of these hold: the page is first in history, a
                // domain is given, the URL is http(s), its host differs from webUrl, and nothing
                // has been reported yet. The 1.5-second delay, together with removing any pending
                // 1000 message, means only the latest such page is checked.
                if (!webView.canGoBack() && !TextUtils.isEmpty(domain) && url.startsWith("http") && !isSameHost(webUrl, url) && !hijackReported) {
                    handler.removeMessages(1000);
                    Message message = handler.obtainMessage();
                    message.what = 1000;
                    message.obj = url;
                    handler.sendMessageDelayed(message, 1500);
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A pending check survives a start that ETWebView flags as a redirect. Any other
                // navigation cancels it.
                if (!webView.isRedirect) {
                    handler.removeMessages(1000);
                }
                // Each new page restarts the bar from 0, and the animator replays from the
                // beginning.
                progressBar.setProgress(0);
                handler.sendEmptyMessage(1);
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                    progressAnimator.start();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                handler.sendEmptyMessage(2);
                // The first failure of a URL retries it once. For example, if A fails while
                // errorUrl is "", A is reloaded and errorUrl becomes A. If A fails again, the two
                // match and the no-data layout appears.
                if (errorUrl.equals(failingUrl)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    loadPage(webView, failingUrl);
                }
                errorUrl = failingUrl;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL by itself. URLs that
                // SchemeRouter accepts go to handleUrl; all others are loaded here through
                // loadPage, which skips .apk links.
                if (SchemeRouter.openUri(WebViewActivity.this, url)) {
                    handleUrl(url);
                } else {
                    loadPage(webView, url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                // With a null callback there is no way to answer, so no dialog is shown.
                if (callback != null) {
                    // The user answers for this request; the answer is not kept for the origin.
                    ConfirmDialog dialog = new ConfirmDialog(WebViewActivity.this);
                    dialog.setMessage(getString(R.string.web_location_ask, origin));
                    dialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.invoke(origin, true, false);
                        }
                    });
                    dialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.invoke(origin, false, false);
                        }
                    });
                    dialog.setDismissible(false);
                    dialog.show();
                }
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's title replaces the title passed in the intent.
                webTitle = title;
                titleView.setText(webTitle);
                // Close is offered only when there is history to leave, because Back would
                // otherwise just finish the activity.
                if (webView.canGoBack()) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            }
        });
        if (webUrl != null) {
            loadPage(webView, webUrl);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Messages that arrive after finish() are dropped, so views are never touched after the
        // activity starts finishing.
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1:
                // Drops a pending hide message so an earlier message 2 cannot hide the bar that is
                // being shown now.
                handler.removeMessages(2);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
                break;
            case 4:
                handler.sendEmptyMessage(2);
                CommonUtil.showToast(getApplicationContext(), getResources().getString(R.string.checknet));
                break;
            case 1000: {
                String url = (String) msg.obj;
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(domain) && !url.contains(domain)
                        && !hijackReported) {
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("redirect_url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The flag is set before sending so that later pages cannot trigger a second
                    // event.
                    hijackReported = true;
                    StatisticsConfig.sendEventWithMark(getApplicationContext(), "hijacked", adItemId, mode, 1, position,
                            extra.toString(), channel);
                }
            }
            break;
            default:
                break;
        }
    }


    public void loadPage(ETWebView webView, String url) {
        int index = url.indexOf("?");
        if (index != -1) {
            baseUrl = url.substring(0, index);
        } else {
            baseUrl = url;
        }
        if (baseUrl.toLowerCase().endsWith(".apk")) {
            return;
        }
        webView.loadUrl(url);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login refreshes the page. A cancelled login leaves it unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            webView.refreshLoginState();
            webView.reload();
        }
    }

    @Override
    public void onClick(View v) {
        // Back walks the history and finishes when there is none. Close always finishes. Tapping
        // the no-data layout retries errorUrl. Share goes through handleUrl without a type.
        switch (v.getId()) {
            case R.id.button1:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.button2:
                finish();
                break;
            case R.id.ll_nodata:
                noDataLayout.setVisibility(View.GONE);
                loadPage(webView, errorUrl);
                break;
            case R.id.btn_share:
                handleUrl("wlcc://share");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for IntHolder share results; onDestroy unregisters.
        EventBus.getDefault().register(this);//订阅
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_webview);
        // This may return early, leaving webView null; the later lifecycle methods check for that.
        readIntentExtras();
        fromPush = getIntent().getBooleanExtra("isIntentFromPush", false);
    }

    @Override
    protected void onDestroy() {
        try {
            // The WebView is taken out of its RelativeLayout parent before it is stopped and
            // destroyed. Any exception is caught so the push fallback and super.onDestroy still
            // run.
            EventBus.getDefault().unregister(this);
            handler.removeMessages(2);
            if (webView != null) {
                ((RelativeLayout) webView.getParent()).removeView(webView);
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only when closed, not when recreated as on rotation.
        if (fromPush && isFinishing() && !MainApplication.getInstance().isMainActivityAlive()) {
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread so the page can be called directly. The values 0, 1 and 2 map to
     * success, failure and cancel; any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntHolder holder) {
        int what = holder.getValue();
        if (what == 0) {
            onShareSuccess();
        } else if (what == 1) {
            onShareFailed();
        } else if (what == 2) {
            onShareCancelled();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it walks the WebView history or finishes, matching the back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // onPause is invoked by name through reflection. Any failure is logged, and paused
                // then stays unchanged.
                webView.getClass().getMethod("onPause").invoke(webView,
                        (Object[]) null);
                paused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // paused is never cleared, so after the first successful pause every later resume
            // calls onResume.
            if (webView != null && paused) {
                webView.getClass().getMethod("onResume").invoke(webView,
                        (Object[]) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareSuccess() {
        if (webView != null) {
            try {
                // The page receives 1 only for success. Failure and cancel both send 0, so the
                // page cannot tell those two apart.
                webView.loadUrl("javascript:wlccShareResult(1)");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }
    }

    @Override
    public void onShareFailed() {
        if (webView != null) {
            try {
                // Sends 0, the same value onShareCancelled sends.
                webView.loadUrl("javascript:wlccShareResult(0)");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void onShareCancelled() {
        if (webView != null) {
            try {
                // Sends 0, the same value as failure. Throwables are caught so a destroyed or
                // failing WebView cannot crash the callback.
                webView.loadUrl("javascript:wlccShareResult(0)");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

}
