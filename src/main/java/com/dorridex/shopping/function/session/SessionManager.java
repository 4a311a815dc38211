/*
 * Eagerly created singleton with a private constructor and no fields; getInstance always returns
 * the same object.
 */
package com.dorridex.shopping.function.session;

/**
 * 会话（登录令牌和用户信息保存在 util.UserManager 中）
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }
}
