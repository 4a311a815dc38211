/*
 * Reuses OrderDetailPresenter's detail request and parsing, pointed at the errands detail endpoint
 * instead of the two-hour one.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.config.api.ApiConstants;

/**
 * 跑腿订单详情（附件图片在 imgs 中）
 */
public class ErrandsDetailPresenter extends OrderDetailPresenter {

    @Override
    public void loadOrderDetail(String orderId) {
        loadDetail(ApiConstants.ERRANDS_DETAIL, orderId);
    }
}
