/*
 * Order record shared by several business types, told apart by busiType. Amounts and times are
 * strings, and the goods lines are a list of OrderSubBean. Only orderNo and reqPrice have setters;
 * every other field is read-only.
 */
package com.dorridex.shopping.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 订单（团餐、两小时、外卖、跑腿），金额单位为分
 */
public class OrderBean extends BaseBean {
    private String orderNo = "";
    private String busiType = ""; // TC 团餐，TWO_HOURS 两小时，RUN 跑腿，其他为外卖
    private String merchantId = "";
    private String merchantName = "";
    private String status = "";
    /**
     * Amounts are cent strings, so reqPrice "1250" means 12.50; parse before adding freight.
     */
    private String reqPrice = ""; // 应付金额
    private String freight = ""; // 配送费
    /**
     * Millisecond values exceed the int range, so parse this string as a long.
     */
    private String createTime = ""; // 下单时间（毫秒）
    private String orderRemark = "";
    /**
     * Gson fills this list from either a "lines" or a "goods" key, so both response shapes reach
     * the same field. If neither key is present, it stays the empty list created here rather than
     * null.
     */
    @SerializedName(value = "lines", alternate = {"goods"})
    private ArrayList<OrderSubBean> lines = new ArrayList<OrderSubBean>();

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getBusiType() {
        return busiType;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getStatus() {
        return status;
    }

    public String getReqPrice() {
        return reqPrice;
    }

    public void setReqPrice(String reqPrice) {
        this.reqPrice = reqPrice;
    }

    public String getFreight() {
        return freight;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOrderRemark() {
        return orderRemark;
    }

    /**
     * Returns the live list, so changes made through it change this order.
     */
    public ArrayList<OrderSubBean> getLines() {
        return lines;
    }
}
