package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.ShoppingCartListView;
import com.dorridex.shopping.bean.ShoppingCartSubBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.HashMap;

/**
 * 团餐购物车中的一项：数量加一、减一、删除
 */
public class CartItemPresenter extends BasePresenter {

    static final int INCREASE = 0;
    static final int DECREASE = 1;
    static final int DELETE = 2;

    public void increase(ShoppingCartSubBean item) {
        change(ApiConstants.TC_CART_PLUS, INCREASE, item);
    }

    public void decrease(ShoppingCartSubBean item) {
        change(ApiConstants.TC_CART_MINUS, DECREASE, item);
    }

    public void delete(ShoppingCartSubBean item) {
        change(ApiConstants.TC_CART_DELETE, DELETE, item);
    }

    private void change(String url, final int action, final ShoppingCartSubBean item) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("skuId", item.getSkuId());
        view.showLoading();
        post(url, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                view.hideLoading();
                if (!bean.isSuccess()) {
                    view.showToast(bean.getDescription());
                }
                onChanged(action, bean.isSuccess(), bean.getDescription(), item);
            }
        });
    }

    /**
     * 把结果交给界面
     */
    protected void onChanged(int action, boolean success, String msg, ShoppingCartSubBean item) {
        ShoppingCartListView cartView = (ShoppingCartListView) view;
        if (action == INCREASE) {
            cartView.onIncreased(success, msg, item);
        } else if (action == DECREASE) {
            cartView.onDecreased(success, msg, item);
        } else {
            cartView.onDeleted(success, msg, item);
        }
    }
}
