/*
 * Pays a merchant by scanned code with the chosen pay type and an amount in yuan. pay posts the
 * three values behind the loading indicator. When a reply arrives it reports the outcome through
 * the view's onPayFinished as a PayView, toasting the server's description first if it failed.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.PayView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.HashMap;

/**
 * 扫码向商家付款
 */
public class QrcodePresenter extends BasePresenter {

    /**
     * @param amount 金额（元，最多两位小数）
     */
    public void pay(String merchantId, String payType, String amount) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("merchantId", merchantId);
        params.put("payType", payType);
        params.put("amount", amount);
        view.showLoading();
        post(ApiConstants.QRCODE_PAY, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                view.hideLoading();
                // The toast comes before onPayFinished, and onPayFinished runs for both outcomes.
                if (!bean.isSuccess()) {
                    view.showToast(bean.getDescription());
                }
                ((PayView) view).onPayFinished(bean.isSuccess());
            }
        });
    }
}
