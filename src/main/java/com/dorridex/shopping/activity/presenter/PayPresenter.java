/*
 * Loads the coupons usable for a merchant's dishes before ordering and the payment methods offered
 * for an order, and submits payment for an order. Each method puts its parameters in a map, parses
 * the JSON text in the reply's data with Gson, and hands the result to the view cast to YhjView or
 * PayView. An unsuccessful reply has its description toasted. Only pay shows and hides the loading
 * indicator. It parses prepay data only when the chosen pay code is the WeChat code.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.PayView;
import com.dorridex.shopping.activity.view.YhjView;
import com.dorridex.shopping.bean.PayWayBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.WeixinPayInfo;
import com.dorridex.shopping.bean.YhjBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下单前的可用优惠券；订单的支付方式和支付
 */
public class PayPresenter extends BasePresenter {

    /**
     * 微信支付的支付方式编号
     */
    static final String WEIXIN = "64";

    /**
     * @param reserveGoodsIds 菜品 id 的 JSON 数组文本
     */
    public void loadCoupons(String merchantId, String reserveGoodsIds) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("merchantId", merchantId);
        params.put("reserveGoodsIds", reserveGoodsIds);
        get(ApiConstants.TC_COUPONS, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    // The data is JSON text for an array. The TypeToken carries the generic
                    // element type, so Gson builds YhjBean items instead of raw maps.
                    ArrayList<YhjBean> coupons = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<YhjBean>>() {
                            }.getType());
                    ((YhjView) view).onYhjLoaded(coupons);
                } else {
                    view.showToast(bean.getDescription());
                }
            }
        });
    }

    /**
     * @param orderNo 要支付的订单号
     */
    public void loadPayWays(String orderNo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderNo", orderNo);
        get(ApiConstants.PAY_WAYS, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    Gson gson = new Gson();
                    // The data is an object holding both an orderNo and a payWays array. The order
                    // number passed to showPayWays comes from this reply, not from the argument.
                    JsonObject data = gson.fromJson(bean.getData(), JsonObject.class);
                    // payWays is converted straight from the already parsed element, so the text
                    // is parsed only once.
                    ArrayList<PayWayBean> payWays = gson.fromJson(data.get("payWays"),
                            new TypeToken<ArrayList<PayWayBean>>() {
                            }.getType());
                    ((PayView) view).showPayWays(data.get("orderNo").getAsString(), payWays);
                } else {
                    view.showToast(bean.getDescription());
                }
            }
        });
    }

    /**
     * 用所选方式支付订单：账户支付由服务端直接扣款；微信支付返回预支付参数
     */
    public void pay(String orderNo, final String payCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderNo", orderNo);
        params.put("payCode", payCode);
        view.showLoading();
        post(ApiConstants.PAY_ORDER, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                view.hideLoading();
                // On failure the view still gets onPayInfoReceived(false, null) after the toast.
                // The return keeps the success path from running.
                if (!bean.isSuccess()) {
                    view.showToast(bean.getDescription());
                    ((PayView) view).onPayInfoReceived(false, null);
                    return;
                }
                // For account payment the server deducts the money itself, so info stays null and
                // a successful call passes (true, null). Only the code "64" has its data parsed as
                // WeChat prepay parameters.
                WeixinPayInfo info = null;
                if (WEIXIN.equals(payCode)) {
                    info = new Gson().fromJson(bean.getData(), WeixinPayInfo.class);
                }
                ((PayView) view).onPayInfoReceived(true, info);
            }
        });
    }
}
