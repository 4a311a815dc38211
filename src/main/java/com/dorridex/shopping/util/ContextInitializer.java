/*
 * Holds the application context set by init and answers device questions from its resources; init
 * must run before hasNavigationBar, which reads appContext without a null check.
 */
package com.dorridex.shopping.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 保存应用上下文，并提供与设备相关的判断
 */
public class ContextInitializer {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 设备是否有虚拟导航栏
     */
    public static boolean hasNavigationBar() {
        Resources res = appContext.getResources();
        // getIdentifier returns 0 when the platform has no such boolean resource, so the id > 0
        // test keeps getBoolean from being called and the answer is false.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }
}
