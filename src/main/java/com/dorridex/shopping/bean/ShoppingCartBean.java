/*
 * Cart group holding merchant, category, an off flag and a date, plus a select flag and the lines
 * that belong to it. The strings start empty and skuList starts as an empty list, so a new group
 * can be iterated without a null check.
 */
package com.dorridex.shopping.bean;

import java.util.ArrayList;

/**
 * 购物车中的一组：同一商家、同一分类（和日期）的商品
 */
public class ShoppingCartBean extends BaseBean {

    private String merchantId = "";
    private String merchantName = "";
    private String categoryCode = "";
    private String categoryName = "";
    /**
     * isOff is a string flag, not a boolean, so test it by comparing its value.
     */
    private String isOff = "";
    private String showDate = "";
    /**
     * Group-level flag; nothing in this class keeps it in step with the select flags of the lines
     * in skuList, so callers must do that.
     */
    private boolean select = false;
    private ArrayList<ShoppingCartSubBean> skuList = new ArrayList<ShoppingCartSubBean>();

    /**
     * Returns the live list, so adding or removing through it changes this group directly.
     */
    public ArrayList<ShoppingCartSubBean> getSkuList() {
        return skuList;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getIsOff() {
        return isOff;
    }

    public void setIsOff(String isOff) {
        this.isOff = isOff;
    }

    public String getShowDate() {
        return showDate;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }
}
