/*
 * Recharge option whose amounts are cent strings; reqAmount "10000" with giveAmount "1000" is a
 * 100.00 top-up with 10.00 given, 110.00 in all.
 */
package com.dorridex.shopping.bean;

/**
 * 充值金额选项（金额为分），selected 只在界面上使用
 */
public class RechargeMoneyBean extends BaseBean {
    private String rechargeTypeId = "";
    private String reqAmount = ""; // 充值金额
    private String giveAmount = ""; // 赠送金额
    /**
     * transient keeps this flag out of Java serialization and out of Gson by default, so a freshly
     * read option starts unselected.
     */
    private transient boolean selected;

    public String getRechargeTypeId() {
        return rechargeTypeId;
    }

    public String getReqAmount() {
        return reqAmount;
    }

    public String getGiveAmount() {
        return giveAmount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
