/*
 * Read-only pair of pay type and account name, both empty strings when absent.
 */
package com.dorridex.shopping.bean;

/**
 * 扫码付款时可用的账户
 */
public class QrcodeCanUseBean extends BaseBean {

    private String payType = "";
    private String accountName = "";

    public String getPayType() {
        return payType;
    }

    public String getAccountName() {
        return accountName;
    }
}
