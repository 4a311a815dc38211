package com.dorridex.shopping.activity.presenter;

/**
 * 验证码登录界面（LoginActivity1）的组件
 */
public class SimpleLoginPresenter extends BasePresenter {
}
