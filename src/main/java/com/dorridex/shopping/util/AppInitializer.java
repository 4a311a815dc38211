/*
 * Writes an "init" line and "event <id>" lines to the info log under one tag, both through the
 * shared LogUtil instance.
 */
package com.dorridex.shopping.util;

import android.content.Context;

/**
 * 程序启动时的初始化和统计事件，事件写入日志。
 */
public class AppInitializer {

    private static final String TAG = "AppInitializer";

    public static void init() {
        LogUtil.getInstance().info(TAG, "init");
    }

    public static void trackEvent(Context context, String eventId) {
        LogUtil.getInstance().info(TAG, "event " + eventId);
    }
}
