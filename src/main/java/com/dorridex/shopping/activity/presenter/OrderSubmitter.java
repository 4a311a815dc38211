/*
 * Sends a two-hour mall or takeaway order to the server and passes the returned order number,
 * still to be paid, to the view. submit puts its six arguments in a form, shows the loading
 * indicator and posts it. When the reply arrives it hides the indicator, then either hands the
 * number to the view as a FeeCallback or toasts the server's description.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.FeeCallback;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.HashMap;

/**
 * 提交两小时商城 / 外卖订单（配送 SJ 或自提 ZT），结果为待支付的订单号
 */
public class OrderSubmitter extends BasePresenter {

    public void submit(String skuJson, String deliveryAddressId, String deliveryType, String orderRemark,
                       String busiType, String merchantId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("skuJson", skuJson);
        params.put("deliveryAddressId", deliveryAddressId);
        params.put("deliveryType", deliveryType);
        params.put("orderRemark", orderRemark);
        params.put("busiType", busiType);
        params.put("merchantId", merchantId);
        view.showLoading();
        post(ApiConstants.TWO_HOUR_ORDER_SUBMIT, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                view.hideLoading();
                // Only a successful reply reaches the FeeCallback cast, so the view must implement
                // that interface.
                if (value.isSuccess()) {
                    ((FeeCallback) view).onOrderSubmitted(value.getData());
                } else {
                    view.showToast(value.getDescription());
                }
            }
        });
    }
}
