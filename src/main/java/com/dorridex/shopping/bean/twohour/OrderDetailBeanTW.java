/*
 * Extends OrderBean with a delivery type string, a DeliveryInfo object that starts null, and a
 * list of image strings.
 */
package com.dorridex.shopping.bean.twohour;

import com.dorridex.shopping.bean.OrderBean;

import java.util.ArrayList;

public class OrderDetailBeanTW extends OrderBean { 
	private String deliveryType = "";
	private DeliveryInfo deliveryInfoDto = null;
	private ArrayList<String> imgs = new ArrayList<String>();

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public DeliveryInfo getDeliveryInfoDto() {
		return deliveryInfoDto;
	}

	public void setDeliveryInfoDto(DeliveryInfo deliveryInfoDto) {
		this.deliveryInfoDto = deliveryInfoDto;
	}

	/**
	 * The attachment accessors read and replace the imgs list itself, so setting null makes this
	 * getter return null.
	 */
	public ArrayList<String> getAttachmentDtos() {
		return imgs;
	}

	public void setAttachmentDtos(ArrayList<String> imgs) {
		this.imgs = imgs;
	}

}
