/*
 * Requests the user's coupons, optionally narrowed by category, and passes the decoded YhjBean
 * list to a WalletView's showYuyueCounts.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.WalletView;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.YhjBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户的优惠券（预约券）及剩余张数
 */
public class CouponPresenter extends BasePresenter {

    /**
     * @param categoryCode 券的类别，空为全部
     */
    public void requestCoupons(String categoryCode) {
        HashMap<String, String> params = new HashMap<>();
        // The categoryCode key is put into the map whatever its value, including an empty string.
        params.put("categoryCode", categoryCode);
        get(ApiConstants.COUPON_LIST, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                // There is no else branch. A failed reply produces no toast and no view call at
                // all.
                if (bean.isSuccess()) {
                    ArrayList<YhjBean> list = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<YhjBean>>() {
                            }.getType());
                    ((WalletView) view).showYuyueCounts(list);
                }
            }
        });
    }
}
