/*
 * Asks the server for the errand fee between two saved addresses, both given by id. The reply's
 * data string goes to a ContactView2 without parsing.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.ContactView2;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;

import java.util.HashMap;

/**
 * 跑腿费用：按取货地址和送货地址之间的距离计算（分）
 */
public class FeePresenter extends BasePresenter {

    public void queryFee(String pickAddressId, String deliveryAddressId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pickAddressId", pickAddressId);
        params.put("deliveryAddressId", deliveryAddressId);
        get(ApiConstants.ERRANDS_FEE, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                // showFee gets the raw text from data, so any formatting or unit conversion is
                // left to the view.
                if (value.isSuccess()) {
                    ((ContactView2) view).showFee(value.getData());
                } else {
                    // On failure the view gets only a toast; showFee is not called.
                    view.showToast(value.getDescription());
                }
            }
        });
    }
}
