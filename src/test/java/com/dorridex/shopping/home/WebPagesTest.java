/*
 * Exercises the app's web screens in Robolectric: BaseHtmlActivity opened from an intent, and the
 * main screen's web tab reached through a new intent to MainFragmentActivity. The tests read the
 * WebView's shadow for the last loaded URL and its extra headers. They call the installed
 * WebViewClient and WebChromeClient directly and fetch the page's JavaScript bridge objects, whose
 * methods are invoked by reflection. Started intents are read with nextStarted(). Back handling is
 * checked by setting the shadow's canGoBack flag and counting goBack calls.
 */
package com.dorridex.shopping.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.BaseHtmlActivity;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.fragment.BaseHtmlFragment;
import com.dorridex.shopping.activity.ui.login.LoginActivity2;
import com.dorridex.shopping.config.AppConstants;
import com.dorridex.shopping.config.api.ApiConstants;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages: BaseHtmlActivity and the main screen's web tab (BaseHtmlFragment). */
public class WebPagesTest extends AppTestSupport {

    /** The web tab, hidden in the tab bar, reached by a new intent naming it. */
    private MainFragmentActivity openWebTab() {
        // The main screen is started first, then given a new intent built by
        // MainFragmentActivity.start for R.id.tab3. The same running activity is returned, now
        // showing the web tab.
        ActivityController<MainFragmentActivity> controller = MainScreenTest.startMain();
        controller.newIntent(MainScreenTest.intentOf(c -> MainFragmentActivity.start(c, R.id.tab3)));
        return controller.get();
    }

    /** The login screen's agreement link opens the page with the app's user agent and the given title. */
    @Test
    public void agreementPage() {
        // Tapping the agreement link starts an intent, which is then opened as the page screen.
        LoginActivity2 login = open(LoginActivity2.class, MainScreenTest.intentOf(LoginActivity2::launch));
        login.findViewById(R.id.xieyi_tv).performClick();
        BaseHtmlActivity page = open(BaseHtmlActivity.class, nextStarted());
        WebView webView = (WebView) page.findViewById(R.id.webView);
        assertEquals(ApiConstants.USER_AGREEMENT_URL, shadowOf(webView).getLastLoadedUrl());
        // This page is loaded with no extra headers but with the app's user agent and JavaScript
        // on, and its title is a single space.
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders());
        assertEquals(AppConstants.USER_AGENT, webView.getSettings().getUserAgentString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(" ", MainScreenTest.text(page.findViewById(R.id.root_layout), R.id.middle_name));
    }

    /** The shop's hosts get the extra headers and http://; links load in place, back walks the history, then closes. */
    @Test
    public void trustedHostLinksAndBack() {
        BaseHtmlActivity page = open(BaseHtmlActivity.class, new Intent().putExtra("url", "m.alpha.example/news"));
        WebView webView = (WebView) page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://m.alpha.example/news", shadow.getLastLoadedUrl());
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        assertEquals("android", headers.get("devType"));
        assertEquals("wap", headers.get("requestType"));
        assertEquals("client", headers.get("sourceType"));
        // On these hosts the headers are added and the app's user agent is left off, unlike on the
        // agreement page.
        assertFalse(AppConstants.USER_AGENT.equals(webView.getSettings().getUserAgentString()));

        // Returning true means the client took the link itself and loaded it in the same view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.alpha.example/b"));
        assertEquals("http://m.alpha.example/b", shadow.getLastLoadedUrl());
        // Back with history goes back once and keeps the screen. Back with no history finishes it.
        shadow.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadow.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // A link with a non-web scheme is not loaded. It is handed out through a started intent
        // whose data is the link.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1");
        assertEquals("weixin://wap/pay?prepayid=1", nextStarted().getDataString());
    }

    /** The web tab loads the mall page with its arguments; links open a new page screen; back walks its history. */
    @Test
    public void webTab() {
        MainFragmentActivity main = openWebTab();
        Fragment fragment = MainScreenTest.visible(main);
        assertTrue(fragment instanceof BaseHtmlFragment);
        WebView webView = (WebView) fragment.getView().findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        // The tab sends both the extra headers and the app's user agent.
        assertEquals(ApiConstants.MALL_URL, shadow.getLastLoadedUrl());
        assertEquals("android", shadow.getLastAdditionalHttpHeaders().get("devType"));
        assertEquals(AppConstants.USER_AGENT, webView.getSettings().getUserAgentString());

        // A link on the test server does not load in place. It starts a new page screen carrying
        // the URL, a one-space title and the userAgent flag.
        String link = server.baseUrl() + "/page/agreement.html";
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent next = nextStarted();
        assertEquals(BaseHtmlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("url"));
        assertEquals(" ", next.getStringExtra("title"));
        assertTrue(next.getBooleanExtra("userAgent", false));

        shadow.setCanGoBack(true);
        // The back key goes to the activity, and the web tab uses it to step back in its view's
        // history. No toast is shown.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertNull(lastToast());
    }

