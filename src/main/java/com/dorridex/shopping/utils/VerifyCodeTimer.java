/*
 * Adds nothing to SmsCountDownTimer: the button is disabled on construction, counts down only
 * after start(), and shows finishText when done.
 */
package com.dorridex.shopping.utils;

import android.app.Activity;
import android.widget.TextView;

import com.dorridex.shopping.util.SmsCountDownTimer;

/**
 * 获取验证码按钮的倒计时（同 util.SmsCountDownTimer）
 */
public class VerifyCodeTimer extends SmsCountDownTimer {

    public VerifyCodeTimer(Activity activity, long millisInFuture, long countDownInterval, TextView textView,
                           String finishText) {
        super(activity, millisInFuture, countDownInterval, textView, finishText);
    }
}
