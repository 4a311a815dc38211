/*
 * Holds one banner entry: a type code, a content string and a picture URL, all empty by default.
 * The static adType_0 to adType_5 strings list the codes "0" to "5" for use as adType values.
 */
package com.dorridex.shopping.bean;

/**
 * 广告条
 */
public class AdItem {
    public static String adType_0 = "0";//正常
    public static String adType_1 = "1";//商品
    public static String adType_2 = "2";//有分类商品
    public static String adType_3 = "3";//优惠券
    public static String adType_4 = "4";//店铺
    public static String adType_5 = "5";//网页


    private String adType = "";//条目类型
    private String adContent = "";//数据

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdContent() {
        return adContent;
    }

    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }

    private String adPicUrl = "";

    public String getAdPicUrl() {
        return adPicUrl;
    }

    public void setAdPicUrl(String adPicUrl) {
        this.adPicUrl = adPicUrl;
    }


}
