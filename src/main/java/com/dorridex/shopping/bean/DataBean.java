/*
 * Carries the status part of a server reply: a return code, an error code and a message. isSuccess
 * compares only the return code with RESPONSE_CODE_SCUESS (1000), so errorCode and msg do not
 * affect it. The constants name the codes a reply can carry.
 */
package com.dorridex.shopping.bean;

/**
 * 返回结果中包含的的服务端数据类
 */
public class DataBean {


    public final static int RESPONSE_CODE_SCUESS = 1000;
    public final static int RESPONSE_CODE_TOKEN_TIMEOUT = 401;//token过期

    public final static int RESPONSE_CODE_PARAMETER_ERROR = 3000;//参数错误
    public final static int RESPONSE_CODE_TOKEN_ERROR = 3010;//令牌验证错误
    public final static int RESPONSE_CODE_SESSION_TIMOUT = 3012;//session过期
    public final static int RESPONSE_CODE_UNREG_WECHAT_ERROR = 3013;//微信未注册
    public final static int RESPONSE_CODE_REG_ERROR = 3020;//注册错误
    public final static int RESPONSE_CODE_RECHARGE_VERIFY = 3041;//充值验证失败

    public final static int RESPONSE_CODE_SERVER_ERROR = 4000;//服务器错误
    public final static int RESPONSE_CODE_LOCAL_ERROR = 4001;//本地网络不通异常
    private int code = 0; // 消息码
    private String msg = null; // 消息描述
    private int errorCode = 0;


    public DataBean() {

    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 描述 DataBean. code是返回码 msg是消息描述
     *
     * @param code
     * @param msg
     */
    public DataBean(int code, int errorCode, String msg) {
        this.code = code;
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public int getReturnCode() {
        return code;
    }

    public void setReturnCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return msg;
    }

    public void setDescription(String msg) {
        this.msg = msg;
    }

    /**
     * A bean built with the no-argument constructor has code 0 and is not a success until
     * setReturnCode(1000); codes such as 401 or 3000 also return false.
     */
    public boolean isSuccess() {
        return code == RESPONSE_CODE_SCUESS;
    }


}
