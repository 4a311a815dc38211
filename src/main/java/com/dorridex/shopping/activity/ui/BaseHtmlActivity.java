/*
 * Hosts web pages in a stack of WebViews inside webViewParent, where the child at index 0 is the
 * visible top window. initViews reads the intent extras and sets up cookies, settings, the header
 * map, the local broadcast receiver and the script bridge. bindListeners then attaches the shared
 * page, chrome and download handlers, and loadData loads the start address into the top window.
 * Popups opened by pages are pushed at index 0 by onCreateWindow and popped by back navigation or
 * onCloseWindow, with onWindowsChanged called after each change. Subclasses react through
 * onPageLoaded, showError and the two listener fields.
 */
package com.dorridex.shopping.activity.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.dorridex.shopping.R;
import com.dorridex.shopping.config.AppConstants;
import com.dorridex.shopping.util.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 用于加载webview窗口
 */
public class BaseHtmlActivity extends BaseActivity {

    /**
     * Static, so shared across all instances of every subclass; onDestroy sets it back to false.
     */
    public static boolean isRunning = false;

    public final String className = this.getClass().getSimpleName();

    protected String url;

    protected RelativeLayout rootLayout;

    /**
     * Holds every window of this screen, with index 0 always the shown one, so the layout's own
     * webView moves down the stack when popups open.
     */
    protected RelativeLayout webViewParent;

    protected WebView webView;

    /**
     * Read from the "progress" extra, defaulting to true; when false, neither client below touches
     * the progress bar.
     */
    protected boolean showProgress = true;

    protected ProgressBar progressBar;

    /**
     * Title passed in the intent; when non-empty it always wins over page titles reported later by
     * either client.
     */
    protected String title;

    private ImageView leftImage;

    private TextView middleName;

    /**
     * Created once in bindListeners and reused for every popup window in onCreateWindow, so all
     * windows share the same handlers.
     */
    ChromeClient chromeClient = null;

    PageClient pageClient = null;

    DownloadHandler downloadHandler = null;

    WebViewBroadcast webViewBroadcast;

    /**
     * Extra headers sent only on loads whose URL passes isTrustedHost; filled once during
     * initViews by addRequestHeaders.
     */
    private HashMap<String, String> requestHeaders;

    public BaseHtmlActivity() {
        requestHeaders = new HashMap<String, String>();
    }


    @Override
    public int getLayoutId() {
        return R.layout.base_html_activity;
    }

    /**
     * Must run before bindListeners and loadData, which use the views, fields and map set up here.
     * A true "userAgent" extra switches the first WebView to AppConstants.USER_AGENT; missing
     * extras mean a progress bar and the default agent.
     */
    @Override
    public void initViews(Context context, View rootView) {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        showProgress = intent.getBooleanExtra("progress", true);
        boolean botUA = intent.getBooleanExtra("userAgent", false);
        title = intent.getStringExtra("title");

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        webViewParent = (RelativeLayout) findViewById(R.id.webview_parent);

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // 初始化cookies管理，先同步，再进行cookies策略设置。
        CookieSyncManager.createInstance(this);
        // Kept in a field because clearCookiesIfNeeded, called on the next step, uses it.
        cookieManager = CookieManager.getInstance();
        // 清楚cookie 首先看看是否需要
        clearCookiesIfNeeded(url);
        // 是否参与cookie管理
        cookieManager.setAcceptCookie(true);
        configureSettings(webView, botUA);
        addRequestHeaders(url);
        webViewBroadcast = new WebViewBroadcast();
        webViewBroadcast.register();
        leftImage = (ImageView) findViewById(R.id.left_image);
        middleName = (TextView) findViewById(R.id.middle_name);
        // Page scripts reach JsBridge as window.localObject, and only its @JavascriptInterface
        // methods can be called from there.
        webView.addJavascriptInterface(new JsBridge(), "localObject");
        // 显示外界传进来的标题
        if (!TextUtils.isEmpty(title)) {
            middleName.setText(title);
        }
    }


    @Override
    public void loadData() {
        loadPage();
    }

