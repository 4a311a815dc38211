/*
 * Read-only bill record: every field has a getter and none has a setter, and the string fields
 * start empty.
 */
package com.dorridex.shopping.bean;

/**
 * 账单：amount 为带符号的金额（分），负数为支出
 */
public class BillBean extends BaseBean {
    private String billId = "";
    private String accountCode = "";
    private String accountName = "";
    /**
     * Kept as a string, so parse it before doing arithmetic; "-1500" is an outgoing 15.00.
     */
    private String amount = "";
    private String title = "";
    /**
     * createTime stays 0 when the data carries no value.
     */
    private long createTime;

    public String getBillId() {
        return billId;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAmount() {
        return amount;
    }

    public String getTitle() {
        return title;
    }

    public long getCreateTime() {
        return createTime;
    }
}
