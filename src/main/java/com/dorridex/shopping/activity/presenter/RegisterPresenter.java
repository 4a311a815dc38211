/*
 * Registers a user with a parameter map built by the caller and hands the whole reply to the view
 * as a RegisterView. It uses showFailure from DeleteAddressPresenter for an unsuccessful reply. It
 * then passes the reply on whether or not it succeeded.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.RegisterView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.Map;

/**
 * 注册：手机号、验证码和密码，结果交给 RegisterView
 */
public class RegisterPresenter extends DeleteAddressPresenter {

    public void register(Map<String, String> params) {
        post(ApiConstants.REGISTER_URL, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                view.hideLoading();
                if (!value.isSuccess()) {
                    showFailure(value);
                }
                ((RegisterView) view).onRegisterResult(value);
            }
        });
    }
}
