/*
 * Loads the recharge amount options and creates a WeChat-paid recharge order for the chosen
 * option. loadMoneyList parses the data array into RechargeMoneyBean items for the view as a
 * RechargePayView, and does nothing on failure. requestWeixinPay posts the option id behind the
 * loading indicator and passes the parsed prepay info to onWeixinPrepared.
 */
package com.dorridex.shopping.activity.presenter;

import android.text.TextUtils;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.RechargePayView;
import com.dorridex.shopping.bean.RechargeMoneyBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.WeixinPayInfo;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 充值：金额选项，按选项生成微信支付的充值单
 */
public class RechargePayPresenter extends BasePresenter {

    public void loadMoneyList() {
        get(ApiConstants.RECHARGE_MONEY_LIST, null, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    ArrayList<RechargeMoneyBean> list = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<RechargeMoneyBean>>() {
                            }.getType());
                    ((RechargePayView) view).showMoneyList(list);
                }
            }
        });
    }

    public void requestWeixinPay(String rechargeTypeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rechargeTypeId", rechargeTypeId);
        view.showLoading();
        post(ApiConstants.RECHARGE_WEIXIN, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                view.hideLoading();
                // info stays null on failure, so onWeixinPrepared gets (false, null). Success is
                // judged by info being non-null, so a successful reply whose data Gson turns into
                // null is also reported as false.
                WeixinPayInfo info = null;
                if (bean.isSuccess()) {
                    info = new Gson().fromJson(bean.getData(), WeixinPayInfo.class);
                } else if (!TextUtils.isEmpty(bean.getDescription())) {
                    view.showToast(bean.getDescription());
                }
                ((RechargePayView) view).onWeixinPrepared(info != null, info);
            }
        });
    }
}
