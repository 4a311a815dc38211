/*
 * Shows a web page inside a fragment and manages a small stack of WebViews for it. The constructor
 * stores the mall address and two flags as arguments. initViews reads them back, sets up cookies,
 * WebView settings and default headers. loadData then calls loadPage, which checks the network,
 * adds a scheme if needed and loads the address into the top WebView. When a page opens a new
 * window, a fresh WebView is inserted at position 0 of webViewParent and the one below is hidden;
 * closing the window or pressing back removes it again. Followed links open BaseHtmlActivity
 * instead of navigating in place.
 */
package com.dorridex.shopping.activity.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.ui.BaseFragment;
import com.dorridex.shopping.activity.ui.BaseHtmlActivity;
import com.dorridex.shopping.config.AppConstants;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.function.dialog.BottomDateDialog;
import com.dorridex.shopping.views.EmptyViewLayout;

import java.lang.reflect.Field;
import java.util.HashMap;

public class BaseHtmlFragment extends BaseFragment {

    public final String TAG = getClass().getSimpleName();
    protected RelativeLayout rootLayout;
    protected RelativeLayout webViewParent;
    protected WebView webView;
    protected ProgressBar progressBar;
    protected String url;
    protected String title;
    protected boolean showProgress = true;
    public NavigationListener navigationListener;
    private ImageView leftImage;
    private TextView middleName;
    private EmptyViewLayout emptyView;
    /**
     * Static, so every instance shares one flag; this class only ever sets it to false, in
     * onDestroy.
     */
    public static boolean isActive = false;

    /**
     * 首页网页 tab：参数为要加载的地址、显示进度、使用应用的 User-Agent
     */
    public BaseHtmlFragment() {
        // initViews reads the address and both flags back from these arguments, so getArguments()
        // is never null there.
        Bundle args = new Bundle();
        args.putString("url", ApiConstants.MALL_URL);
        args.putBoolean("progress", true);
        args.putBoolean("userAgent", true);
        setArguments(args);
    }

    @Override
    public void initViews(Context activity, View v) {
        url = getArguments().getString("url");
        showProgress = getArguments().getBoolean("progress");
        boolean userAg = getArguments().getBoolean("userAgent");

        emptyView = (EmptyViewLayout) v.findViewById(R.id.empty_view);
        rootLayout = (RelativeLayout) v.findViewById(R.id.root_layout);

        webViewParent = (RelativeLayout) v.findViewById(R.id.webview_parent);
        webView = (WebView) v.findViewById(R.id.webView);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        // CookieSyncManager must exist before onDestroy calls CookieSyncManager.getInstance();
        // that call throws if createInstance was never run.
        CookieSyncManager.createInstance(activityContext);
        cookieManager = CookieManager.getInstance();
        // Needs cookieManager from the previous line, and runs before cookies are accepted again.
        clearCookiesIfNeeded(url);
        cookieManager.setAcceptCookie(true);

        // Only the WebView from the layout gets the app User-Agent here; popup WebViews from
        // onCreateWindow pass false and keep the default agent.
        configureWebView(webView, userAg);
        // Must run before loadPage, because loadUrl sends extraHeaders with some requests.
        putDefaultHeaders(url);
        leftImage = (ImageView) v.findViewById(R.id.left_image);
        leftImage.setVisibility(View.INVISIBLE);
        middleName = (TextView) v.findViewById(R.id.middle_name);

        middleName.setText("");
        // Only this layout WebView gets the bridge; popups built in onCreateWindow have no script
        // interface.
        webView.addJavascriptInterface(new JsBridge(), "");
        v.findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
    }


    @Override
    public void loadData() {
        loadPage();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView, boolean userag) {

        WebSettings webSettings = webView.getSettings();
        // Without this flag WebView never calls onCreateWindow, so pages could not open the popup
        // WebViews this class stacks.
        webSettings.setSupportMultipleWindows(true);// support multiple windows
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        // Every load goes to the network and ignores the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked until WebPageClient.onPageFinished clears the flag, so page
        // text can appear before the images load.
        webView.getSettings().setBlockNetworkImage(true);

        if (userag) {
            webSettings.setUserAgentString(AppConstants.USER_AGENT);
        }

        updateZoomControls(webView);

        webView.requestFocus();
    }

