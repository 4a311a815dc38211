/*
 * Callbacks for showing a confirmation title and reporting a refund outcome.
 */
package com.dorridex.shopping.activity.view;

/**
 * 订单列表：退款结果和操作失败的提示
 */
public interface OrderListView {

    void showConfirm(String title);

    void onRefundResult(boolean success);
}