    /** The page's tip, called on the web view's own thread, shows in a dialog made on the main thread. */
    @Test
    public void pageTip() throws Exception {
        View web = MainScreenTest.visible(openWebTab()).getView().findViewById(R.id.webView);
        // The bridge's class is not visible here, so its method is looked up by reflection and
        // made accessible.
        Object bridge = shadowOf((WebView) web).getJavascriptInterface("");
        Method showTip = bridge.getClass().getMethod("showTip", String.class);
        showTip.setAccessible(true);
        // The call runs on a separate thread, as bridge calls from a page do. A throw there would
        // not fail the test, so it is caught into this array and checked after join().
        Throwable[] failure = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                showTip.invoke(bridge, "tip from the page");
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        page.start();
        page.join();
        assertNull(failure[0]);
        // The dialog appears only once the main looper has run the work the bridge posted, hence
        // the wait.
        waitUntil("tip", () -> ShadowDialog.getLatestDialog() != null);
        View tip = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv);
        assertEquals("tip from the page", ((TextView) tip).getText().toString());
    }

    /** The page's skip opens web addresses only; a load broadcast is taken from the app itself, not from other apps. */
    @Test
    public void skipAndLoadStayInTheApp() throws Exception {
        BaseHtmlActivity page = open(BaseHtmlActivity.class, new Intent().putExtra("url", "m.alpha.example/news"));
        ShadowWebView shadow = shadowOf((WebView) page.findViewById(R.id.webView));
        Object bridge = shadow.getJavascriptInterface("localObject");
        Method skip = bridge.getClass().getMethod("skip", String.class);
        skip.setAccessible(true);
        // A tel: address opens nothing. An http address starts an intent carrying it.
        skip.invoke(bridge, "tel:4000000000");
        assertNull(nextStarted());
        skip.invoke(bridge, "http://m.alpha.example/b");
        assertEquals("http://m.alpha.example/b", nextStarted().getDataString());

        Intent load = new Intent("com.qianbao.webview.LOAD").putExtra("url", "http://m.alpha.example/c");
        // The same LOAD broadcast sent system-wide leaves the page unchanged. Sent through
        // LocalBroadcastManager, it loads the new URL.
        page.sendBroadcast(load);
        idle();
        assertEquals("http://m.alpha.example/news", shadow.getLastLoadedUrl());
        LocalBroadcastManager.getInstance(page).sendBroadcast(load);
        idle();
        assertEquals("http://m.alpha.example/c", shadow.getLastLoadedUrl());
    }

    /** A popup window covers the web tab: back walks the popup, then closes it; window.close() closes it too. */
    @Test
    public void webTabPopupBackAndClose() {
        MainFragmentActivity main = openWebTab();
        WebView webView = (WebView) MainScreenTest.visible(main).getView().findViewById(R.id.webView);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ViewGroup parent = (ViewGroup) webView.getParent();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two rounds. Each opens a popup through onCreateWindow with a WebViewTransport message;
        // the popup is added at index 0 of the web view's parent and the original view is hidden.
        // Round 0 closes the popup with back keys, and round 1 closes it through onCloseWindow.
        // Either way only the original view is left, visible again.
        for (int i = 0; i < 2; i++) {
            chrome.onCreateWindow(webView, false, true, Message.obtain(new Handler(), 0, webView.new WebViewTransport()));
            WebView popup = (WebView) parent.getChildAt(0);
            assertEquals(View.GONE, webView.getVisibility());
            if (i == 0) {
                shadowOf(popup).setCanGoBack(true);
                // The first back walks the popup's history. The second, with no history left,
                // closes the popup without a toast.
                main.dispatchKeyEvent(back);
                assertEquals(1, shadowOf(popup).getGoBackInvocations());
                shadowOf(popup).setCanGoBack(false);
                main.dispatchKeyEvent(back);
                assertNull(lastToast());
            } else {
                chrome.onCloseWindow(popup);
            }
            assertEquals(1, parent.getChildCount());
            assertEquals(View.VISIBLE, webView.getVisibility());
        }
    }

    /** A page that fails to load shows the failure; its button retries, saying so while there is no network. */
    @Test
    public void webTabLoadErrorRetry() {
        MainFragmentActivity main = openWebTab();
        View root = MainScreenTest.visible(main).getView();
        WebView webView = (WebView) root.findViewById(R.id.webView);
        // Reports a load failure for the mall page, which shows the empty view with the load-fail
        // message.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "", ApiConstants.MALL_URL);
        View empty = root.findViewById(R.id.empty_view);
        TextView message = (TextView) root.findViewById(R.id.empty_message_tv);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.empty_load_fail), message.getText().toString());

        // A retry while offline changes the message to the no-network text and shows it as a toast
        // too.
        MainScreenTest.network(false);
        root.findViewById(R.id.empty_button_tv).performClick();
        assertEquals(main.getString(R.string.no_net_str), message.getText().toString());
        assertEquals(main.getString(R.string.no_net_str), lastToast());

        MainScreenTest.network(true);
        // Another URL is loaded first so that getLastLoadedUrl changes only if the retry really
        // reloads the mall page.
        webView.loadUrl("about:blank");
        root.findViewById(R.id.empty_button_tv).performClick();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(ApiConstants.MALL_URL, shadowOf(webView).getLastLoadedUrl());
    }
}
