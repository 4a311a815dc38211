/*
 * Loads the group-meal menu classes and hands the decoded MenuClassBean list to
 * MerchantListView.showMenuClasses.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.MerchantListView;
import com.dorridex.shopping.bean.MenuClassBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 团餐菜单分类（早餐、午餐、晚餐）
 */
public class MenuReservePresenter extends BasePresenter {

    /**
     * Sends an empty map rather than null. The view must implement MerchantListView, the same type
     * MenuListPresenter reports restaurants to.
     */
    public void load() {
        get(ApiConstants.TC_MENU_CLASSES, new HashMap<String, String>(), new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    ArrayList<MenuClassBean> classes = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<MenuClassBean>>() {
                            }.getType());
                    ((MerchantListView) view).showMenuClasses(classes);
                } else {
                    // On failure only the description is shown, and showMenuClasses is not called.
                    view.showToast(bean.getDescription());
                }
            }
        });
    }
}
