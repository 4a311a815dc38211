package com.dorridex.shopping.accounts;

import android.app.Activity;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.MainFragmentActivity;
import com.dorridex.shopping.activity.ui.login.*;

import org.junit.Test;

import static org.junit.Assert.*;

/** RegisterActivity and ForgetPwdActivity, both reached from LoginActivity2. */
public class RegisterResetTest extends AccountsSupport {

    private static final String NEW = "13900000009";

    private static void fill(Activity screen, String code, String password) {
        type(screen, R.id.sms_et, code);
        type(screen, R.id.pwd_et, password);
        click(screen, R.id.next_btn);
    }

    private static void loginWith(String phone, String password) {
        LoginActivity2 login = start(LoginActivity2.class);
        type(login, R.id.user_name_et, phone);
        type(login, R.id.pwd_et, password);
        click(login, R.id.next_btn);
    }

    /** Job: phone, SMS code (REGISTER) and password create an account that logs in to itself, a second one too. */
    @Test
    public void registerCreatesAccount() throws Exception {
        for (String phone : new String[] {NEW, "13900000010"}) {
            click(start(LoginActivity2.class), R.id.to_register_tv);
            RegisterActivity register = follow(RegisterActivity.class);
            type(register, R.id.tel_et, phone);
            fill(register, getCode(register, phone, "REGISTER"), "abc123");
            waitToast("注册成功");
            assertTrue(register.isFinishing());
            loginWith(phone, "abc123");
            started(MainFragmentActivity.class);
            runStartedServices();
            waitUntil("user info of " + phone, () -> phone.equals(users().getUser().getPhoneNo()));
        }
    }

    /** A short password, a wrong code and a phone already registered are refused. */
    @Test
    public void registerRefusals() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.tel_et, NEW);
        String code = getCode(register, NEW, "REGISTER");
        waitToast("验证码发送成功");
        fill(register, code, "abc12");
        assertEquals("密码长度为6-20位", lastToast());
        fill(register, "000000", "abc123");
        waitToast("验证码错误");
        type(register, R.id.tel_et, U1);
        code = getCode(register, U1, "REGISTER");
        waitToast("验证码发送成功");
        fill(register, code, "abc123");
        waitToast("该手机号已注册");
        assertFalse(register.isFinishing());
        assertNull(server.store.userByPhone(NEW));
    }

    /** Job: phone, SMS code (RESET_PWD) and a new password: the new one logs in, the old one no longer does. */
    @Test
    public void resetPasswordReplacesOldOne() {
        click(start(LoginActivity2.class), R.id.to_forget_pwd_tv);
        ForgetPwdActivity reset = follow(ForgetPwdActivity.class);
        type(reset, R.id.tel_et, U1);
        fill(reset, getCode(reset, U1, "RESET_PWD"), "newpass1");
        waitToast("操作成功");
        assertTrue(reset.isFinishing());
        loginWith(U1, "123456");
        waitToast("手机号或密码错误");
        loginWith(U1, "newpass1");
        started(MainFragmentActivity.class);
    }

    /** A wrong code leaves the password as it was. */
    @Test
    public void resetPasswordRefusesWrongCode() {
        ForgetPwdActivity reset = start(ForgetPwdActivity.class);
        type(reset, R.id.tel_et, U1);
        getCode(reset, U1, "RESET_PWD");
        fill(reset, "000000", "newpass1");
        waitToast("验证码错误");
        assertFalse(reset.isFinishing());
        loginWith(U1, "123456");
        started(MainFragmentActivity.class);
    }
}
