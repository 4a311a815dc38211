/*
 * A DataBean whose payload is a single string, read and written through getData and setData.
 */
package com.dorridex.shopping.bean;

/**
 * 返回结果中包含的的服务端数据类(数据为字符串)
 */
public class StringDataBean extends DataBean {

	private String returnObject;

	public String getData() {
		return returnObject;
	}

	public void setData(String returnObject) {
		this.returnObject = returnObject;
	}


}
