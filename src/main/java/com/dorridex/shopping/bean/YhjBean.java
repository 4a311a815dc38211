/*
 * Holds four coupon fields as strings that start empty rather than null, on top of BaseBean, with
 * plain getters and setters; allowUseCount is text too, so any numeric use needs parsing by the
 * caller.
 */
package com.dorridex.shopping.bean;

public class YhjBean extends BaseBean {
	private String couponInfoId = "";
	private String couponName = "";
	private String categoryCode = "";
	private String allowUseCount = "";

	public String getCouponInfoId() {
		return couponInfoId;
	}

	public void setCouponInfoId(String couponInfoId) {
		this.couponInfoId = couponInfoId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getAllowUseCount() {
		return allowUseCount;
	}

	public void setAllowUseCount(String allowUseCount) {
		this.allowUseCount = allowUseCount;
	}

}
