/*
 * Callbacks for changing one cart line; each passes success, a message and the affected item, so
 * the screen can update that row.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.ShoppingCartSubBean;

/**
 * 团餐购物车商品加、减、移除的结果
 */
public interface CartUpdateView {

    void onIncreased(boolean success, String msg, ShoppingCartSubBean item);

    void onDecreased(boolean success, String msg, ShoppingCartSubBean item);

    void onRemoved(boolean success, String msg, ShoppingCartSubBean item);
}