    private void updateZoomControls(WebView webView) {
        // API 11 and later can hide the on-screen zoom buttons through settings; older versions
        // fall back to the reflection in hideZoomButtons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            hideZoomButtons(webView);
        }
    }

    // Older WebViews have no API to hide the zoom buttons, so swap in a hidden controller via reflection
    public void hideZoomButtons(WebView webView) {
        try {

            // If this private field does not exist, NoSuchFieldException is printed and the
            // default zoom buttons stay visible.
            Field field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(webView);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(webView, mZoomButtonsController);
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
     * Counts the main WebView plus any popup WebViews stacked on top of it.
     */
    public int getWebViewCount() {
        return webViewParent.getChildCount();
    }

    /**
     * Index 0 is the view the user sees, because onCreateWindow inserts each popup at position 0.
     * Every child is cast to WebView, so webViewParent must hold nothing else.
     */
    public WebView getWebView(int index) {
        if (getWebViewCount() == 0 || index < 0) {
            return null;
        }
        return (WebView) webViewParent.getChildAt(index);
    }

    private void removeWebViewAt(int index) {
        if (getWebViewCount() <= 0 || index < 0) {
            return;
        }
        webViewParent.removeViewAt(index);
    }

    public void loadPage() {

        // 没有网络时显示空页面并提示
        if (!StringUtils.isNetworkAvailable(activityContext)) {
            // The empty view's retry button clears this state and calls loadPage again (see
            // initListeners).
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(3);
            ToastUtil.show(R.string.no_net_str);
            return;
        }

        // An empty address loads nothing and does not show the empty view.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String lowerCaseUrl = url.toLowerCase();

        if (isFileUrl(lowerCaseUrl)) {
            loadPlainUrl(url);
            return;
        }

        if (!lowerCaseUrl.startsWith("http")) {
            // The field itself is updated, so a later retry reuses the address that already has
            // the prefix.
            url = "http://" + url;
        }

        loadUrl(url);
    }

    private void loadPlainUrl(String plainUrl) {
        WebView webView = getWebView(0);
        if (webView != null && !TextUtils.isEmpty(plainUrl)) {
            webView.loadUrl(plainUrl);
        }
    }

    /**
     * Loads into the current top WebView. Headers are only attached to this one request; links
     * followed later from the page do not carry them.
     */
    public void loadUrl(String url) {
        WebView webView = getWebView(0);
        if (webView != null && !TextUtils.isEmpty(url)) {
            if (needsExtraHeaders(url)) {
                webView.loadUrl(url, extraHeaders);
            } else {
                webView.loadUrl(url);
            }
        }

    }

    private boolean isFileUrl(String lowerCaseUrl) {
        return lowerCaseUrl.startsWith("file://");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible top WebView is resumed and paused; hidden WebViews lower in the stack
        // are left alone.
        WebView webView = getWebView(0);
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WebView webView = getWebView(0);
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void initListeners() {
        // Both clients are kept in fields because onCreateWindow attaches the same instances to
        // every popup WebView.
        chromeHandler = new WebChromeHandler();
        webView.setWebChromeClient(chromeHandler);
        pageClient = new WebPageClient();
        webView.setWebViewClient(pageClient);
        leftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        emptyView.setButtonClickListener(new EmptyViewLayout.ButtonClickListener() {

            @Override
            public void noDataClickListener(View v) {
                // 隐藏空页面并重新加载
                emptyView.setVisibility(View.GONE);
                // Resets the empty view before loadPage decides again whether to show it.
                emptyView.setState(0);
                loadPage();
            }

            @Override
            public void loadFailClickListener(View v) {

            }
        });
    }

    WebChromeHandler chromeHandler = null;
    CookieManager cookieManager;
    WebPageClient pageClient = null;
    /**
     * Filled once by putDefaultHeaders and passed unchanged to every loadUrl call that needs
     * headers.
     */
    private HashMap<String, String> extraHeaders = new HashMap<String, String>();

    private void putDefaultHeaders(String url) {
        extraHeaders.put("devType", "android");
        extraHeaders.put("requestType", "");
        extraHeaders.put("sourceType", "client");
    }

    private boolean needsExtraHeaders(String url) {
        // A null address never gets headers. Any address containing "mall.example" does.
        if (url == null) {
            return false;
        }

        return url.contains("") || url.contains("") || url.contains("mall.example");
    }

    private void clearCookiesIfNeeded(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if ("".equals(url)) {
            cookieManager.removeAllCookie();
        }
    }


    /**
     * Child views are removed before destroy; a null WebView is ignored.
     */
    private void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.removeAllViews();
        webView.destroy();
    }

    private void destroyAllWebViews() {
        // Always takes index 0 and removes it from the parent before destroying it, so each pass
        // shrinks the stack by one, and the loop ends once getWebView(0) returns null.
        while (true) {
            WebView webView = getWebView(0);
            if (webView == null) {
                break;
            }
            removeWebViewAt(0);
            destroyWebView(webView);
        }

    }

    @Override
    public void onDestroy() {
        isActive = false;
        destroyAllWebViews();
        CookieSyncManager.getInstance().stopSync();
        super.onDestroy();
    }


    /**
     * Hook for subclasses, called last in onPageFinished after the progress bar and image blocking
     * are reset.
     */
    public void onPageLoaded(WebView web, String url) {

    }

    /**
     * One instance serves the main WebView and every popup.
     */
    class WebPageClient extends WebViewClient {

        /**
         * Returning true stops this WebView from following the link; the address opens in a new
         * BaseHtmlActivity with the app User-Agent. This String overload serves older API levels,
         * and the WebResourceRequest overload below does the same on newer ones.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogUtil.getInstance().debug("test", url);
            Intent i = new Intent(activityContext, BaseHtmlActivity.class);
            i.putExtra("url", url);
            i.putExtra("title", " ");
            i.putExtra("userAgent", true);
            startActivity(i);

            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Intent i = new Intent(activityContext, BaseHtmlActivity.class);
            i.putExtra("url", request.getUrl().toString());
            i.putExtra("title", " ");
            i.putExtra("userAgent", true);
            startActivity(i);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (navigationListener != null) {
                // While a popup is stacked, back stays enabled because allowBack can close the
                // popup even when it has no history.
                if (getWebViewCount() > 1) {
                    navigationListener.onBackStateChanged(true);
                } else {
                    navigationListener.onBackStateChanged(view.canGoBack());
                }

                navigationListener.onForwardStateChanged(view.canGoForward());
            }
        }

        @Override
        public void onPageFinished(WebView web, String url) {
            super.onPageFinished(web, url);
            if (TextUtils.isEmpty(BaseHtmlFragment.this.title))
                if (!TextUtils.isEmpty(web.getTitle())) {
                }

            // Hides and resets the bar even if onProgressChanged never reported 100.
            if (progressBar != null && showProgress) {

                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }

            // Lifts the image block set in configureWebView.
            web.getSettings().setBlockNetworkImage(false);

            onPageLoaded(web, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Same back and forward rules as onPageStarted, applied again when the history list
            // changes.
            if (navigationListener != null) {
                if (getWebViewCount() > 1) {
                    navigationListener.onBackStateChanged(true);
                } else {
                    navigationListener.onBackStateChanged(view.canGoBack());
                }

                navigationListener.onForwardStateChanged(view.canGoForward());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Subclasses receive the message through onLoadError before the empty view covers the
            // page.
            String errorMessage = TextUtils.isEmpty(description) ? getString(R.string.connect_default_error) : description;
            onLoadError(errorMessage);

            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(1);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Resends the form data straight away, so the page does not wait for a reply to the
            // resend prompt.
            resend.sendToTarget();
        }
    }

    /**
     * Page script runs showTip on a background thread; the dialog has only a confirm action, and
     * confirm is the only thing that dismisses it.
     */
    private class JsBridge {
        @JavascriptInterface
        public void showTip(final String msg) {
            // 页面在 WebView 的后台线程调用，对话框在主线程创建
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showTipDialog(msg);
                }
            });
        }

        private void showTipDialog(String msg) {
            final BottomDateDialog dialog = new BottomDateDialog(activityContext);
            dialog.setStyle(BottomDateDialog.STYLE_CENTER);
            dialog.setTitle("");
            dialog.setMessage(msg);
            dialog.setConfirmText("");
            dialog.setListener(new BottomDateDialog.ConfirmListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }

                @Override
                public void onConfirm(View view) {
                    dialog.dismiss();
                }

                @Override
                public void onCancel(View view) {

                }
            });

            dialog.show();
        }
    }

    /**
     * Hook for subclasses, called from onReceivedError with either the WebView's description or
     * the default error string.
     */
    protected void onLoadError(String errorMessage) {

    }

    /**
     * The same instance is set on each popup, so progress from any WebView drives the single
     * shared progressBar.
     */
    class WebChromeHandler extends WebChromeClient {

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (TextUtils.isEmpty(BaseHtmlFragment.this.title))
                if (!TextUtils.isEmpty(title)) {
                }
        }

        /**
         * For example, 40 shows the bar at 40; 100 hides it and resets it to 0, so the next load
         * starts from an empty bar.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progressBar != null && showProgress) {
                progressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                } else {
                    progressBar.setVisibility(View.VISIBLE);

                }
            }

        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // Dialog windows are left to the default behaviour, which creates no WebView.
            if (isDialog) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            // The new popup can always be closed with back, and it has no forward history yet.
            if (navigationListener != null) {
                navigationListener.onForwardStateChanged(false);
                navigationListener.onBackStateChanged(true);
            }

            LogUtil.getInstance().info(BaseHtmlFragment.class.getName(), "create new window!");
            WebView newWebView = new WebView(activityContext);
            // Passing false keeps the default User-Agent. Multiple windows stay enabled, so a
            // popup can open further popups.
            configureWebView(newWebView, false);
            newWebView.setWebViewClient(pageClient);
            newWebView.setWebChromeClient(this);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            newWebView.setLayoutParams(params);
            newWebView.clearCache(true);

            // The old top view stops loading and is hidden, but it stays in the stack; closePopup
            // shows it again.
            WebView mainWebView = getWebView(0);
            if (mainWebView != null) {
                mainWebView.stopLoading();
                mainWebView.setVisibility(View.GONE);
            }

            // Position 0 makes the popup the view that onResume, onPause, loadUrl and allowBack
            // act on.
            webViewParent.addView(newWebView, 0);

            // The transport hands the new WebView to the page that asked for it, and sending the
            // message lets that page's load continue in the new view.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            onWebViewCountChanged();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            LogUtil.getInstance().info(BaseHtmlFragment.class.getName(), "close window!");
            closePopup(window);
        }

    }

    /**
     * Hook for subclasses, called after a popup is added or removed.
     */
    public void onWebViewCountChanged() {
    }

    // 关闭弹出的窗口，重新显示下面的页面
    private void closePopup(WebView popup) {
        // Removes the given popup wherever it sits, destroys it, then shows whichever WebView is
        // now at index 0.
        webViewParent.removeView(popup);
        destroyWebView(popup);
        WebView topView = getWebView(0);
        if (topView != null) {
            topView.setVisibility(View.VISIBLE);
        }
        onWebViewCountChanged();
    }

    @Override
    public void logMessage(Object msg) {

    }

    @Override
    public boolean allowBack() {
        WebView topView = getWebView(0);
        if (topView.canGoBack()) {
            topView.goBack();
            return false;
        } else if (getWebViewCount() > 1) {
            closePopup(topView);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Held in a public field set by the host; every callback site checks it for null first.
     */
    public interface NavigationListener {
        public void onBackStateChanged(boolean enabled);

        public void onForwardStateChanged(boolean enabled);
    }

    @Override
    public int getLayoutId() {
        // Uses the same layout as BaseHtmlActivity, and initViews hides its top bar.
        return R.layout.base_html_activity;
    }

    @Override
    public void onLoadStart() {

    }
}
