/*
 * Input checks and small helpers for the older login and password-reset screens; the phone and
 * password rules come from util.StringUtils, so the same limits and messages apply. Each check
 * returns true when the input passes and shows a toast only when showToast is true.
 */
package com.dorridex.shopping.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.service.MyService;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;

/**
 * 登录、找回密码（旧版接口）的输入检查和辅助
 */
public class ValidateUtils {

    /**
     * 微信开放平台的 AppID（占位）
     */
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    public static void applyTitleStyle(TextView titleView) {
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * 输入框中的手机号（去掉格式化加入的空格）
     */
    public static String getPhone(EditText editText) {
        // Strips spaces only, the same character that StringUtils.checkPhone ignores.
        return editText.getText().toString().replace(" ", "");
    }

    public static boolean isPhoneValid(Context context, String phone, boolean showToast) {
        return StringUtils.checkPhone(context, phone, showToast);
    }

    public static boolean isPasswordValid(Context context, String password, boolean showToast) {
        return StringUtils.checkPassword(context, password, showToast);
    }

    /**
     * 验证码为 6 位数字
     */
    public static boolean isCodeValid(Context context, String code, boolean showToast) {
        // Null fails, and the whole string must be exactly six digits, e.g. "123456 " fails on the
        // trailing space.
        boolean valid = code != null && code.matches("\\d{6}");
        if (!valid && showToast) {
            ToastUtil.show(context.getString(R.string.code_invalid_str));
        }
        return valid;
    }

    public static boolean isPasswordFilled(EditText editText) {
        // Whitespace-only input counts as not filled.
        return !TextUtils.isEmpty(editText.getText().toString().trim());
    }

    public static boolean isCodeFilled(EditText editText) {
        return !TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /**
     * 屏幕是否为 1920*1080
     */
    public static boolean isFullHdScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // Works in either orientation, since the longer side must be 1920 and the shorter 1080;
        // getRealMetrics measures the full display with system bars included.
        return Math.max(metrics.widthPixels, metrics.heightPixels) == 1920
                && Math.min(metrics.widthPixels, metrics.heightPixels) == 1080;
    }

    /**
     * 开始倒计时前：获取验证码按钮不可点击
     */
    public static void prepareCodeView(TextView codeView, Context context) {
        // Only disables the view; the caller still has to create and start the countdown timer.
        codeView.setEnabled(false);
    }

    public static boolean isWeixinInstalled(Context context) {
        // Builds the API object with WEIXIN_APP_ID on each call.
        return WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID).isWXAppInstalled();
    }

    /**
     * 登录密码加密后提交：MD5（32 位小写十六进制）
     */
    public static String encryptPassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32
                // characters, and the same password always gives the same string.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including the NullPointerException from a null password, comes out as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 登录状态改变后：刷新用户信息
     */
    public static void refreshLoginState() {
        MyService.sendPersonalInfoAction();
    }
}
