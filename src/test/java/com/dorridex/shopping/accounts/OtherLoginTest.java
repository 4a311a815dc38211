/*
 * Tests LoginActivity as a logged-out MainFragmentActivity opens it when a tab needs a login, plus
 * the two-step forgot-password flow. The tab id goes to the login screen as the "action" extra and
 * comes back on the intent that restarts the main screen. Delivering that intent to the same
 * controller through newIntent checks which tab ends up selected. State is read from the server
 * store and UserManager.
 */
package com.dorridex.shopping.accounts;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.login.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** LoginActivity (encrypted password or SMS code "02", opened by UserManager.needLogin) and ForgetPWDActivity1/2. */
public class OtherLoginTest extends AccountsSupport {

    /** The main screen of a logged-out user. */
    private static ActivityController<MainFragmentActivity> main() {
        // setup runs create, start and resume, so the tabs can be clicked at once.
        return Robolectric.buildActivity(MainFragmentActivity.class, new Intent(app(), MainFragmentActivity.class)).setup();
    }

    /** Taps a tab that needs a login, which opens LoginActivity with the tab as "action". */
    private static LoginActivity loginFrom(ActivityController<MainFragmentActivity> main, int tab) {
        click(main.get(), tab);
        Intent intent = started(LoginActivity.class);
        // The tapped tab's view id travels as the "action" extra.
        assertEquals(tab, intent.getIntExtra("action", 0));
        return open(LoginActivity.class, intent);
    }

    private static void submit(LoginActivity login, String phone, String password) {
        type(login, R.id.name_et, phone);
        type(login, R.id.pwd_et, password);
        click(login, R.id.login_btn);
    }

    /** Job: password login from the "mine" tab stores the login the app reads and returns to that tab. */
    @Test
    public void passwordLoginReturnsToTabAsLoggedInUser() {
        ActivityController<MainFragmentActivity> main = main();
        LoginActivity login = loginFrom(main, R.id.tab4);
        // A phone number alone, even in the spaced form, leaves the login button disabled.
        type(login, R.id.name_et, "138 0000 0001");
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        submit(login, "138 0000 0001", "123456");
        // A successful login starts the main screen again and finishes the login screen.
        Intent back = started(MainFragmentActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("U1001", users().getUser().getUserId());

        // Hands the returned intent to the existing main screen. The "mine" tab must end up
        // selected and show the nickname once the user info has loaded.
        main.newIntent(back);
        idle();
        assertTrue(main.get().findViewById(R.id.tab4).isSelected());
        waitUntil("mine tab", () -> main.get().findViewById(R.id.name_tv) != null
                && "小明".equals(text(main.get(), R.id.name_tv)));
    }

    /** Job: SMS-code login (type "02") on the same screen. */
    @Test
    public void smsCodeLogin() {
        LoginActivity login = loginFrom(main(), R.id.tab2);
        click(login, R.id.login_type_tv);
        assertEquals(View.VISIBLE, login.findViewById(R.id.verify_group).getVisibility());
        type(login, R.id.name_et, U2);
        // LoginActivity requests SMS codes of type "02" for login.
        type(login, R.id.verify_code_et, getCode(login, U2, "02"));
        click(login, R.id.login_btn);
        // The tab that opened the login comes back as the action of the restarted main screen.
        assertEquals(R.id.tab2, started(MainFragmentActivity.class).getIntExtra("action", 0));
        assertEquals("U1002", users().getUser().getUserId());
    }

    /** Job: a wrong password is refused with the server's message; WeChat login says WeChat is missing; links; back. */
    @Test
    public void refusalWeixinLinksAndBack() {
        ActivityController<MainFragmentActivity> main = main();
        LoginActivity login = loginFrom(main, R.id.tab4);
        submit(login, U1, "1234567");
        waitToast("手机号或密码错误");
        assertFalse(users().isLogin());

        click(login, R.id.weixin_tv);
        // No WeChat app is installed under Robolectric, so tapping WeChat login only shows this
        // toast.
        assertEquals("您还没有安装微信", lastToast());
        click(login, R.id.to_register_tv);
        started(RegisterActivity.class);
        click(login, R.id.forget_pwd_tv);
        // The forgot-password screen receives the phone typed on the login screen as phoneNum.
        assertEquals(U1, started(ForgetPWDActivity1.class).getStringExtra("phoneNum"));
        login.onBackPressed();
        Intent home = started(MainFragmentActivity.class);
        // Back from the login screen returns to the main screen with pos 1, which selects tab1.
        assertEquals(1, home.getIntExtra("pos", 0));
        assertTrue(login.isFinishing());
        main.newIntent(home);
        idle();
        assertTrue(main.get().findViewById(R.id.tab1).isSelected());
    }

    /** Job: ForgetPWDActivity1 verifies the code ("03"), ForgetPWDActivity2 takes the new password twice, then LoginActivity1. */
    @Test
    public void forgotPasswordInTwoSteps() {
        LoginActivity login = loginFrom(main(), R.id.tab4);
        type(login, R.id.name_et, U1);
        click(login, R.id.forget_pwd_tv);
        ForgetPWDActivity1 step1 = follow(ForgetPWDActivity1.class);
        // Step one shows the handed-over phone in the spaced form.
        assertEquals("138 0000 0001", step1.phoneEdit.getText().toString());
        type(step1, R.id.verify_code_et, getCode(step1, U1, "03"));
        click(step1, R.id.next_btn);
        ForgetPWDActivity2 step2 = follow(ForgetPWDActivity2.class);
        type(step2, R.id.pwd_et, "abc12345");
        type(step2, R.id.pwd_et2, "abc12345");
        click(step2, R.id.next_btn);
        // After the reset the app goes on to LoginActivity1.
        started(LoginActivity1.class);

        // The same login screen now refuses the old password and accepts the new one, proving the
        // server stored it.
        submit(login, U1, "123456");
        waitToast("手机号或密码错误");
        submit(login, U1, "abc12345");
        started(MainFragmentActivity.class);
    }

    /** A wrong code is refused at step one; different passwords, or no verified code, are refused at step two. */
    @Test
    public void forgotPasswordRefusesWrongCodeAndMismatch() {
        ForgetPWDActivity1 step1 = start(ForgetPWDActivity1.class);
        type(step1, R.id.name_et, U1);
        getCode(step1, U1, "03");
        type(step1, R.id.verify_code_et, "000000");
        click(step1, R.id.next_btn);
        waitToast("验证码错误");
        assertNull(nextStarted());

        // Step two is opened directly, with no code verified for this phone, so even matching
        // passwords are refused by the server.
        ForgetPWDActivity2 step2 = open(ForgetPWDActivity2.class, new Intent(app(), ForgetPWDActivity2.class).putExtra("phoneNum", U1));
        type(step2, R.id.pwd_et, "abc12345");
        type(step2, R.id.pwd_et2, "abc12346");
        click(step2, R.id.next_btn);
        assertEquals("两次密码不一致", lastToast());
        // The mismatch is caught before any request, so no loading dialog is left showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading != null && loading.isShowing());
        type(step2, R.id.pwd_et2, "abc12345");
        click(step2, R.id.next_btn);
        waitToast("请先验证手机号");
        assertNull(nextStarted());
    }
}
