/*
 * Reuses the grouped cart list with editable off, so rows hide checkboxes and controls and show
 * counts as "xN".
 */
package com.dorridex.shopping.activity.adapter;

import android.content.Context;

import com.dorridex.shopping.bean.ShoppingCartBean;

import java.util.ArrayList;

/**
 * 确认订单中的商品：按组显示，只读
 */
public class CartListAdapter extends ShoppingCartAdapter {

    public CartListAdapter(Context context, ArrayList<ShoppingCartBean> carts) {
        super(context, carts);
        editable = false;
    }
}
