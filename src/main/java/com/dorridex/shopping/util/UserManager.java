/*
 * Keeps the login session in one private preferences file: access token, refresh token, and the
 * user as raw JSON. Tokens are read from preferences on every call, while the user is parsed once
 * and cached in memory until init, updateUser or logout resets it. All callers share the one
 * instance from getInstance, which rebinds when it is passed a different application context.
 */
package com.dorridex.shopping.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorridex.shopping.activity.ui.login.LoginActivity;
import com.dorridex.shopping.bean.UserBean;
import com.google.gson.Gson;

/**
 * 登录状态：令牌和用户信息，保存在 SharedPreferences 中
 */
public class UserManager {

    private static final String PREFS = "user_session";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_USER = "user";

    private static UserManager instance;

    private Context appContext;
    private SharedPreferences prefs;
    private UserBean user;

    private UserManager(Context context) {
        init(context);
    }

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        } else if (context != null && context.getApplicationContext() != instance.appContext) {
            instance.init(context);
        }
        return instance;
    }

    /**
     * 重新读取保存的登录状态
     */
    public synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Clearing the cache makes the next getUser parse the stored JSON again.
        user = null;
    }

    public boolean isLogin() {
        // Login is judged by the access token alone; the stored user JSON plays no part.
        return !TextUtils.isEmpty(getAccessToken());
    }

    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, "");
    }

    public void setAccessToken(String accessToken) {
        // commit blocks until the value is on disk, so the token survives an immediate process
        // exit.
        prefs.edit().putString(KEY_ACCESS_TOKEN, accessToken).commit();
    }

    public String getRefreshToken() {
        return prefs.getString(KEY_REFRESH_TOKEN, "");
    }

    public void setRefreshToken(String refreshToken) {
        prefs.edit().putString(KEY_REFRESH_TOKEN, refreshToken).commit();
    }

    /**
     * 当前用户，未登录或还没有取到用户信息时为 null
     */
    public synchronized UserBean getUser() {
        if (user == null) {
            String json = prefs.getString(KEY_USER, "");
            if (!TextUtils.isEmpty(json)) {
                // Parsed once and cached; later calls return the same object, so changes to it are
                // seen by every caller until the cache is reset.
                user = new Gson().fromJson(json, UserBean.class);
            }
        }
        return user;
    }

    /**
     * 当前用户，还没有取到用户信息时为空的 UserBean
     */
    public synchronized UserBean getUserInfo() {
        UserBean current = getUser();
        // The empty bean is new on each call and is not stored, so edits to it are lost.
        return current == null ? new UserBean() : current;
    }

    /**
     * 保存服务端返回的用户信息 JSON
     */
    public synchronized void updateUser(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Parsing comes before saving, so JSON that Gson rejects throws and nothing is stored.
        user = new Gson().fromJson(json, UserBean.class);
        prefs.edit().putString(KEY_USER, json).commit();
    }

    public synchronized void updateCardNo(String cardNo) {
        UserBean current = getUser();
        if (current == null) {
            return;
        }
        // Changes the cached bean, then re-serializes the whole bean, replacing the stored JSON
        // with Gson's output.
        current.setCardNo(cardNo);
        prefs.edit().putString(KEY_USER, new Gson().toJson(current)).commit();
    }

    /**
     * 未登录时打开登录界面（带上要去的 tab，登录后回到它），返回 true；已登录返回 false
     */
    public boolean needLogin(Activity activity, int tabId) {
        if (isLogin()) {
            return false;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        // The tab id travels under the extra key "action".
        intent.putExtra("action", tabId);
        activity.startActivity(intent);
        return true;
    }

    public synchronized void logout(Context context) {
        user = null;
        // Clears the whole file, so both tokens and the user JSON go at once.
        prefs.edit().clear().commit();
    }
}
