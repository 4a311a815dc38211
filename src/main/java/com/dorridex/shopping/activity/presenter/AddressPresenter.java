package com.dorridex.shopping.activity.presenter;

import java.util.Map;

/**
 * 通用提交：与 DeleteAddressPresenter.request 相同，成功的结果交给 view.logMessage
 */
public class AddressPresenter extends DeleteAddressPresenter {

    public void post(String url, Map<String, String> params) {
        request(url, params);
    }
}
