/*
 * Callbacks delivering goods, or categories and goods together. onMenuLoaded has an empty default
 * body, so implementers override it only on screens where both lists arrive in one call.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.MenuClassBean;
import com.dorridex.shopping.bean.menu.MenuReserveBean;

import java.util.ArrayList;

/**
 * 商品（菜品）列表
 */
public interface GoodsView {

    void onGoodsLoaded(ArrayList<MenuReserveBean> goods);

    /**
     * 分类和商品一起加载（两小时商城、外卖）；分类另外加载的界面（团餐）不用
     */
    default void onMenuLoaded(ArrayList<MenuClassBean> categories, ArrayList<MenuReserveBean> goods) {
    }
}
