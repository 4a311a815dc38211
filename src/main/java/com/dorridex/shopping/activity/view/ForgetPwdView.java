/*
 * Callback receiving the server's reply bean from the password-recovery phone step.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.StringDataBean;

/**
 * 找回密码：手机号已提交，可以发送验证码
 */
public interface ForgetPwdView {

    void onCodeResend(StringDataBean bean);
}
