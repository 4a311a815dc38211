/*
 * Posts a comment form to a caller-supplied URL and passes the reply bean to logMessage whatever
 * the result.
 */
package com.dorridex.shopping.activity.presenter;

import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.bean.StringDataBean;

import java.util.HashMap;

/**
 * 发表评价：提交表单，结果（StringDataBean）交给 logMessage
 */
public class CommentAddPresenter extends BasePresenter {

    /**
     * This method does not call showLoading; the callback only hides it.
     */
    public void postRequest(String url, HashMap<String, String> params) {
        post(url, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                view.hideLoading();
                if (!value.isSuccess()) {
                    view.showToast(value.getDescription());
                }
                // Runs for success and failure alike, so logMessage has to check isSuccess itself.
                view.logMessage(value);
            }
        });
    }
}
