package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.activity.listener.ResultListener;

/**
 * 获取短信验证码的界面
 */
public interface SmsCodeView extends ResultListener {
}
