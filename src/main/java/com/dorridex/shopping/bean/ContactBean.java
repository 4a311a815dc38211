/*
 * Read-only delivery-contact record with getters only. The coordinates are kept as strings next to
 * the map address and the detail text.
 */
package com.dorridex.shopping.bean;

/**
 * 收货地址（联系人）。字段都不为 null，默认地址 defaultFlag 为 "YES"
 */
public class ContactBean extends BaseBean {
    private String deliveryAddressId = "";
    private String addressee = "";
    private String phoneNo = "";
    private String mapAddress = "";
    private String addressDetail = "";
    /**
     * Starts as "NO", so an entry counts as non-default unless the data says "YES". Compare it
     * with equals, because these are strings.
     */
    private String defaultFlag = "NO";
    /**
     * Coordinates are strings and stay empty when missing; check for empty before parsing them
     * into numbers.
     */
    private String latitude = "";
    private String longitude = "";

    public String getDeliveryAddressId() {
        return deliveryAddressId;
    }

    public String getAddressee() {
        return addressee;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getMapAddress() {
        return mapAddress;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
