/*
 * Callbacks for changing one cart line; each passes success, a message and the affected item, so
 * the screen can change that row's count.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.ShoppingCartSubBean;

/**
 * 购物车商品加、减、删除的结果；成功后界面再改本地数量
 */
public interface ShoppingCartListView {

    void onIncreased(boolean success, String msg, ShoppingCartSubBean item);

    void onDecreased(boolean success, String msg, ShoppingCartSubBean item);

    void onDeleted(boolean success, String msg, ShoppingCartSubBean item);
}
