/*
 * Forwards show(String) to ToastUtil, with the same threading rules.
 */
package com.dorridex.shopping.util;

/**
 * 显示 Toast（交给 ToastUtil）
 */
public class ToastUtils {

    public static void show(String message) {
        ToastUtil.show(message);
    }
}
