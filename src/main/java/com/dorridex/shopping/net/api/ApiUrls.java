/*
 * Holds endpoint URLs formed by appending fixed paths to AppConstants.baseUrl; the values are
 * fixed once the class is initialised.
 */
package com.dorridex.shopping.net.api;

import com.dorridex.shopping.config.AppConstants;

/**
 * 服务端接口地址（旧版接口），都在 AppConstants.baseUrl 之下
 */
public class ApiUrls {

    private static final String BASE = AppConstants.baseUrl;

    public static final String SMS_CODE_URL = BASE + "/sms/code";
    public static final String RESET_PASSWORD = BASE + "/user/password/reset2";
    public static final String EVALUATE_URL = BASE + "/comment/add";
}
