/*
 * Callback with the success flag and message of an add-to-cart request.
 */
package com.dorridex.shopping.activity.view;

/**
 * 团餐加入购物车的结果
 */
public interface CartResultView {

    void onAddToCartResult(boolean success, String msg);
}
