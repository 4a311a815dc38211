package com.dorridex.shopping.activity.ui;

/**
 * 首页中能处理 onNewIntent 传入的 action（不是 tab id 时）的 Fragment
 */
public interface ActionHandler {

    void handleAction(int action);
}
