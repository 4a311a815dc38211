/*
 * Holds an order's delivery contact, namely recipient, phone number and detailed address, each
 * defaulting to an empty string.
 */
package com.dorridex.shopping.bean.twohour;

import com.dorridex.shopping.bean.BaseBean;

/**
 * 订单的收货信息
 */
public class DeliveryInfo extends BaseBean {
    private String addressee = "";
    private String phoneNo = "";
    private String addressDetail = "";

    public String getAddressee() {
        return addressee;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getAddressDetail() {
        return addressDetail;
    }
}
