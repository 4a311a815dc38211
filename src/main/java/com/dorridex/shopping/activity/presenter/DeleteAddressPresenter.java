/*
 * Posts any parameters to a caller-chosen URL. Successful replies go to logMessage and failures to
 * the overridable showFailure. MessagePresenter inherits all of this unchanged.
 */
package com.dorridex.shopping.activity.presenter;

import android.text.TextUtils;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.bean.StringDataBean;

import java.util.Map;

/**
 * 通用请求：提交参数，成功的结果（StringDataBean）交给 view.logMessage，失败时提示服务端给出的原因
 */
public class DeleteAddressPresenter extends BasePresenter {

    public void request(String url, Map<String, String> params) {
        post(url, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                // hideLoading runs before either branch, so it is cleared on both outcomes.
                view.hideLoading();
                if (value.isSuccess()) {
                    view.logMessage(value);
                } else {
                    showFailure(value);
                }
            }
        });
    }

    /**
     * 提示失败原因
     */
    protected void showFailure(StringDataBean value) {
        // TextUtils.isEmpty treats null and "" alike, so a failure without a description shows
        // nothing.
        if (!TextUtils.isEmpty(value.getDescription())) {
            view.showToast(value.getDescription());
        }
    }
}
