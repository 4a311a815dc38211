/*
 * Callback delivering one GoodDetailTH bean to the screen.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.twohour.GoodDetailTH;

/**
 * 商品详情
 */
public interface CommentListView2 {

    void showGoodDetail(GoodDetailTH bean);
}
