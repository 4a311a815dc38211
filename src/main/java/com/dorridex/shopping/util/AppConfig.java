/*
 * Keeps the Activity passed at construction in a final field for the lifetime of the object.
 */
package com.dorridex.shopping.util;

import android.app.Activity;

/**
 * 界面配置，随首页、订单页创建（网络状态由界面自己用 StringUtils 检查）
 */
public class AppConfig {

    private final Activity activity;

    public AppConfig(Activity activity) {
        this.activity = activity;
    }
}
