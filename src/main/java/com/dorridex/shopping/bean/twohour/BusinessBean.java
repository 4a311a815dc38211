/*
 * Describes one merchant in the two-hour mall or takeaway list: id, name, opening and closing
 * times, logo image, address and distance, all as strings that default to empty.
 */
package com.dorridex.shopping.bean.twohour;

import com.dorridex.shopping.bean.BaseBean;

/**
 * 两小时商城 / 外卖的商家，distance 为距收货地址的距离（已格式化）
 */
public class BusinessBean extends BaseBean {
    private String merchantId = "";
    private String merchantName = "";
    private String openTime = "";
    private String closeTime = "";
    private String logoImgUrl = "";
    private String address = "";
    /**
     * Display text, so sorting or comparing by distance would need parsing first.
     */
    private String distance = "";

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getLogoImgUrl() {
        return logoImgUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }
}
