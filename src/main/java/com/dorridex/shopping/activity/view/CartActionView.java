/*
 * Callback delivering the loaded cart as a list of ShoppingCartBean groups.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.ShoppingCartBean;

import java.util.ArrayList;

/**
 * 购物车加载结果
 */
public interface CartActionView {

    void onCartLoaded(ArrayList<ShoppingCartBean> carts);
}
