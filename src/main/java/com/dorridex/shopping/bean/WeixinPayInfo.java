/*
 * Read-only WeChat prepay parameters with getters only; every field, timestamp included, is a
 * string that starts empty.
 */
package com.dorridex.shopping.bean;

/**
 * 微信支付的预支付参数，由服务端生成
 */
public class WeixinPayInfo extends BaseBean {

    private String appid = "";
    private String partnerid = "";
    private String prepayid = "";
    private String noncestr = "";
    /**
     * timestamp is a string rather than a number, so no conversion is needed to pass it on as
     * text.
     */
    private String timestamp = "";
    /**
     * Holds the pay request's package parameter; package is a reserved word in Java and cannot
     * name a field.
     */
    private String packageValue = "";
    private String sign = "";

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
