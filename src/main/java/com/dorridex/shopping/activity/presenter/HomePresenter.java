/*
 * Loads the two home-page sections, menu reserves and recommended shops, through separate
 * requests. Each passes its decoded list to a HomeView. Neither request reads the other's result,
 * so they can be called in either order.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.HomeView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.TuijianBean;
import com.dorridex.shopping.bean.menu.MenuReserveBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 首页：团餐菜单和推荐店铺
 */
public class HomePresenter extends BasePresenter {

    /**
     * No parameters are sent (the map is null). A failed reply is dropped silently, with no toast
     * and no view callback.
     */
    public void loadMenuReserves() {
        get(ApiConstants.HOME_MENU, null, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    ArrayList<MenuReserveBean> list = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<MenuReserveBean>>() {
                            }.getType());
                    ((HomeView) view).onMenuReservesLoaded(list);
                }
            }
        });
    }

    /**
     * Follows the same pattern as loadMenuReserves against the recommendation endpoint, with the
     * same silent failure.
     */
    public void loadTuijian() {
        get(ApiConstants.HOME_RECOMMEND, null, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    ArrayList<TuijianBean> list = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<TuijianBean>>() {
                            }.getType());
                    ((HomeView) view).onTuijianLoaded(list);
                }
            }
        });
    }
}
