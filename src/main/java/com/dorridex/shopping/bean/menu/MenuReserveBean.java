/*
 * Holds SKU, goods and price string fields, each starting empty rather than null, plus one
 * MenuClassBean reference; it extends BaseBean and has only getters and setters.
 */
package com.dorridex.shopping.bean.menu;

import com.dorridex.shopping.bean.BaseBean;
import com.dorridex.shopping.bean.MenuClassBean;

public class MenuReserveBean extends BaseBean {
	private String skuCode = "";
	private String goodsUrl = "";
	private String skuName = "";
	private String reserveGoodsId="";
	/**
	 * Price and sales volume are stored as text, and nothing here parses or checks them.
	 */
	private String salePrice = "";
	private String salesVolume = "";

	/**
	 * Unlike the string fields this starts null, so readers of getMenuClassBean must handle a
	 * missing value.
	 */
	private MenuClassBean menuClassBean =null;
	

	public String getSkuCode() {
		return skuCode;
	}

	public void setSkuCode(String skuCode) {
		this.skuCode = skuCode;
	}

	public String getGoodsUrl() {
		return goodsUrl;
	}

	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public String getReserveGoodsId() {
		return reserveGoodsId;
	}

	public void setReserveGoodsId(String reserveGoodsId) {
		this.reserveGoodsId = reserveGoodsId;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getSalesVolume() {
		return salesVolume;
	}

	public void setSalesVolume(String salesVolume) {
		this.salesVolume = salesVolume;
	}

	public MenuClassBean getMenuClassBean() {
		return menuClassBean;
	}

	public void setMenuClassBean(MenuClassBean menuClassBean) {
		this.menuClassBean = menuClassBean;
	}

}
