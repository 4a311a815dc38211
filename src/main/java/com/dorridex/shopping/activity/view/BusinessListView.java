/*
 * Callback delivering one page of businesses with the page number and total pages.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.twohour.BusinessBean;

import java.util.ArrayList;

/**
 * 商家列表（分页）
 */
public interface BusinessListView {

    void onBusinessesLoaded(int page, int totalPages, ArrayList<BusinessBean> list);
}
