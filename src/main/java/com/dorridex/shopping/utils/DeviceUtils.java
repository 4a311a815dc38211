/*
 * Forwards to ContextInitializer, whose init must have run first.
 */
package com.dorridex.shopping.utils;

import com.dorridex.shopping.util.ContextInitializer;

/**
 * 设备信息
 */
public class DeviceUtils {

    public static boolean hasNavigationBar() {
        return ContextInitializer.hasNavigationBar();
    }
}
