/*
 * Static shortcuts that each hand straight to the StringUtils method doing the same job, so their
 * null, blank and rounding rules are exactly those of StringUtils.
 */
package com.dorridex.shopping.util;

import android.content.Context;

/**
 * 常用判断和金额换算（交给 StringUtils）
 */
public class CommonUtils {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNetworkAvailable(Context context) {
        return StringUtils.isNetworkAvailable(context);
    }

    /**
     * Null or unparsable text gives 0 rather than an exception.
     */
    public static float toFloat(String str) {
        return StringUtils.toFloat(str);
    }

    public static int toInt(String str) {
        return StringUtils.toInt(str);
    }

    /**
     * 金额（元）保留两位小数
     */
    public static String formatMoney(float yuan) {
        // Same as StringUtils.formatPrice(float), e.g. 12.5f gives "12.50".
        return StringUtils.formatPrice(yuan);
    }
}
