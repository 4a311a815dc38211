/*
 * Sends an SMS verification code of a given type to a phone number at a URL supplied by the
 * caller. It hands the raw reply to the view's onSmsResult as a ResultListener without checking
 * success here. submitPhone makes no request: it builds a successful reply holding the phone
 * number and gives it to the view as a ForgetPwdView.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.listener.ResultListener;
import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.ForgetPwdView;
import com.dorridex.shopping.bean.StringDataBean;

import java.util.HashMap;

/**
 * 短信验证码：向手机号发送某一用途（type）的验证码，结果交给界面的 onSmsResult
 */
public class SmsCodePresenter extends BasePresenter {

    public void sendSmsCode(String url, String phone, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phoneNo", phone);
        params.put("type", type);
        post(url, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                view.hideLoading();
                ((ResultListener) view).onSmsResult(value);
            }
        });
    }

    /**
     * 找回密码：手机号已填好，交给界面去发送验证码（onCodeResend）
     */
    public void submitPhone(String phone, String code) {
        // The bean is built locally, and only its return code and data are set.
        StringDataBean bean = new StringDataBean();
        bean.setReturnCode(StringDataBean.RESPONSE_CODE_SCUESS);
        bean.setData(phone);
        ((ForgetPwdView) view).onCodeResend(bean);
    }
}
