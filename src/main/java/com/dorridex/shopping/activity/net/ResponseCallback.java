package com.dorridex.shopping.activity.net;

/**
 * 请求成功（收到服务端的返回结果）的回调，在主线程执行
 */
public interface ResponseCallback<T> {
    void onSuccess(T value);
}
