/*
 * Loads the current user's cart for one merchant and passes the decoded list to a CartActionView.
 * Both public entry points forward unchanged to one private request. So the busiType argument
 * decides which business the cart belongs to, not the method chosen.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.CartActionView;
import com.dorridex.shopping.bean.ShoppingCartBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 当前用户在某商家（两小时商城或外卖）的购物车
 */
public class CartSummaryPresenter extends BasePresenter {

    /**
     * Sends exactly the same request as loadTakeawayCart; the caller still supplies busiType.
     */
    public void loadTwoHourCart(String busiType, String merchantId) {
        loadCart(busiType, merchantId);
    }

    public void loadTakeawayCart(String busiType, String merchantId) {
        loadCart(busiType, merchantId);
    }

    /**
     * Sends busiType and merchantId as parameters to the two-hour cart endpoint for both
     * businesses.
     */
    private void loadCart(String busiType, String merchantId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("busiType", busiType);
        params.put("merchantId", merchantId);
        get(ApiConstants.TWO_HOUR_CART_LIST, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                if (value.isSuccess()) {
                    ArrayList<ShoppingCartBean> list = new Gson().fromJson(value.getData(),
                            new TypeToken<ArrayList<ShoppingCartBean>>() {
                            }.getType());
                    ((CartActionView) view).onCartLoaded(list);
                } else {
                    // On failure only a toast is shown; neither onLoadEnd nor hideLoading is
                    // called here.
                    view.showToast(value.getDescription());
                }
            }
        });
    }
}
