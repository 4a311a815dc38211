package com.dorridex.shopping.activity.view;

/**
 * 团餐购物车界面：购物车加载结果
 */
public interface ShoppingCartView extends CartActionView {
}
