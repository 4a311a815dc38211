/*
 * Callbacks delivering the canteen list and its menu categories separately, each as its own list.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.MenuClassBean;
import com.dorridex.shopping.bean.MerchantBean;

import java.util.ArrayList;

/**
 * 团餐餐厅列表和菜单分类
 */
public interface MerchantListView {

    void showMerchants(ArrayList<MerchantBean> merchants);

    void showMenuClasses(ArrayList<MenuClassBean> menuClasses);
}
