/*
 * Callback delivering the coupon list from which the wallet shows its counts.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.YhjBean;

import java.util.ArrayList;

/**
 * 钱包：预约券剩余数量
 */
public interface WalletView {

    void showYuyueCounts(ArrayList<YhjBean> coupons);
}
