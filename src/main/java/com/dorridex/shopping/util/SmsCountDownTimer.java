/*
 * Drives a verification-code button from a CountDownTimer: the constructor already disables the
 * button, nothing counts down until the inherited start() is called, and each tick rewrites the
 * label with the seconds left.
 */
package com.dorridex.shopping.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dorridex.shopping.R;

/**
 * 获取验证码按钮的倒计时：计时中不可点击并显示剩余秒数，结束后恢复为 finishText（null 时为“获取验证码”）
 */
public class SmsCountDownTimer extends CountDownTimer {

    private final Activity activity;
    private final TextView textView;
    private final String finishText;

    public SmsCountDownTimer(Activity activity, long millisInFuture, long countDownInterval, TextView textView,
                             String finishText) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.textView = textView;
        this.finishText = finishText;
        textView.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Rounds up to whole seconds, so 59400 ms left shows 60 and 1 ms shows 1; a tick never
        // shows 0.
        textView.setText(activity.getString(R.string.core_count_down, (millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        // The button is re-enabled only here, and CountDownTimer.cancel() does not call onFinish,
        // so a cancelled timer leaves it disabled.
        textView.setEnabled(true);
        textView.setText(finishText != null ? finishText : activity.getString(R.string.get_message_code));
    }
}
