package com.dorridex.shopping.activity.presenter;

import android.text.TextUtils;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.BindCardView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.HashMap;

/**
 * 卡片：申请新卡；绑定已有的卡（先发短信验证码，再校验验证码）
 */
public class BindCardPresenter extends BasePresenter {

    /**
     * 申请新卡
     */
    public void bindCard(String name, String idNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("idNumber", idNumber);
        send(ApiConstants.CARD_APPLY, params, false);
    }

    /**
     * 绑卡第一步：校验卡片信息并发送验证码
     */
    public void submitCardInfo(String name, String idNumber, String cardNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("idNumber", idNumber);
        params.put("cardNo", cardNo);
        send(ApiConstants.CARD_BIND_SMS, params, true);
    }

    /**
     * 绑卡第二步：校验验证码
     */
    public void submitVerifyCode(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        send(ApiConstants.CARD_BIND, params, false);
    }

    private void send(String url, HashMap<String, String> params, final boolean sms) {
        view.showLoading();
        ((BindCardView) view).onLoading(true);
        post(url, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                view.hideLoading();
                ((BindCardView) view).onLoading(false);
                if (!bean.isSuccess() && !TextUtils.isEmpty(bean.getDescription())) {
                    view.showToast(bean.getDescription());
                }
                if (sms) {
                    ((BindCardView) view).onSmsSent(bean.isSuccess());
                } else {
                    ((BindCardView) view).onBindResult(bean.isSuccess());
                }
            }
        });
    }
}