    /**
     * Applied to the first WebView and again to every popup from onCreateWindow, where withBotUA
     * is always false, so popups keep the default user agent.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings(WebView webView, boolean withBotUA) {
        WebSettings settings = webView.getSettings();
        // With multiple-window support on, a page opening a new window reaches
        // ChromeClient.onCreateWindow instead of loading in place.
        settings.setSupportMultipleWindows(true);

        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        // Enable responsive layout
        settings.setUseWideViewPort(true);
        // Zoom out if the content width is greater than the width of the viewport
        settings.setLoadWithOverviewMode(true);
        // Enable JavaScript
        settings.setJavaScriptEnabled(true);

        // Every load bypasses the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked until PageClient.onPageFinished lifts the block, so the page
        // text and layout load first.
        webView.getSettings().setBlockNetworkImage(true);


        if (withBotUA) {
            settings.setUserAgentString(AppConstants.USER_AGENT);
        }

        applyZoomControls(webView);
        webView.requestFocus();
    }

    private void applyZoomControls(WebView webView) {
        // 隐藏缩放按钮，低版本通过反射替换控制器
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            hideZoomControls(webView);
        }
    }

    /**
     * Replaces WebView's private mZoomButtonsController field with a controller whose zoom
     * controls are already GONE. Any reflection failure is only printed, which leaves the default
     * zoom buttons showing.
     */
    public void hideZoomControls(WebView webView) {
        try {
            Field mZoomButtonsController = WebView.class.getDeclaredField("mZoomButtonsController");
            mZoomButtonsController.setAccessible(true);
            ZoomButtonsController mZoomButtonsControllerInstance = new ZoomButtonsController(webView);
            mZoomButtonsControllerInstance.getZoomControls().setVisibility(View.GONE);
            try {
                mZoomButtonsController.set(webView, mZoomButtonsControllerInstance);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * 多窗口支持
     */

    public int getWebViewCount() {
        // Every child of webViewParent is treated as a window; getWebViewAt casts each one to
        // WebView.
        return webViewParent.getChildCount();
    }

    public WebView getWebViewAt(int index) {
        int childCount = getWebViewCount();
        // Null when no windows are left; destroyAllWebViews relies on this to end its loop.
        if (childCount == 0 || index < 0) {
            return null;
        }
        return (WebView) webViewParent.getChildAt(index);
    }

    private void removeWebViewAt(int index) {
        int childCount = getWebViewCount();
        if (childCount <= 0 || index < 0) {
            return;
        }
        webViewParent.removeViewAt(index);
    }

    /**
     * 加载传入的初始地址
     */

    public void loadPage() {
        // Nothing is loaded when no url extra was given.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The lower-cased copy is used only for the checks below; the original text is what gets
        // loaded.
        String lowerUrl = url.toLowerCase();
        if (isLocalFile(lowerUrl)) {
            loadLocalUrl(url);
        } else {
            if (!lowerUrl.startsWith("http")) {
                url = "http://" + url;
            }
            loadUrlWithHeaders(url);
        }
    }


    private void loadLocalUrl(String url) {
        // Always loads into the top window; returns quietly if there is none.
        WebView webView = getWebViewAt(0);
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        webView.loadUrl(url);
    }

    public void loadUrlWithHeaders(String url) {
        WebView webView = getWebViewAt(0);
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The custom headers go only to URLs matching isTrustedHost; any other URL loads with the
        // WebView's own headers.
        if (isTrustedHost(url)) {
            webView.loadUrl(url, requestHeaders);
        } else {
            webView.loadUrl(url);
        }
    }

    private boolean isLocalFile(String url) {
        return url.startsWith("file://");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the visible window at index 0 is resumed here and paused in onPause; windows lower
        // in the stack are left as they are.
        WebView webView = getWebViewAt(0);
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebView webView = getWebViewAt(0);
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void bindListeners() {
        // Uses the webView found in initViews, so initViews must have run first. These same
        // handler objects are later given to each popup window.
        chromeClient = new ChromeClient();
        webView.setWebChromeClient(chromeClient);

        pageClient = new PageClient();
        webView.setWebViewClient(pageClient);

        downloadHandler = new DownloadHandler();
        webView.setDownloadListener(downloadHandler);
        // The top-left image closes the whole screen, not just the current popup.
        leftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default close only happens when goBackInHistory did not handle the press.
        if (!goBackInHistory()) {
            super.onBackPressed();
        }
    }


    /**
     * 退回上一个页面
     *
     * @return 是否已处理返回
     */
    public boolean goBackInHistory() {
        // Back first walks the top window's own history, then pops popup windows, and returns
        // false only when a single window has no history left. Example: two windows where the
        // popup cannot go back, so the popup is removed and destroyed, the window below is shown
        // and reloaded, and true is returned.
        int childCount = getWebViewCount();
        if (childCount > 0) {
            WebView webView = getWebViewAt(0);
            if (webView != null && webView.canGoBack()) {
                // backListener hears only history steps inside a window, not popup closes.
                if (backListener != null) {
                    backListener.onBack();
                }
                webView.goBack();
                return true;
            } else if (childCount > 1) {
                removeWebViewAt(0);
                // The window is removed from the parent before being destroyed, so getWebViewAt(0)
                // then returns the next window down.
                destroyWebView(webView);
                onWindowsChanged();

                WebView topView = getWebViewAt(0);
                if (topView != null) {
                    topView.setVisibility(View.VISIBLE);
                    topView.reload();
                    return true;
                }
            }
        }
        return false;
    }

    private CookieManager cookieManager;

    /**
     * WebView
     * 会添加一些请求头，自己添加
     */
    private void addRequestHeaders(String url) {
        // The same three fixed headers are set each time; put overwrites existing keys, so
        // repeated calls don't add entries.
        requestHeaders.put("devType", "android");
        requestHeaders.put("requestType", "wap");
        requestHeaders.put("sourceType", "client");
    }

    private boolean isTrustedHost(String url) {
        if (url == null) {
            return false;
        }
        // A URL matches when any of the three host strings occurs anywhere in it; null never
        // matches.
        return url.contains("alpha.example") || url.contains("beta.example") || url.contains("gamma.example");
    }

    private void clearCookiesIfNeeded(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Clears every cookie only when url equals this string exactly.
        if ("m.beta.example".equals(url)) {
            cookieManager.removeAllCookie();
        }
    }


    private void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // Only tears the WebView down; callers detach it from webViewParent first.
        webView.removeAllViews();
        webView.destroy();
    }

    private void destroyAllWebViews() {
        WebView webView;
        // Takes the top window and destroys it until getWebViewAt(0) returns null, that is, until
        // the parent has no children.
        do {
            webView = getWebViewAt(0);
            if (webView == null) {
                return;
            }
            removeWebViewAt(0);
            destroyWebView(webView);
        } while (true);
    }

    @Override
    protected void onDestroy() {
        // Windows are destroyed, cookie syncing is stopped and the receiver registered in
        // initViews is unregistered before the base class finishes teardown.
        isRunning = false;
        destroyAllWebViews();
        CookieSyncManager.getInstance().stopSync();
        webViewBroadcast.unregister();
        super.onDestroy();
    }

    private void reloadPage() {
        // Reloads the layout's original WebView, which may be hidden under popups, not necessarily
        // the top window.
        webView.reload();
    }

    /**
     * Empty hook for subclasses, called after each popup is added or removed.
     */
    public void onWindowsChanged() {

    }


    @Override
    public void logMessage(Object bean) {

    }

    /**
     * Hook called from onPageFinished for a load in any window.
     */
    public void onPageLoaded(WebView webView, String url) {

    }

    /**
     * Hook that receives the load-error text; it does nothing here.
     */
    protected void showError(String message) {
    }

    /**
     * One instance serves every window, so the view argument, not the webView field, says which
     * window the event belongs to.
     */
    class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Payment-scheme links are handed to another app through ACTION_VIEW instead of
            // loading in the page.
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
                return true;
            } else if (url.contains("platformapi/startapp")) {
                try {
                    Intent intent = Intent.parseUri(url,
                            Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    startActivity(intent);
                } catch (Exception e) {
                    // 忽略无法唤起的链接
                }

            } else {
                // Every other URL is loaded by the window itself, and true is returned on all
                // branches, so the WebView never navigates on its own.
                view.loadUrl(url);
            }
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (navigationListener != null) {
                // With popups open, back is always possible because it can close the top window;
                // the same rule applies in doUpdateVisitedHistory.
                if (getWebViewCount() > 1) {
                    navigationListener.setBackEnabled(true);
                } else {
                    navigationListener.setBackEnabled(view.canGoBack());
                }
                navigationListener.setForwardEnabled(view.canGoForward());
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);


            // The page title fills the title bar only when no title came with the intent.
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(view.getTitle())) {
                middleName.setText(view.getTitle());
            }

            // The bar is also hidden here, so it is gone at the end of a load even if no progress
            // callback of 100 arrived.
            if (progressBar != null) {
                if (showProgress) {
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
            }


            // Lifts the image block set in configureSettings now that the page has finished.
            view.getSettings().setBlockNetworkImage(false);

            onPageLoaded(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (navigationListener != null) {
                if (getWebViewCount() > 1) {
                    navigationListener.setBackEnabled(true);
                } else {
                    navigationListener.setBackEnabled(view.canGoBack());
                }
                navigationListener.setForwardEnabled(view.canGoForward());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Falls back to a default message string when WebView gives no description.
            if (TextUtils.isEmpty(description)) {
                description = getString(R.string.connect_default_error);
            }
            showError(description);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // override this "dialog",
            // which will let page submit form data again.
            resend.sendToTarget();
        }
    }

    /**
     * The same instance is set on each popup window in onCreateWindow.
     */
    class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (TextUtils.isEmpty(BaseHtmlActivity.this.title) && !TextUtils.isEmpty(title)) {
                middleName.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (progressBar != null) {
                // Example: progress 40 shows the bar at 40; progress 100 hides it and resets it to
                // 0 for the next load.
                if (showProgress) {
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                        progressBar.setProgress(0);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog,
                                      boolean userGesture, Message resultMsg) {
            // Dialog windows get the default behaviour, which creates no window.
            if (dialog) {
                return super.onCreateWindow(view, dialog, userGesture, resultMsg);
            }

            if (navigationListener != null) {
                navigationListener.setForwardEnabled(false);
                navigationListener.setBackEnabled(true);
            }


            LogUtil.getInstance().info(BaseHtmlActivity.class.getName(), "create new window!");


            // The new window gets the same settings and handlers as the first one and starts with
            // its cache cleared.
            WebView newWebView = new WebView(BaseHtmlActivity.this);
            configureSettings(newWebView, false);
            newWebView.setWebViewClient(pageClient);
            newWebView.setWebChromeClient(this);
            newWebView.setDownloadListener(downloadHandler);
            newWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            newWebView.clearCache(true);

            // The old top window stops loading and is hidden but kept, so back navigation can show
            // it again.
            WebView topView = getWebViewAt(0);
            if (topView != null) {
                topView.stopLoading();
                topView.setVisibility(View.GONE);
            }

            // Index 0 makes the new window the top one, matching how every other method reads the
            // stack.
            webViewParent.addView(newWebView, 0);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // Setting the new WebView on the transport and then sending resultMsg is how WebView
            // links the page's new window to it.
            transport.setWebView(newWebView);

            resultMsg.sendToTarget();

            onWindowsChanged();

            return true;

        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);

            LogUtil.getInstance().info(BaseHtmlActivity.class.getName(), "close window!");
            // Removes the closed window wherever it sits in the stack, then shows whatever window
            // is now at index 0.
            webViewParent.removeView(window);
            destroyWebView(window);
            WebView topView = getWebViewAt(0);
            if (topView != null) {
                topView.setVisibility(View.VISIBLE);
            }
            onWindowsChanged();
        }
    }

    /**
     * Downloads are not saved here; the URL is passed to another app through ACTION_VIEW, and any
     * failure to start one is ignored.
     */
    class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(viewIntent);
            } catch (Exception e) {
            }
        }
    }

