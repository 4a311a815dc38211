/*
 * Drives LoginActivity2 and LoginActivity1 as a user would, against the stub server. Each test
 * starts a screen, types and clicks, then checks the server store, UserManager, toasts or the
 * intents of screens the app started. Local validation toasts are read at once with lastToast.
 * Server answers arrive on the main looper, so they are awaited with waitToast or started.
 */
package com.dorridex.shopping.accounts;

import android.view.View;
import android.webkit.WebView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.BaseHtmlActivity;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.login.*;
import com.dorridex.shopping.activity.ui.set.IntroPageActivity;
import com.dorridex.shopping.activity.ui.set.WelcomeActivity;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.service.MyService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity2 (account or SMS login) and LoginActivity1's links. */
public class LoginTest extends AccountsSupport {

    /**
     * Fills both account fields and taps next. Only input that passes the local checks reaches the
     * server.
     */
    private static void submit(LoginActivity2 login, String user, String password) {
        type(login, R.id.user_name_et, user);
        type(login, R.id.pwd_et, password);
        click(login, R.id.next_btn);
    }

    /**
     * Looks up the access token the app stored in the server store, proving the token belongs to
     * the expected seeded user.
     */
    private static String loggedInUserId() {
        return server.store.userByToken(users().getAccessToken()).get("userId").getAsString();
    }

    /** Job: account login keeps the tokens, loads the user info and opens the main screen. */
    @Test
    public void accountLoginKeepsTokensLoadsUserAndOpensMain() throws Exception {
        submit(start(LoginActivity2.class), U1, "123456");
        // The main screen must be started with isNeedClearData set to true.
        assertTrue(started(MainFragmentActivity.class).getBooleanExtra("isNeedClearData", false));
        assertEquals("U1001", loggedInUserId());
        assertFalse(users().getRefreshToken().isEmpty());
        // The personal-info service is only peeked, because runStartedServices consumes the queue.
        // Running it is what fills UserManager's user.
        assertEquals(MyService.ACTION_PERSONAL_INFO, shadowOf(app()).peekNextStartedService().getAction());
        runStartedServices();
        waitUntil("user info", () -> users().getUser() != null && "小明".equals(users().getUser().getNickName()));
    }

    /** Job: SMS login with a code of type LOGIN; the get-code button counts down for a minute. */
    @Test
    public void smsLoginWithCountdown() {
        LoginActivity2 login = start(LoginActivity2.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.account_layout).getVisibility());
        click(login, R.id.login_type_tv2);
        assertEquals(View.VISIBLE, login.findViewById(R.id.tel_layout).getVisibility());
        type(login, R.id.tel_et, U2);
        // The type passed to getCode must match the type the screen requests, or the wait for the
        // SMS times out.
        String code = getCode(login, U2, "LOGIN");
        waitToast("验证码发送成功");
        assertFalse(login.findViewById(R.id.get_code_tv).isEnabled());
        assertEquals("60秒后重新获取", text(login, R.id.get_code_tv));
        // Advancing the main looper a full 60 s ends the countdown, restoring the button text and
        // enabling it again.
        passTime(60000);
        assertEquals("获取验证码", text(login, R.id.get_code_tv));
        assertTrue(login.findViewById(R.id.get_code_tv).isEnabled());
        type(login, R.id.sms_et, code);
        click(login, R.id.next_btn);
        started(MainFragmentActivity.class);
        assertEquals("U1002", loggedInUserId());
    }

    /** Empty or short fields, a wrong password and a wrong code are refused with a message. */
    @Test
    public void refusesEmptyShortAndWrongInput() {
        LoginActivity2 login = start(LoginActivity2.class);
        // The local checks come in order: empty user, empty password, a password under six
        // characters. Only the seven-character password reaches the server, which refuses it.
        submit(login, "", "123456");
        assertEquals("用户名不能为空", lastToast());
        submit(login, U1, "");
        assertEquals("密码不能为空", lastToast());
        submit(login, U1, "12345");
        assertEquals("密码长度不小于6位", lastToast());
        submit(login, U1, "1234567");
        waitToast("手机号或密码错误");

        click(login, R.id.login_type_tv2);
        // A seven-digit number fails the format check, so no code is requested.
        type(login, R.id.tel_et, "1380000");
        click(login, R.id.get_code_tv);
        assertEquals("手机号格式不正确", lastToast());
        type(login, R.id.tel_et, "");
        click(login, R.id.next_btn);
        assertEquals("手机号不能为空", lastToast());
        type(login, R.id.tel_et, U1);
        click(login, R.id.next_btn);
        assertEquals("验证码不能为空", lastToast());
        type(login, R.id.sms_et, "000000");
        click(login, R.id.next_btn);
        waitToast("验证码错误");
        // After all refusals nobody is logged in and no screen was started.
        assertFalse(users().isLogin());
        assertNull(nextStarted());
    }

    /** Job: the agreement link opens BaseHtmlActivity on the agreement page; register and forgot-password links; back leaves the app. */
    @Test
    public void linksOpenAgreementRegisterForgotPasswordAndBackLeaves() throws Exception {
        LoginActivity2 login = start(LoginActivity2.class);
        click(login, R.id.xieyi_tv);
        ShadowActivity.IntentForResult agreement = shadowOf(login).getNextStartedActivityForResult();
        // The agreement page is started for a result with request code 676.
        assertEquals(676, agreement.requestCode);
        String url = agreement.intent.getStringExtra("url");
        // The agreement URL must answer HTTP 200 before the page is opened with the same intent.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        BaseHtmlActivity page = open(BaseHtmlActivity.class, agreement.intent);
        assertEquals(ApiConstants.USER_AGREEMENT_URL, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        click(login, R.id.to_register_tv);
        started(RegisterActivity.class);
        click(login, R.id.to_forget_pwd_tv);
        started(ForgetPwdActivity.class);
        // Back on the login screen finishes it, and also the agreement page opened from it.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertTrue(page.isFinishing());
    }

    /** Job: LoginActivity1, reached from the guide pages, links to register and to account login. */
    @Test
    public void smsLoginScreenLinksToRegisterAndAccountLogin() {
        // WelcomeActivity starts IntroPageActivity, whose login link leads to LoginActivity1.
        start(WelcomeActivity.class);
        click(follow(IntroPageActivity.class), R.id.goto_login_tv);
        LoginActivity1 login1 = follow(LoginActivity1.class);
        click(login1, R.id.to_register_tv);
        started(RegisterActivity.class);
        click(login1, R.id.chang_login_way_tv);
        LoginActivity2 login2 = follow(LoginActivity2.class);
        click(login2, R.id.chang_login_way_tv);
        // Switching the login way on LoginActivity2 only finishes it, so LoginActivity1 stays
        // beneath.
        assertTrue(login2.isFinishing());
        assertFalse(login1.isFinishing());
    }
}
