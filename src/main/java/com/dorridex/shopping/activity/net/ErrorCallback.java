package com.dorridex.shopping.activity.net;

/**
 * 请求失败（网络不通、服务端错误）的回调，在主线程执行
 */
public interface ErrorCallback {
    void onError(int errorCode, String errorMessage);
}
