package com.dorridex.shopping.activity.listener;

import com.dorridex.shopping.bean.StringDataBean;

/**
 * 获取短信验证码的结果
 */
public interface ResultListener {

    void onEmpty();

    /**
     * 验证码请求的结果（成功或失败，失败时 getDescription 为原因）
     */
    void onSmsResult(StringDataBean result);
}
