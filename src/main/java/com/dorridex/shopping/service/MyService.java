/*
 * Started service that fetches the logged-in user's data from the user-info endpoint, stores it
 * through UserManager, and then posts the string event 222. The static helpers all start the
 * service with an action, using the application context. STOP stops the service; any other action,
 * or a null intent, triggers the same refresh. The loading flag keeps at most one request in
 * flight per service instance.
 */
package com.dorridex.shopping.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.activity.net.ErrorCallback;
import com.dorridex.shopping.activity.net.HttpClient;
import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.util.UserManager;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 后台服务：为已登录的用户刷新用户信息（USER_INFO_URL → UserManager.updateUser），
 * 取到后发出 EventBus 消息 "222"（首页据此检查是否需要修改登录密码）
 */
public class MyService extends Service {

    public static final String ACTION_START = "com.dorridex.shopping.service.START";
    public static final String ACTION_STOP = "com.dorridex.shopping.service.STOP";
    public static final String ACTION_PERSONAL_INFO = "com.dorridex.shopping.service.PERSONAL_INFO";
    public static final String ACTION_TOGGLE = "com.dorridex.shopping.service.TOGGLE";
    /**
     * Posted as a plain String on the default EventBus, so subscribers must accept String events.
     */
    public static final String EVENT_USER_INFO = "222";

    private boolean loading = false;

    /**
     * Behaves the same as sendStartAction.
     */
    public static void start() {
        send(ACTION_START);
    }

    public static void sendStartAction() {
        send(ACTION_START);
    }

    public static void sendStopAction() {
        send(ACTION_STOP);
    }

    /**
     * 刷新用户信息
     */
    public static void sendPersonalInfoAction() {
        send(ACTION_PERSONAL_INFO);
    }

    /**
     * 首页打开：刷新用户信息（正在刷新时不重复）
     */
    public static void sendToggleAction() {
        send(ACTION_TOGGLE);
    }

    private static void send(String action) {
        // Uses the application context, so it can be called without an activity.
        Context context = MyApplication.appContext;
        Intent intent = new Intent(context, MyService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START, PERSONAL_INFO and TOGGLE are handled the same way; each only calls loadUserInfo.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopSelf();
        } else {
            loadUserInfo();
        }
        // If the process is killed, the service is not recreated until the next start call.
        return START_NOT_STICKY;
    }

    private void loadUserInfo() {
        // Returns early while a request is pending or when no user is logged in; for example, a
        // TOGGLE that arrives mid-request is dropped rather than queued.
        if (loading || !UserManager.getInstance(this).isLogin()) {
            return;
        }
        loading = true;
        new HttpClient().post(ApiConstants.USER_INFO_URL, new HashMap<String, String>(),
                new ResponseCallback<StringDataBean>() {
                    @Override
                    public void onSuccess(StringDataBean value) {
                        // The flag is cleared on both success and error, so the next start can
                        // refresh again.
                        loading = false;
                        // Only a successful reply updates the user and posts the event.
                        if (value != null && value.isSuccess()) {
                            UserManager.getInstance(MyService.this).updateUser(value.getData());
                            EventBus.getDefault().post(EVENT_USER_INFO);
                        }
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        loading = false;
                    }
                });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
