/*
 * Callback delivering one page of product comments with the current and total page numbers.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.twohour.CommentBean;

import java.util.ArrayList;

/**
 * 商品评价列表（分页），total 为评价总数
 */
public interface CommentListView {

    void showComments(int currentPage, int totalPage, ArrayList<CommentBean> list, int total);
}
