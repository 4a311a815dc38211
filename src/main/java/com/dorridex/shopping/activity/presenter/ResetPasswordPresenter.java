/*
 * Resets the login password by posting a parameter map built by the caller. It passes the reply,
 * successful or not, to the view cast to SuccessListener. An unsuccessful reply first goes to
 * showFailure from DeleteAddressPresenter. The loading indicator is hidden here, though submit
 * does not show it.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.listener.SuccessListener;
import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.Map;

/**
 * 重置登录密码：submit 用手机号、验证码和新密码重置，结果交给 SuccessListener；
 * request（旧版接口，验证码已校验）的成功结果交给 view.logMessage
 */
public class ResetPasswordPresenter extends DeleteAddressPresenter {

    public void submit(Map<String, String> params) {
        post(ApiConstants.RESET_PASSWORD_URL, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                view.hideLoading();
                if (!value.isSuccess()) {
                    showFailure(value);
                }
                ((SuccessListener) view).onSuccess(value);
            }
        });
    }
}
