package com.dorridex.shopping.activity.view;

/**
 * 余额和积分（RechargeBalancePresenter）
 */
public interface MineView {

    /**
     * @param balance 余额（分）
     * @param points  积分
     */
    void showBalance(float balance, long points);
}
