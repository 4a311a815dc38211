/*
 * Callback delivering the coupons the user can apply, as YhjBean entries.
 */
package com.dorridex.shopping.activity.view;

import com.dorridex.shopping.bean.YhjBean;

import java.util.ArrayList;

/**
 * 可用优惠券
 */
public interface YhjView {

    void onYhjLoaded(ArrayList<YhjBean> coupons);
}
