/*
 * Read-only merchant record; every field starts as an empty string and is exposed through a getter
 * only.
 */
package com.dorridex.shopping.bean;

/**
 * 商家：名称、logo、电话、地址、坐标、距离和营业时间
 */
public class MerchantBean extends BaseBean {

    private String merchantId = "";
    private String merchantName = "";
    private String logoImgUrl = "";
    private String phoneNo = "";
    private String address = "";
    /**
     * Coordinates and distance are strings, so convert them before comparing or sorting; string
     * order puts "10" before "9".
     */
    private String latitude = "";
    private String longitude = "";
    private String distance = "";
    /**
     * Opening and closing times are raw strings in whatever format the data supplies.
     */
    private String openTime = "";
    private String closeTime = "";

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getLogoImgUrl() {
        return logoImgUrl;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }
}
