/*
 * One cart line; only num and select can be changed, and the other fields are read-only.
 */
package com.dorridex.shopping.bean;

/**
 * 购物车中的一行商品，salePrice 以分为单位
 */
public class ShoppingCartSubBean extends BaseBean {

    private String skuId = "";
    private String reserveGoodsId = "";
    private String skuName = "";
    private String goodsUrl = "";
    /**
     * salePrice and num are both strings; the line total is their product after parsing, so "1200"
     * and "3" give 3600 cents.
     */
    private String salePrice = "";
    private String num = "";
    /**
     * Line-level selection, starting false.
     */
    private boolean select = false;

    public String getSkuId() {
        return skuId;
    }

    public String getReserveGoodsId() {
        return reserveGoodsId;
    }

    public String getSkuName() {
        return skuName;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getNum() {
        return num;
    }

    /**
     * Since num is a string, a count change means parse, add, then write back, so "3" becomes "4".
     */
    public void setNum(String num) {
        this.num = num;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
