/*
 * Shared static helpers for text input, number and money parsing, and a few device and window
 * checks. The parsing methods swallow bad input and return 0, and the money formatters build on
 * them, so a blank or malformed amount prints as "0.00". checkPhone and checkPassword pick a
 * string resource for the first rule that fails and can show it through ToastUtil.
 */
package com.dorridex.shopping.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.EditText;

import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串、金额、网络和界面的常用方法
 */
public class StringUtils {

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as empty, e.g. "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 输入框的文本（去掉空格）
     */
    public static String getText(EditText editText) {
        // Only the space character is removed; tabs and other whitespace stay.
        return editText.getText().toString().replace(" ", "");
    }

    /**
     * 清单中 meta-data "url_suffix" 的值，没有时为 ""
     */
    public static String getUrlSuffix(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle and a missing key both end in the empty result.
            String suffix = metaData == null ? null : metaData.getString("url_suffix");
            return suffix == null ? "" : suffix;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, gives false.
        return info != null && info.isConnected();
    }

    /**
     * 设置状态栏颜色（5.0 及以上）
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw system bar backgrounds for setStatusBarColor to show; below API
            // 21 the whole call is skipped.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    public static boolean isTablet(Context context) {
        // The mask isolates the screen size class, so both large and xlarge layouts count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 关闭所有界面
     */
    public static void exitApp() {
        // Does nothing while the application object is not yet available.
        if (MyApplication.getInstance() != null) {
            MyApplication.getInstance().finishAllActivities();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 手机号中间四位显示为 *
     */
    public static String maskPhone(String phone) {
        // Only 11-character input is masked; null becomes an empty string and other lengths come
        // back unchanged.
        if (phone == null || phone.length() != 11) {
            return phone == null ? "" : phone;
        }
        // Keeps the first three and last four characters, e.g. "13812345678" becomes
        // "138****5678".
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static boolean checkPhone(Context context, String phone, boolean showToast) {
        String error = null;
        if (isEmpty(phone)) {
            error = context.getString(R.string.core_phone_empty);
        } else if (!phone.replace(" ", "").matches("1\\d{10}")) {
            error = context.getString(R.string.core_phone_invalid);
        }
        if (error != null && showToast) {
            ToastUtil.show(error);
        }
        // The toast is only a side effect; the return value alone tells callers whether to go on.
        return error == null;
    }

    public static boolean checkPassword(Context context, String password, boolean showToast) {
        String error = null;
        if (isEmpty(password)) {
            error = context.getString(R.string.core_password_empty);
        } else if (password.length() < 6 || password.length() > 20) {
            error = context.getString(R.string.core_password_invalid);
        }
        if (error != null && showToast) {
            ToastUtil.show(error);
        }
        return error == null;
    }

    /**
     * 是否为表情符号（代理对等非常用字符）
     */
    public static boolean isEmoji(char c) {
        // True for any char outside the listed ranges, which cover tab, line feed and carriage
        // return, so surrogate halves (each half of a character beyond U+FFFF), other control
        // characters, U+FFFE and U+FFFF all count.
        return !(c == 0x0 || c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD));
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to nearest, e.g. 10 dp at density 2.75 gives 27.5 +
        // 0.5, so 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String formatDate(Date date, String pattern) {
        // Same as DateFormatUtils.format(Date, String), with a new formatter on each call.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static float toFloat(String str) {
        try {
            // trim allows surrounding spaces; null or unparsable text lands in the catch and
            // returns 0.
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(String str) {
        try {
            // Text such as "12.5" fails integer parsing and gives 0, not 12.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static Double parseDouble(String str) {
        try {
            return Double.valueOf(str.trim());
        } catch (Exception e) {
            // Returns a boxed zero rather than null on failure.
            return 0d;
        }
    }

    /**
     * 金额（元）保留两位小数
     */
    public static String formatPrice(float yuan) {
        // %.2f rounds half up, e.g. 3.456f gives "3.46"; the Chinese locale keeps '.' as the
        // decimal separator.
        return String.format(Locale.CHINA, "%.2f", yuan);
    }

    /**
     * 金额文本（分）转为元，保留两位小数
     */
    public static String formatPrice(String fen) {
        // Divides by 100, e.g. "1234" gives "12.34"; unparsable text gives "0.00".
        return formatPrice(toFloat(fen) / 100f);
    }

    /**
     * 金额文本（元）保留两位小数
     */
    public static String formatMoney(String yuan) {
        // The text is already in yuan, e.g. "8" gives "8.00".
        return formatPrice(toFloat(yuan));
    }
}
