/*
 * Fetches the group-meal cart with an empty parameter map and hands the decoded list to a
 * CartActionView. On failure it shows the server's description instead.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.CartActionView;
import com.dorridex.shopping.bean.ShoppingCartBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 团餐购物车：按商家、分类和日期分组
 */
public class CartLoadPresenter extends BasePresenter {

    public void loadCart() {
        get(ApiConstants.TC_CART_LIST, new HashMap<String, String>(), new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    // The data field is a JSON array string decoded into ShoppingCartBean items.
                    // The view must implement CartActionView or the cast fails.
                    ArrayList<ShoppingCartBean> carts = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<ShoppingCartBean>>() {
                            }.getType());
                    ((CartActionView) view).onCartLoaded(carts);
                } else {
                    view.showToast(bean.getDescription());
                    // Only the failure path calls onLoadEnd. On success onCartLoaded is the only
                    // view call.
                    view.onLoadEnd();
                }
            }
        });
    }
}
