/*
 * Two separate home-screen callbacks, one for menu reserve items and one for recommended entries,
 * so each list arrives on its own.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.TuijianBean;
import com.dorridex.shopping.bean.menu.MenuReserveBean;

import java.util.ArrayList;

/**
 * 首页：团餐菜单和推荐店铺
 */
public interface HomeView {

    void onMenuReservesLoaded(ArrayList<MenuReserveBean> menuReserves);

    void onTuijianLoaded(ArrayList<TuijianBean> tuijians);
}
