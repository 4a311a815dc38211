package com.dorridex.shopping.activity.ui;

/**
 * 首页 Fragment 的状态回调
 */
public interface FragmentCallback {

    /**
     * 请求超时（毫秒）
     */
    int getTimeout();

    /**
     * Fragment 加入或移出界面
     */
    void onStatusChanged(boolean isAdded);
}
