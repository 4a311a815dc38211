/*
 * Callback reporting whether adding to the cart succeeded, with a message.
 */
package com.dorridex.shopping.activity.view;

/**
 * 加入购物车的结果
 */
public interface AddToCartView {

    void onAddToCartResult(boolean success, String msg);
}
