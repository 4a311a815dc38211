/*
 * Posts the caller's login parameters and forwards the whole reply bean to LoginView.onResult.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.LoginView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.Map;

/**
 * 登录（密码或短信验证码），结果交给 LoginView.onResult
 */
public class LoginPresenter extends BasePresenter {

    public void login(Map<String, String> params) {
        // No loading or toast handling happens here. onResult receives the bean on success and
        // failure alike and has to check isSuccess itself.
        post(ApiConstants.ACCOUNT_LOGIN_URL, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                ((LoginView) view).onResult(value);
            }
        });
    }
}
