/*
 * Singleton bound to the application context that asks the server whether a newer version exists.
 * start posts the installed version code to the version endpoint. A successful reply with
 * non-empty data is parsed as an UpdateItem and opens UpdateActivity; errors and empty replies are
 * ignored.
 */
package com.dorridex.shopping.function.startup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dorridex.shopping.activity.net.ErrorCallback;
import com.dorridex.shopping.activity.net.HttpClient;
import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.ui.login.UpdateActivity;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.UpdateItem;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 启动任务：检查新版本，有新版本时打开更新提示（UpdateActivity）
 */
public class StartupManager {

    private static StartupManager instance;

    private final Context context;

    private StartupManager(Context context) {
        // Only the application context is kept, so the instance holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized StartupManager getInstance(Context context) {
        // A new instance is made when the caller's application context differs from the stored
        // one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new StartupManager(context);
        }
        return instance;
    }

    public void start() {
        HashMap<String, String> params = new HashMap<>();
        params.put("versionCode", String.valueOf(versionCode()));
        new HttpClient().post(ApiConstants.APP_VERSION_URL, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                // Non-empty data is taken as the sign that an update exists.
                if (value != null && value.isSuccess() && !TextUtils.isEmpty(value.getData())) {
                    UpdateActivity.start(context, new Gson().fromJson(value.getData(), UpdateItem.class));
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Reads this app's versionCode from the package manager, or returns 0 if the lookup fails.
     */
    private int versionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
