/*
 * A single shared instance that passes debug messages to util.LogUtil at debug level.
 */
package com.dorridex.shopping.utils;

import com.dorridex.shopping.util.LogUtil;

/**
 * 日志（交给 util.LogUtil）
 */
public class LogUtils {

    private static final LogUtils INSTANCE = new LogUtils();

    public static LogUtils getInstance() {
        return INSTANCE;
    }

    public void debug(String tag, String msg) {
        LogUtil.getInstance().debug(tag, msg);
    }
}
