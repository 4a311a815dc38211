/*
 * Holds one order record, made Serializable through BaseBean: ids, prices, description, times,
 * status, merchant and category data, coupon ids and freight. All of these are kept as strings
 * that default to empty, and none is parsed or checked here. Attachments are stored as a list of
 * inner AttachmentDto objects, each with a type and a URL. getAttachmentDtos flattens that list
 * into plain URLs and reuses one internal list as its result.
 */
package com.dorridex.shopping.bean;

import java.util.ArrayList;

public class ErrandsBean extends BaseBean {
  
	//订单ID
    private String orderHeadId = "";
    //"用户ID"
    private String userId = "";
    //"订单流水号"
    private String orderNo = "";
    //"订单原价"
    private String orgPrice = "";
    //"要求价格"
    private String reqPrice = "";
    //"订单简述"
    private String orderDescr = "";
    //"备注"
    private String orderRemark = "";
    //"付款时间"
    private String paySuccessTime = "";
    //"创建时间"
    private String createTime = "";
    //"使用时间"
    private String useTime = "";
    //"允许使用的时间"
    private String allowUseTime = "";
    //"订单状态(1已下单,2已付款,3已完成,4已取消,5已关闭,6订单过期)"
    private String status = "";
    //"商户标识"
    private String merchantId = "";
    //"商户名称"
    private String merchantName = "";
    //"分类名称"
    private String categoryName = "";
    //"分类code"
    private String categoryCode = "";
    //"使用的优惠券"
    private String useCouponIds = "";
    //"运费"
    private String freight = "";
    //"自动完成时间"
    private String autoFinishTime = "";
    //"自动关闭时间"
    private String autoCloseTime = "";
    /**
     * Result buffer for getAttachmentDtos; no setter writes it, and it is rebuilt from
     * attachmentDtos on every call.
     */
    private ArrayList<String> attachmentImgs = new ArrayList<>(); //附件
    /**
     * Source list of attachments; setAttachmentDtos replaces this reference instead of copying
     * entries.
     */
    private ArrayList<AttachmentDto> attachmentDtos = new ArrayList<>(); //附件


    public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	//订单ID
    public String getOrderHeadId() {
        return orderHeadId;
    }

    public void setOrderHeadId(String orderHeadId) {
        this.orderHeadId = orderHeadId;
    }

    //"用户ID"
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    //"订单流水号"
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    //"订单原价"
    public String getOrgPrice() {
        return orgPrice;
    }

    public void setOrgPrice(String orgPrice) {
        this.orgPrice = orgPrice;
    }

    //"要求价格"
    public String getReqPrice() {
        return reqPrice;
    }

    public void setReqPrice(String reqPrice) {
        this.reqPrice = reqPrice;
    }

    //"订单简述"
    public String getOrderDescr() {
        return orderDescr;
    }

    public void setOrderDescr(String orderDescr) {
        this.orderDescr = orderDescr;
    }

    //"备注"
    public String getOrderRemark() {
        return orderRemark;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    //"付款时间"
    public String getPaySuccessTime() {
        return paySuccessTime;
    }

    public void setPaySuccessTime(String paySuccessTime) {
        this.paySuccessTime = paySuccessTime;
    }

    //"使用时间"
    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    //"允许使用的时间"
    public String getAllowUseTime() {
        return allowUseTime;
    }

    public void setAllowUseTime(String allowUseTime) {
        this.allowUseTime = allowUseTime;
    }

    //"订单状态(1已下单,2已付款,3已完成,4已取消,5已关闭,6订单过期)"
    public String getStatus() {
        return status;
    }

    /**
     * Any string is accepted; the status codes 1 to 6 listed above are not checked here.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    //"商户标识"
    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    //"商户名称"
    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    //"分类名称"
    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    //"分类code"
    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    //"使用的优惠券"
    public String getUseCouponIds() {
        return useCouponIds;
    }

    public void setUseCouponIds(String useCouponIds) {
        this.useCouponIds = useCouponIds;
    }

    //"运费"
    public String getFreight() {
        return freight;
    }

    /**
     * Freight is stored as text like the prices, with no parsing in this class.
     */
    public void setFreight(String freight) {
        this.freight = freight;
    }

    //"自动完成时间"
    public String getAutoFinishTime() {
        return autoFinishTime;
    }

    public void setAutoFinishTime(String autoFinishTime) {
        this.autoFinishTime = autoFinishTime;
    }

    //"自动关闭时间"
    public String getAutoCloseTime() {
        return autoCloseTime;
    }

    public void setAutoCloseTime(String autoCloseTime) {
        this.autoCloseTime = autoCloseTime;
    }

    /**
     * Returns the attachment URLs, not the AttachmentDto objects: two entries with URLs a and b
     * yield [a, b]. The same list object is returned each time, so a later call clears and refills
     * a list a caller may still hold.
     */
    public ArrayList<String> getAttachmentDtos() {
        // Clearing first keeps URLs from an earlier call from being repeated.
        attachmentImgs.clear();
        for (AttachmentDto dto:attachmentDtos){
            attachmentImgs.add(dto.getAttachmentUrl());
        }
        return attachmentImgs;
    }

    /**
     * The getter iterates this list, so it needs a non-null list.
     */
    public void setAttachmentDtos(ArrayList<AttachmentDto> attachmentDtos) {
        this.attachmentDtos = attachmentDtos;
    }

    /**
     * Non-static inner class, so each AttachmentDto instance belongs to an enclosing ErrandsBean;
     * both of its fields default to empty strings.
     */
    public class AttachmentDto{

        //附件类型
        private String attachmentType = "";
        //附件地址
        private String attachmentUrl = "";

        public String getAttachmentType() {
            return attachmentType;
        }

        public void setAttachmentType(String attachmentType) {
            this.attachmentType = attachmentType;
        }

        public String getAttachmentUrl() {
            return attachmentUrl;
        }

        public void setAttachmentUrl(String attachmentUrl) {
            this.attachmentUrl = attachmentUrl;
        }
    }
}
