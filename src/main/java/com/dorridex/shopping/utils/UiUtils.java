/*
 * Same forwarding as MessageUtils: toasts and loading go to util.ToastUtil with its threading and
 * LoadingView rules.
 */
package com.dorridex.shopping.utils;

import android.app.Activity;

import com.dorridex.shopping.util.ToastUtil;

/**
 * 提示和加载框（交给 util.ToastUtil）
 */
public class UiUtils {

    public static void showToast(String message) {
        ToastUtil.show(message);
    }

    public static void showLoading(Activity activity) {
        ToastUtil.showLoading(activity);
    }
}
