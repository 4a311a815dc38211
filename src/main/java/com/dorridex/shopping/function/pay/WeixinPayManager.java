/*
 * Lazily created singleton that hands server-generated prepay parameters to the WeChat SDK. pay
 * creates the API object for the app id in the payment info and keeps it. handleIntent then routes
 * WeChat's result intent through that same object, so pay must have run earlier in this process.
 */
package com.dorridex.shopping.function.pay;

import android.content.Intent;

import com.dorridex.shopping.MyApplication;
import com.dorridex.shopping.bean.WeixinPayInfo;
import com.dorridex.shopping.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：把服务端生成的预支付参数交给微信。结果由微信回调 WXPayEntryActivity，再经 EventBus（WeiXin）发给界面
 */
public class WeixinPayManager {

    private static WeixinPayManager instance;
    private IWXAPI api;

    public static synchronized WeixinPayManager getInstance() {
        if (instance == null) {
            instance = new WeixinPayManager();
        }
        return instance;
    }

    public void pay(WeixinPayInfo info) {
        // A new API object is created on each call, using the app id from the server data rather
        // than a fixed id.
        api = WXAPIFactory.createWXAPI(MyApplication.appContext, info.getAppid());
        // If WeChat is not installed, a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtil.show("您还没有安装微信");
            return;
        }
        // The app is registered under the same id before the request is sent.
        api.registerApp(info.getAppid());
        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.packageValue = info.getPackageValue();
        req.sign = info.getSign();
        api.sendReq(req);
    }

    /**
     * 处理微信回调的 Intent；还没有发起过支付时返回 false
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api != null && api.handleIntent(intent, handler);
    }
}
