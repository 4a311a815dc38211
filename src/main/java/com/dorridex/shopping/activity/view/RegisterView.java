/*
 * Callback receiving the server's reply bean after a registration request.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.StringDataBean;

/**
 * 注册界面
 */
public interface RegisterView {

    void onRegisterResult(StringDataBean bean);
}
