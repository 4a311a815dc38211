/*
 * Callback delivering the user's delivery addresses as ContactBean entries.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.ContactBean;

import java.util.ArrayList;

/**
 * 收货地址列表，默认地址在前
 */
public interface ContactView {

    void onContactsLoaded(ArrayList<ContactBean> list);
}
