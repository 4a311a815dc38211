/*
 * Callbacks for the pay flow: trade data with the available pay ways, whether the pay request
 * succeeded, and the final outcome through onPayFinished.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.PayWayBean;
import com.dorridex.shopping.bean.WeixinPayInfo;

import java.util.ArrayList;

/**
 * 支付：支付方式、支付结果、微信预支付参数
 */
public interface PayView {

    void showPayWays(String tradeData, ArrayList<PayWayBean> payWays);

    void onPayFinished(boolean success);

    /**
     * 支付请求成功；微信支付时 info 为预支付参数，其他方式为 null
     */
    void onPayInfoReceived(boolean success, WeixinPayInfo info);
}
