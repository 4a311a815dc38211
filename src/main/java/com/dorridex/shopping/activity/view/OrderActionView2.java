/*
 * Callbacks for order handling: a page of orders with counters, and one success flag shared by
 * cancel, confirm and refund. goPay carries the order number and bean for a payment.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.OrderBean;

import java.util.ArrayList;

/**
 * 订单操作（OrderPresenter）：分页列表、取消/确认/退款结果、去支付
 */
public interface OrderActionView2 {

    void showOrders(int page, int totalPage, ArrayList<OrderBean> orders);

    /**
     * 订单状态已改变（取消、确认、退款）
     */
    void onStatusChanged(boolean success);

    /**
     * 去支付，orderNo 交给 PayActivity
     */
    void goPay(String orderNo, OrderBean orderBean);
}
