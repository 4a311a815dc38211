/*
 * Loads merchant details and, when given an address id, the delivery fee to it, both from one
 * reply. loadDeliveryFee fetches the fee alone from its own endpoint. Results go to a
 * MerchantView, and when both arrive in one reply the merchant is shown before the fee.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.MerchantView;
import com.dorridex.shopping.bean.MerchantBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * 两小时商城 / 外卖商家的信息（地址、距离、营业时间、电话），以及送到某个收货地址的配送费（分）
 */
public class MerchantPresenter extends BasePresenter {

    /**
     * 商家信息，距离按用户的默认收货地址计算
     */
    public void loadMerchant(String merchantId) {
        // Passing "" still sends the addressId key, but the length check below then keeps any fee
        // from being shown.
        loadMerchant(merchantId, "");
    }

    /**
     * 商家信息和送到该地址的配送费
     */
    public void loadMerchant(final String merchantId, final String addressId) {
        // addressId is final because the callback reads it to decide whether to show the fee.
        HashMap<String, String> params = new HashMap<>();
        params.put("merchantId", merchantId);
        params.put("addressId", addressId);
        get(ApiConstants.TWO_HOUR_MERCHANT_INFO, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                if (value.isSuccess()) {
                    Gson gson = new Gson();
                    // The whole data object is decoded as the MerchantBean, so a fee, when
                    // present, sits beside the merchant fields in the same object.
                    JsonObject data = gson.fromJson(value.getData(), JsonObject.class);
                    ((MerchantView) view).showMerchant(gson.fromJson(data, MerchantBean.class));
                    // showFee runs only when addressId is non-empty and the reply has a fee key.
                    // With addressId "a7" and fee "500" the view gets showMerchant, then
                    // showFee("500"). With "" or null it gets showMerchant alone.
                    if (addressId != null && addressId.length() > 0 && data.has("fee")) {
                        ((MerchantView) view).showFee(data.get("fee").getAsString());
                    }
                } else {
                    view.showToast(value.getDescription());
                }
            }
        });
    }

    /**
     * Fetches only the fee, from a separate endpoint, and passes data to showFee unparsed.
     */
    public void loadDeliveryFee(String merchantId, String addressId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("merchantId", merchantId);
        params.put("addressId", addressId);
        get(ApiConstants.TWO_HOUR_DELIVERY_FEE, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                if (value.isSuccess()) {
                    ((MerchantView) view).showFee(value.getData());
                } else {
                    // On failure only a toast is shown; showFee is not called.
                    view.showToast(value.getDescription());
                }
            }
        });
    }
}
