package com.dorridex.shopping.activity.component;

import com.dorridex.shopping.activity.contract.ViewContract;

/**
 * 依附在界面上的组件（presenter），随界面绑定、解绑和取消
 */
public interface ActivityComponent {

    void attachView(ViewContract view);

    void detachView();

    /**
     * 取消进行中的请求
     */
    void cancel();
}
