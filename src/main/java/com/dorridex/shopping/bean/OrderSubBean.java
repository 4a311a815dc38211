/*
 * Read-only order line. Price and count are strings, so price "350" with count "2" gives a line
 * total of 700 cents, or 7.00, once both are parsed.
 */
package com.dorridex.shopping.bean;

/**
 * 订单中的一行商品，价格以分为单位
 */
public class OrderSubBean extends BaseBean {
    private String goodsId = "";
    private String skuName = "";
    private String goodsUrl = "";
    private String goodsSellPrice = "";
    private String buyNum = "";

    public String getSkuName() {
        return skuName;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public String getGoodsSellPrice() {
        return goodsSellPrice;
    }

    public String getBuyNum() {
        return buyNum;
    }
}
