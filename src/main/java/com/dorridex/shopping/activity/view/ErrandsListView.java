/*
 * Callback delivering one page of errand orders with the page number and total pages.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.ErrandsBean;

import java.util.ArrayList;

/**
 * 跑腿订单列表（分页）
 */
public interface ErrandsListView {

    void onDataLoaded(int pageNumber, int totalPages, ArrayList<ErrandsBean> list);
}
