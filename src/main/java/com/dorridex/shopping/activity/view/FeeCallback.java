/*
 * Callback invoked once an order is submitted, carrying the server's result string.
 */
package com.dorridex.shopping.activity.view;

/**
 * 订单提交结果：要支付的订单号，无需支付时为空
 */
public interface FeeCallback {

    void onOrderSubmitted(String result);
}
