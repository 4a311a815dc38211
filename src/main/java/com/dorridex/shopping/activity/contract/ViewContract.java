package com.dorridex.shopping.activity.contract;

import android.content.Context;

/**
 * 视图契约：界面（Activity、Fragment）向组件（presenter）提供的操作
 */
public interface ViewContract {

    void showLoading();

    void hideLoading();

    void showToast(String message);

    Context getContext();

    /**
     * 通用的请求结果回调，presenter 把结果（多为 StringDataBean）交给界面
     */
    void logMessage(Object message);

    void onLoadStart();

    void onLoadEnd();
}
