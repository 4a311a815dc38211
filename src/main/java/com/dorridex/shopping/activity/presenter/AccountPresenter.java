package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.LoginView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.HashMap;

/**
 * 账户验证码：发送（结果交给 onDataReceived）和校验（通过时 onCodeVerified）
 */
public class AccountPresenter extends DeleteAddressPresenter {

    public void sendSmsCode(String phone, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNo", phone);
        params.put("type", type);
        post(ApiConstants.SMS_CODE_URL + "/phoneNumber", params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                if (!value.isSuccess()) {
                    showFailure(value);
                }
                ((LoginView) view).onDataReceived(value);
            }
        });
    }

    public void verifyCode(String phone, String code, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNo", phone);
        params.put("smsCode", code);
        params.put("type", type);
        post(ApiConstants.SMS_VERIFY_URL, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                view.hideLoading();
                if (value.isSuccess()) {
                    ((LoginView) view).onCodeVerified(value);
                } else {
                    showFailure(value);
                    ((LoginView) view).onDataReceived(value);
                }
            }
        });
    }
}
