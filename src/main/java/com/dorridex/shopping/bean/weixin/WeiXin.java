package com.dorridex.shopping.bean.weixin;

/**
 * 微信回调结果，经 EventBus 发给界面。type 为 SDK 的类型（1 登录，5 支付），errCode 0 成功、-1 失败、-2 取消
 */
public class WeiXin {

    private int type;
    private int errCode;
    private String code;

    public WeiXin(int type, int errCode, String code) {
        this.type = type;
        this.errCode = errCode;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getCode() {
        return code;
    }
}
