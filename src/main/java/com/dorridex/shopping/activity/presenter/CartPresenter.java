/*
 * Adds a quantity of one dated group-meal dish to the cart: shows loading, posts the goods id and
 * count, then reports the outcome to a CartResultView.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.CartResultView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.HashMap;

/**
 * 把团餐菜品（某日的）加入购物车
 */
public class CartPresenter extends BasePresenter {

    public void addToCart(String reserveGoodsId, String num) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("reserveGoodsId", reserveGoodsId);
        // The count travels as text, so the caller formats it, e.g. "2".
        params.put("num", num);
        view.showLoading();
        post(ApiConstants.TC_CART_ADD, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                // hideLoading comes first, so the loading state started before the post is cleared
                // on both outcomes.
                view.hideLoading();
                // A failure also shows the description as a toast. onAddToCartResult below runs in
                // both cases with the success flag and the same description.
                if (!bean.isSuccess()) {
                    view.showToast(bean.getDescription());
                }
                ((CartResultView) view).onAddToCartResult(bean.isSuccess(), bean.getDescription());
            }
        });
    }
}
