/*
 * Fetches restaurants filtered by business type and open flag, decoding the data array into
 * MerchantBean items for a MerchantListView.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.MerchantListView;
import com.dorridex.shopping.bean.MerchantBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 团餐餐厅列表
 */
public class MenuListPresenter extends BasePresenter {

    /**
     * @param busiType 业务类型，团餐为 GROUP
     * @param isOff    停业标志，NO 为营业中的餐厅
     */
    public void loadMerchants(String busiType, String isOff) {
        // Both filters are sent exactly as given; this method does not check or default them.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("busiType", busiType);
        params.put("isOff", isOff);
        get(ApiConstants.TC_MERCHANT_LIST, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    // The list reaches showMerchants in the order the server sent it.
                    ArrayList<MerchantBean> merchants = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<MerchantBean>>() {
                            }.getType());
                    ((MerchantListView) view).showMerchants(merchants);
                } else {
                    // On failure only the description is shown, and showMerchants is not called.
                    view.showToast(bean.getDescription());
                }
            }
        });
    }
}
