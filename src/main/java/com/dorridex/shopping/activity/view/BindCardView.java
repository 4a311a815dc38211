/*
 * Callbacks for card binding: a loading toggle, the apply-or-bind outcome, and whether the SMS
 * code went out.
 */
package com.dorridex.shopping.activity.view;

/**
 * 申请、绑定卡片的结果（BindCardPresenter）
 */
public interface BindCardView {

    void onLoading(boolean isLoading);

    /**
     * 申请新卡或绑定卡片的结果
     */
    void onBindResult(boolean isSuccess);

    /**
     * 绑卡验证码是否已发送
     */
    void onSmsSent(boolean isSuccess);
}
