/*
 * Static wrapper around the Umeng PushAgent that binds the logged-in user id as an alias of type
 * USER_ID and later removes it. init must run before bindUser or unbindUser, because both use the
 * agent that init stores.
 */
package com.dorridex.shopping.function.push;

import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.util.LogUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

/**
 * 推送：登录后以用户编号为别名绑定，退出登录时解绑
 */
public class PushManager {

    public static final String ALIAS_TYPE = "USER_ID";

    private static PushAgent pushAgent;
    /**
     * Only the last bound id is kept, so unbindUser removes that alias alone and then clears the
     * id; a second unbindUser call does nothing.
     */
    private static String boundUserId;

    /**
     * Alias results are only logged.
     */
    private static final UTrack.ICallBack CALLBACK = new UTrack.ICallBack() {
        @Override
        public void onMessage(boolean isSuccess, String message) {
            LogUtil.getInstance().log("test", "PushManager alias--" + isSuccess + "--" + message);
        }
    };

    public static void init() {
        pushAgent = PushAgent.getInstance(MyApplication.getInstance());
        boundUserId = null;
    }

    public static void bindUser(String userId) {
        boundUserId = userId;
        pushAgent.addAlias(userId, ALIAS_TYPE, CALLBACK);
    }

    public static void unbindUser() {
        if (boundUserId != null) {
            pushAgent.deleteAlias(boundUserId, ALIAS_TYPE, CALLBACK);
            boundUserId = null;
        }
    }
}
