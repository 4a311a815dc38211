/*
 * Requests a refund for a paid order. refund posts the order number behind the loading indicator
 * and has OrderPresenter.showFailure display the description on failure. It then reports the
 * result to the view as an OrderListView.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.OrderListView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.HashMap;

/**
 * 已支付订单退款
 */
public class RefundPresenter extends BasePresenter {

    public void refund(String orderNo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderNo", orderNo);
        view.showLoading();
        post(ApiConstants.ORDER_REFUND, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                view.hideLoading();
                // The failure message is shown before onRefundResult runs, and onRefundResult runs
                // in both cases.
                if (!bean.isSuccess()) {
                    OrderPresenter.showFailure(view, bean.getDescription());
                }
                ((OrderListView) view).onRefundResult(bean.isSuccess());
            }
        });
    }
}
