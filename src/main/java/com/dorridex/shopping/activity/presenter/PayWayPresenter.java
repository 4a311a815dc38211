/*
 * Loads the accounts a user can pay a merchant with when paying by scanned code. loadPayWays sends
 * the merchant id and parses the reply's data as a JSON array of QrcodeCanUseBean. It hands the
 * list to the view as a QrcodeView. An unsuccessful reply only has its description toasted.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.view.QrcodeView;
import com.dorridex.shopping.bean.QrcodeCanUseBean;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 向商家扫码付款时可用的账户
 */
public class PayWayPresenter extends BasePresenter {

    public void loadPayWays(String merchantId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("merchantId", merchantId);
        get(ApiConstants.QRCODE_PAY_WAYS, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                if (bean.isSuccess()) {
                    // The TypeToken keeps the element type, so each array entry becomes a
                    // QrcodeCanUseBean.
                    ArrayList<QrcodeCanUseBean> list = new Gson().fromJson(bean.getData(),
                            new TypeToken<ArrayList<QrcodeCanUseBean>>() {
                            }.getType());
                    ((QrcodeView) view).onCanUseListLoaded(list);
                } else {
                    view.showToast(bean.getDescription());
                }
            }
        });
    }
}
