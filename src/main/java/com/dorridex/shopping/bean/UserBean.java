/*
 * Mutable profile of the signed-in user, with a getter and a setter for every field. The strings
 * start empty and createTime starts at 0, so a bean read from partial data still returns non-null
 * text. pwdFlag is a string compared by value, not a boolean.
 */
package com.dorridex.shopping.bean;

/**
 * 登录用户的信息（服务端 user/info 返回的 JSON）
 */
public class UserBean extends BaseBean {
    private String userId = ""; // 用户编号
    private String nickName = ""; // 昵称
    private String phoneNo = ""; // 手机号
    private String headUrl = ""; // 头像地址
    /**
     * Kept as a long, because millisecond timestamps exceed the int range.
     */
    private long createTime; // 注册时间（毫秒）
    private String pwdFlag = ""; // YES 表示需要修改登录密码
    private String userLevel = ""; // 会员等级
    private String cardNo = ""; // 卡号
    private String tipsImg = ""; // 发现页顶部图片
    private String deptName = ""; // 部门
    private String companyName = ""; // 公司

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPwdFlag() {
        return pwdFlag;
    }

    public void setPwdFlag(String pwdFlag) {
        this.pwdFlag = pwdFlag;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTipsImg() {
        return tipsImg;
    }

    public void setTipsImg(String tipsImg) {
        this.tipsImg = tipsImg;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public String toString() {
        // Prints only id, nickname and phone, leaving the other fields out; userId "u1", nickName
        // "nick" and phoneNo "100" give UserBean{userId=u1, nickName=nick, phoneNo=100}.
        return "UserBean{userId=" + userId + ", nickName=" + nickName + ", phoneNo=" + phoneNo + "}";
    }
}
