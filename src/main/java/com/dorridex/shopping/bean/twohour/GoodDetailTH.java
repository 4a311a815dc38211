/*
 * Holds the detail of one two-hour mall or takeaway product: its id, owning merchant, SKU code and
 * name, sales volume, price, description and image URL.
 */
package com.dorridex.shopping.bean.twohour;

import com.dorridex.shopping.bean.BaseBean;

/**
 * 两小时商城 / 外卖的商品详情。twoHoursGoodsId 与菜单中的 reserveGoodsId 相同，contentUrl 为 HTML 文本
 */
public class GoodDetailTH extends BaseBean {
    private String twoHoursGoodsId = "";
    private String merchantId = "";
    private String skuCode = "";
    private String skuName = "";
    private String salesVolume = "";
    /**
     * Price and sales volume are strings, so any arithmetic or sorting on them needs parsing
     * first.
     */
    private String salePrice = "";
    private String contentUrl = "";
    private String goodsUrl = "";

    public String getTwoHoursGoodsId() {
        return twoHoursGoodsId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public String getSkuName() {
        return skuName;
    }

    public String getSalesVolume() {
        return salesVolume;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }
}
