/*
 * Loads an order's detail, decoded into OrderDetailBeanTW for an OrderActionView, and posts refund
 * requests. loadDetail takes the URL as an argument. That lets subclasses such as
 * ErrandsDetailPresenter reuse the same request and parsing against another endpoint.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.OrderActionView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.twohour.OrderDetailBeanTW;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 两小时商城 / 外卖订单的详情和退款申请
 */
public class OrderDetailPresenter extends BasePresenter {

    /**
     * Overridden by ErrandsDetailPresenter; this default targets the two-hour order detail
     * endpoint.
     */
    public void loadOrderDetail(String orderId) {
        loadDetail(ApiConstants.TWO_HOUR_ORDER_DETAIL, orderId);
    }

    /**
     * Package-private so same-package subclasses can call it; the order id is the only parameter
     * sent.
     */
    void loadDetail(String url, String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        get(url, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                if (value.isSuccess()) {
                    ((OrderActionView) view).showOrderDetail(new Gson().fromJson(value.getData(), OrderDetailBeanTW.class));
                } else {
                    view.showToast(value.getDescription());
                }
            }
        });
    }

    public void applyRefund(String orderNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        // Loading is shown before the post and cleared first in the callback, on both outcomes.
        view.showLoading();
        post(ApiConstants.ORDER_REFUND, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                view.hideLoading();
                // onRefundResult is only ever called with true. A failure produces a toast and no
                // refund callback.
                if (value.isSuccess()) {
                    ((OrderActionView) view).onRefundResult(true);
                } else {
                    view.showToast(value.getDescription());
                }
            }
        });
    }
}
