/*
 * Callback with an add-to-cart success flag and message, shaped like AddToCartView.
 */
package com.dorridex.shopping.activity.view;

/**
 * 加入购物车的结果
 */
public interface BaseActivityView {

    void onAddToCartResult(boolean success, String msg);
}