    private class JsBridge {
        JsBridge() {
        }

        @JavascriptInterface
        public void skip(String url) {
            // 只打开网页地址，页面不能借此唤起其它应用
            Uri uri = Uri.parse(url).normalizeScheme();
            // normalizeScheme lower-cases the scheme, so "HTTPS" passes too, while file or custom
            // schemes return without opening anything.
            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                return;
            }
            Intent intent = new Intent();
            intent.setData(uri);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        }


        @JavascriptInterface
        public void showTip(String content) {

        }
    }

    /**
     * Registered in initViews and unregistered in onDestroy, so it only acts while this screen
     * exists.
     */
    public class WebViewBroadcast extends BroadcastReceiver {

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.qianbao.webview.LOAD");
            filter.addAction("com.qianbao.webview.RELOAD");

            // 应用内广播，其它应用发不进来
            LocalBroadcastManager.getInstance(BaseHtmlActivity.this).registerReceiver(this, filter);
        }

        public void unregister() {
            LocalBroadcastManager.getInstance(BaseHtmlActivity.this).unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // RELOAD refreshes the layout's original WebView; LOAD needs a non-empty "url" extra
            // and loads it into the top window with the header rules.
            if ("com.qianbao.webview.RELOAD".equals(action)) {
                reloadPage();
            } else if ("com.qianbao.webview.LOAD".equals(action)) {
                String newUrl = intent.getStringExtra("url");
                if (TextUtils.isEmpty(newUrl)) {
                    return;
                }
                loadUrlWithHeaders(newUrl);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 2184:
                boolean timeOut;
                // A missing result or a "session" extra of false reloads the page; a true value
                // shows the top window and loads its current URL again with the header rules.
                if (data == null) {
                    timeOut = true;
                } else {
                    timeOut = !data.getBooleanExtra("session", false);
                }

                if (timeOut) {
                    reloadPage();
                } else {
                    WebView webView = getWebViewAt(0);
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                        loadUrlWithHeaders(webView.getUrl());
                    }
                }
                break;
        }
    }

    /*
     * web导航回调
     *
     * @category 导航回调接口
     */
    public interface NavigationListener {
        public void setForwardEnabled(boolean enable);

        public void setBackEnabled(boolean enable);
    }

    public interface BackListener {
        public void onBack();
    }

    /**
     * Null means no updates are sent; otherwise it gets back and forward availability on page
     * start, on history updates and when a popup opens.
     */
    public NavigationListener navigationListener;
    /**
     * Called just before each history back step in goBackInHistory.
     */
    public BackListener backListener;
}
