/*
 * Callback delivering one page of bills with the current page and total page count.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.BillBean;

import java.util.ArrayList;

/**
 * 账单分页结果；失败时调用 onLoadEnd
 */
public interface BillView {

    void onBillsLoaded(int currentPage, int totalPages, ArrayList<BillBean> bills);
}
