/*
 * Fetches the group-meal dishes one restaurant offers on a given date and passes the decoded
 * MenuReserveBean list to GoodsView.onGoodsLoaded.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.GoodsView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.menu.MenuReserveBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 某餐厅某日可预订的菜品
 */
public class MenuPresenter2 extends BasePresenter {

    /**
     * @param date yyyy-MM-dd
     */
    public void loadMenuReserves(String date, String merchantId) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The date is sent as the caller formatted it; nothing here parses or validates it.
        params.put("date", date);
        params.put("merchantId", merchantId);
        get(ApiConstants.TC_MENU, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    // Unlike MenuPresenter, data here is a bare array of goods with no category
                    // list.
                    ArrayList<MenuReserveBean> goods = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<MenuReserveBean>>() {
                            }.getType());
                    ((GoodsView) view).onGoodsLoaded(goods);
                } else {
                    // On failure only a toast is shown, and onGoodsLoaded is not called.
                    view.showToast(bean.getDescription());
                }
            }
        });
    }
}
