package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.StringDataBean;

/**
 * 登录、找回密码（旧版接口）的界面
 */
public interface LoginView {

    /**
     * 验证码请求已返回
     */
    void onDataReceived(StringDataBean bean);

    /**
     * 登录结果
     */
    void onResult(Object result);

    /**
     * 验证码校验通过
     */
    void onCodeVerified(StringDataBean bean);
}
