/*
 * Callbacks for one order's detail and for the outcome of a refund request.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.twohour.OrderDetailBeanTW;

/**
 * 订单详情和退款申请的结果
 */
public interface OrderActionView {

    void showOrderDetail(OrderDetailBeanTW detail);

    void onRefundResult(boolean success);
}
