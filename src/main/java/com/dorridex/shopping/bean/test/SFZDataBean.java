/*
 * Extends DataBean with one SFZBean result that stays null until setResult is called.
 */
package com.dorridex.shopping.bean.test;

import com.dorridex.shopping.bean.DataBean;

public class SFZDataBean extends DataBean{
	SFZBean result =null;
		

	public SFZBean getResult() {
		return result;
	}

	public void setResult(SFZBean r) {
		this.result = r;
	}	
	
}
