/*
 * Fetches the user's address list with no parameters and gives the decoded ContactBean list to a
 * ContactView. A failure only shows a toast.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.ContactView;
import com.dorridex.shopping.bean.ContactBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 获取当前用户的收货地址列表（默认地址在前）
 */
public class ContactPresenter extends BasePresenter {

    /**
     * get receives null rather than an empty map for the parameters.
     */
    public void loadContacts() {
        get(ApiConstants.ADDRESS_LIST_URL, null, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                if (value.isSuccess()) {
                    // The data string is a JSON array, and the list reaches onContactsLoaded in
                    // the order the server sent it.
                    ArrayList<ContactBean> list = new Gson().fromJson(value.getData(),
                            new TypeToken<ArrayList<ContactBean>>() {
                            }.getType());
                    ((ContactView) view).onContactsLoaded(list);
                } else {
                    view.showToast(value.getDescription());
                }
            }
        });
    }
}
