/*
 * Writes the access token and the user JSON into the shared UserManager.
 */
package com.dorridex.shopping.utils;

import android.content.Context;

import com.dorridex.shopping.util.UserManager;

/**
 * 旧版登录接口的会话：令牌和用户信息写入 util.UserManager（应用其余部分从那里读取）
 */
public class UserSession {

    private final UserManager userManager;

    private UserSession(Context context) {
        userManager = UserManager.getInstance(context);
    }

    /**
     * Each call builds a new wrapper, but all of them write to the same UserManager instance.
     */
    public static UserSession getInstance(Context context) {
        return new UserSession(context);
    }

    public void saveToken(String token) {
        userManager.setAccessToken(token);
    }

    /**
     * 保存登录返回的用户信息 JSON
     */
    public void saveUserInfo(String json) {
        // updateUser ignores empty JSON, so the previous user stays.
        userManager.updateUser(json);
    }
}
