package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.AddToCartView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.HashMap;

/**
 * 把商品加入当前用户在该商家的购物车（已有则数量累加）
 */
public class AddToCartPresenter extends BasePresenter {

    public void addToCart(String goodsId, String num, String merchantId, String busiType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("goodsId", goodsId);
        params.put("num", num);
        params.put("merchantId", merchantId);
        params.put("busiType", busiType);
        view.showLoading();
        post(ApiConstants.TWO_HOUR_CART_ADD, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                view.hideLoading();
                if (!value.isSuccess()) {
                    view.showToast(value.getDescription());
                }
                ((AddToCartView) view).onAddToCartResult(value.isSuccess(), value.getDescription());
            }
        });
    }
}
