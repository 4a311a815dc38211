/*
 * Describes a payment method by code and display name and keeps a static registry, totalPays,
 * keyed by code. The static block fills it with five entries for COIN, HC, KF, WS and AP, the same
 * codes as the Code_ constants. getPayway maps only "COIN" to its label and returns an empty
 * string for any other code.
 */
package com.dorridex.shopping.bean;

import java.util.HashMap;

/**
 * 支付方式
 */
public class PayWayBean extends BaseBean {
	
	// 理发钱包
	public static final String Code_lifa = "HC";
	// 健身钱包
	public static final String Code_jianshen = "KF";
	// 账户余额
	public static final String Code_zhanghuyue = "COIN";
	// 白条钱包
	public static final String Code_baitiao = "WS";
	
	public static final String Code_jifen = "AP";
	
	public static HashMap<String, PayWayBean> totalPays = new HashMap<String, PayWayBean>();
	
	public static String getPayway(String paytype)
	{
		if ("COIN".equals(paytype))
		{
			return "账户余额";
		}
		return "";
	}
	
	/**
	 * Returns the shared registry instance, not a copy, after clearing its selection; an unknown
	 * code returns null.
	 */
	public static PayWayBean getPayWayBean(String code) {
		PayWayBean o = totalPays.get(code);
		if (o != null) {
			o.setSelect(false);
		}
		return o;

	}

	static {
		totalPays.put("COIN", new PayWayBean("COIN", "账户余额"));
		totalPays.put("HC", new PayWayBean("HC", "理发"));
		totalPays.put("KF", new PayWayBean("KF", "健身"));
		totalPays.put("WS", new PayWayBean("WS", "白条"));
		totalPays.put("AP", new PayWayBean("AP", "积分"));
	}

	public PayWayBean(String pay_code, String pay_name) {
		this.pay_code = pay_code;
		this.pay_name = pay_name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	private String pay_code = ""; // String 支付方式编号
	private String pay_name = ""; // String 支付方式
	/**
	 * value is not set by the constructor and stays empty until setValue is called.
	 */
	private String value = ""; // String 支付方式

	public String getPay_code() {
		return pay_code;
	}

	public void setPay_code(String pay_code) {
		this.pay_code = pay_code;
	}

	public String getPay_name() {
		return pay_name;
	}

	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}

	private boolean isSelect = false;
}
