/*
 * Callbacks for recharging: the list of amount options, then whether WeChat prepay succeeded,
 * along with its parameters.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.RechargeMoneyBean;
import com.dorridex.shopping.bean.WeixinPayInfo;

import java.util.ArrayList;

/**
 * 充值：金额选项和微信支付下单结果
 */
public interface RechargePayView {

    void showMoneyList(ArrayList<RechargeMoneyBean> moneyList);

    void onWeixinPrepared(boolean success, WeixinPayInfo payInfo);
}
